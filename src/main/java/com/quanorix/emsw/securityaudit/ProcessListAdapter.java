/*
 * Shows ProcessInfo rows with a name, memory use, icon and a delete marker for user apps.
 * setProcesses leaves the list itself alone and instead queues a clear, one add per process and a
 * final notify on ProcessListHandler. The handler applies these in that order on the looper of the
 * thread that built the adapter, so callers on any thread can supply a new list.
 */
package com.quanorix.emsw.securityaudit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanorix.emsw.R;
import com.quanorix.emsw.securityaudit.audit.ProcessInfo;

import java.text.NumberFormat;

public class ProcessListAdapter extends ArrayAdapter<ProcessInfo> implements ProcessListListener
{
	private final Context context;
	LayoutInflater inflater;
    int layoutResId;
    
    /**
     * The message codes sent in setProcesses must match the ones this handler checks.
     */
    private final Handler handler = new ProcessListHandler(this);
	
   
    public ProcessListAdapter(Context aContext,int layoutResId)
    {
        super(aContext,layoutResId);
        context = aContext;
        inflater = LayoutInflater.from(aContext);
        this.layoutResId = layoutResId;
    }
    
    /*
     * Helper routine that formats the amount of memory as KB, MB or GB.
     */
    public String formatMemory(long memory)
    {
        String result;
        
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setMaximumFractionDigits(2);
        // Picks the largest unit the value reaches and puts the unit label before the number, with
        // at most two fraction digits in the default locale. For example, 1572864 bytes reaches
        // 1024*1024 and gives the MB label and 1.5.
        if (memory >= 1024 * 1024 * 1024) {
            String gigaBytes = 
                getContext().getString(R.string.SecurityAudit_TaskMgr_MemoryUsage_GB);
            double calc = ((double) memory / (1024 * 1024 * 1024));
            result = gigaBytes + " " + formatter.format(calc);
            
        } else if (memory >= 1024 * 1024) {
            String megaBytes = 
                getContext().getString(R.string.SecurityAudit_TaskMgr_MemoryUsage_MB);
            double calc = ((double) memory / (1024 * 1024));
            result = megaBytes + " " + formatter.format(calc);
            
        } else if (memory >= 1024) {
            String kiloBytes = 
                getContext().getString(R.string.SecurityAudit_TaskMgr_MemoryUsage_KB);
            // Kilobytes use an integer shift, so the fraction is dropped: 1536 gives 1, not 1.5.
            long calc = memory >> 10;
            result = kiloBytes + " " + formatter.format(calc);
            
        } else {
            String bytes = 
                getContext().getString(R.string.SecurityAudit_TaskMgr_MemoryUsage_B);
            // Values under 1024, negatives included, are printed as raw bytes without the
            // formatter.
            result = bytes + " " + memory;
        }
        
        return result;
    }
    
    public void setProcesses(ProcessInfo[] aProcesses)
    {    	
    	if (aProcesses != null)
        {
    		{
        		// Queued before the adds so the old rows are cleared first; sendMessage sets the
        		// handler as the message target.
        		Message msg = Message.obtain(null,818854);
            	handler.sendMessage(msg);
        	}
	    	for (int i=0;i<aProcesses.length;i++)
	    	{
	    		Message msg = Message.obtain(null,2781,aProcesses[i]);
	    		handler.sendMessage(msg);
	    	}
	    	{
		    	// A single notify after all the adds refreshes the list view once.
		    	Message msg = Message.obtain(null,808046);
		    	handler.sendMessage(msg);
	    	}
    	}
	}
	public View getView(int aPosition, View aConvertView, ViewGroup aParent) 
    {
	    View view = aConvertView;
	    try 
	    {
	        if (view == null)
	        {
	            view = inflater.inflate(layoutResId, null);
		        view.setClickable(false);
	        }
		    ImageView processImage = (ImageView)view.findViewById(R.id.imageViewProcess);
		    ImageView killableImage = (ImageView)view.findViewById(R.id.imageViewKillable);
		    TextView processName = (TextView)view.findViewById(R.id.textViewProcessName);
		    TextView memoryUsage = (TextView)view.findViewById(R.id.textViewProcessMemoryUsage);
		    
		    ProcessInfo myEntryItem = getItem(aPosition);
		    processName.setText(myEntryItem.getName());
		    // -1 hides the memory line. Other values are multiplied by 1024 and counted as
		    // kilobytes, so 2048 becomes 2097152 bytes and shows the MB label and 2.
		    if (myEntryItem.getMemoryUsage() != -1)
		    {
		    	memoryUsage.setVisibility(0);
		    	memoryUsage.setText(context.getResources().getString(R.string.SecurityAudit_TaskMgr_MemoryUsage) + " " + formatMemory(myEntryItem.getMemoryUsage()*1024));
		    }
		    else
		    {
		    	memoryUsage.setVisibility(8);
		    }
		    if (myEntryItem.getIcon() != null)
				processImage.setImageBitmap(Bitmap.createScaledBitmap(myEntryItem.getIcon(), 32, 32, true));
		    // Only user apps show the delete icon; for other apps it is invisible (4) but keeps
		    // its space.
		    if (myEntryItem.isUserApp())
		    {
		    	Bitmap killIcon = Bitmap.createScaledBitmap((((BitmapDrawable)context.getResources().getDrawable(R.drawable.delete_icon)).getBitmap()), 32, 32, true);
		    	killableImage.setVisibility(0);
		    	killableImage.setImageBitmap(killIcon);
		    }
		    else
		    	killableImage.setVisibility(4);
		} 
	    catch (Exception e) 
	    {
	    	Log.d("EMS_GUI",String.valueOf(e.getMessage()));
	    }
		    return view;
    }
	    
}
