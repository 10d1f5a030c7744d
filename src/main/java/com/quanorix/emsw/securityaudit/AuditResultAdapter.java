/*
 * Backs the audit results list by flattening SecurityAuditResult groups into one list of
 * AuditEntry rows and letting the user drill into one entry's sub-audit and back out. resultArray
 * holds the top-level groups, while currentGroup and showingAll record what is on screen. reset
 * and refresh restore the view from these fields, and refresh can also rerun the Auditor on a
 * worker thread. Tapping an entry opens either an uninstall dialog or a fix dialog; the fix runs
 * off the UI thread and reports through FixProgressHandler.
 */
package com.quanorix.emsw.securityaudit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanorix.emsw.R;
import com.quanorix.emsw.securityaudit.audit.AuditEntry;
import com.quanorix.emsw.securityaudit.audit.AuditItem;
import com.quanorix.emsw.securityaudit.audit.Auditor;
import com.quanorix.emsw.securityaudit.audit.FixResult;
import com.quanorix.emsw.securityaudit.audit.SecurityAuditResult;

import java.io.Serializable;
import java.util.List;

public  class AuditResultAdapter extends ArrayAdapter<Object> implements Serializable
{
	final Activity activity;
	/**
	 * Top-level groups last given to setGroupList or setGroupArray, from which reset and refresh
	 * rebuild the full list; setGroupArray keeps the caller's array reference itself.
	 */
	SecurityAuditResult resultArray[];
	LayoutInflater inflater;
    int layoutResId;
    private int selectedColor;
    /**
     * True while all groups are shown flattened and false while one group is shown; the background
     * audit in refresh repaints only while this is still true.
     */
    private boolean showingAll;
    
    /**
     * currentGroup is what reset and refresh show instead of the full list when it is not null;
     * UninstallClickListener sets pendingGroup to the group an uninstall was started from.
     */
    SecurityAuditResult currentGroup, pendingGroup;
    Auditor auditTask;
    
    public AuditResultAdapter(Activity aActivity,int layoutResId) 
    {
        super(aActivity,layoutResId);
        activity = aActivity;
        inflater = LayoutInflater.from(aActivity);
        this.layoutResId = layoutResId;
        selectedColor = -1;
        pendingGroup = null;
        showingAll = true;
    } 
    public void setAuditTask(Auditor aAuditTask)
    {
    	auditTask = aAuditTask;
    }
    /**
     * Replaces the rows with one group's items in order; a null group leaves the list unchanged.
     */
    public void setGroup(SecurityAuditResult aGroup)
    {
    	if (aGroup != null)
    	{
	    	clear();
	    	for (int i=0;i<aGroup.getItems().size();i++)
	    	{
	    		add(aGroup.getItems().get(i));
	    	}
	    	notifyDataSetChanged();
    	}
    }
    /**
     * Copies the list into resultArray and shows every item of every non-null group in order, so
     * groups of 2 and 3 items give 5 rows; a null list changes nothing.
     */
    public void setGroupList(List<SecurityAuditResult> aGroupList)
    {
    	if (aGroupList != null)
    	{
	    	clear();
	    	resultArray = new SecurityAuditResult[aGroupList.size()];
	    	aGroupList.toArray(resultArray);
			for (int i=0;i<aGroupList.size();i++)
	    	{
	    		if (aGroupList!=null && aGroupList.get(i) != null)
	    		{
	    			for (int j=0;j<aGroupList.get(i).getItems().size();j++)
	    			{
	    				add(aGroupList.get(i).getItems().get(j));
	    			}
	    		}
	    	}
	    	notifyDataSetChanged();
    	}
    }
    
    /**
     * refresh's UI callback passes task.getLastResults() here, which also replaces resultArray, so
     * later resets show the newest results.
     */
    public void setGroupArray(SecurityAuditResult[] aGroupArray)
    {
    	if (aGroupArray != null)
    	{
	    	clear();
	    	resultArray = aGroupArray;
			for (int i=0;i<aGroupArray.length;i++)
	    	{
	    		if (aGroupArray[i] != null)
	    		{
	    			for (int j=0;j<aGroupArray[i].getItems().size();j++)
	    			{
	    				add(aGroupArray[i].getItems().get(j));
	    			}
	    		}
	    	}
	    	notifyDataSetChanged();
    	}
    }
    public boolean isFinished()
    {
    	if (pendingGroup == null)
    		;
		return false;
    }
    public boolean onItemSelected(int aPosition)
    {
    	boolean itemChanged = false;
    	// Returns true only when a sub-audit was opened, and ResultItemClickListener runs
    	// onItemAction when it is false.
    	AuditEntry entry = (AuditEntry)getItem(aPosition);
    	if (entry == null)
    	{
    		itemChanged = false;
    	}
    	else
    	{
    		// currentGroup changes even when the entry has no sub-audit; showingAll only when one
    		// opens. reset() and refresh() then show getExtraSubAudit(), not getSubAudit().
    		currentGroup = entry.getExtraSubAudit();
    		if (entry.getSubAudit() != null)    			
    		{
    			showingAll = false;
    			setGroup(entry.getSubAudit());
    			itemChanged = true;
    		}
    	}
    	return itemChanged;
    }
    /**
     * With no current group, restores the full list. If an audit task is set, it reruns the audit
     * on a background thread, after any audit still running, checking every 50 ms, then shows the
     * new results on the UI thread if the full list is still showing.
     * aStartNew is not read. Returns false when a single group was redisplayed.
     */
    public boolean refresh(boolean aStartNew)
    {
    	boolean needsRefresh = true;
    	// Cleared first because setGroupArray ignores a null resultArray; in that case the list
    	// ends up empty rather than stale.
    	clear();
    	if (currentGroup == null)
    	{
    		setGroupArray(resultArray);
    		showingAll = true;
    		if (auditTask != null)
    		{
	    		// Copied to a final local so the worker keeps using this Auditor even if
	    		// setAuditTask replaces the field later.
	    		final Auditor task = auditTask;
	    		new Thread(new Runnable()
	    		{
	    			public void run()
	    			{
	    				// The first wait keeps a new audit from starting while one is running, and
	    				// the second makes getLastResults read the run started here.
	    				waitForAudit(task);
	    				task.startAudit(false);
	    				waitForAudit(task);
						activity.runOnUiThread(new Runnable()
						{
							public void run()
							{
								// Skipped if the user has opened a group in the meantime, so the
								// rerun does not replace the group on screen.
								if (showingAll)
								{
									clear();
									setGroupArray(task.getLastResults());
								}
							}
						});
	    			}
	    		}).start();
    		}
    	}
    	else
    	{
    		setGroup(currentGroup);
    		showingAll = false;
    		needsRefresh = false;
    	}
    	return needsRefresh;
    }
    /**
     * ResolveInfo extras open the uninstall dialog with the entry's extra sub-audit as the group,
     * and AuditItem extras open the fix dialog unless the flags equal the constant tested; a null
     * entry or extra does nothing.
     */
    public void onItemAction(int aPosition)
    {
    	AuditEntry entry = (AuditEntry)getItem(aPosition);
    	if (entry != null && entry.getExtra() != null)
    	{
    		if (entry.getExtra() instanceof ResolveInfo)
    		{
    			ResolveInfo resolveInfo = (ResolveInfo)entry.getExtra();
    			showUninstallDialog(resolveInfo,entry.getExtraSubAudit());
    		}
    		else if (entry.getExtra() instanceof AuditItem && entry.getFlags() != -16724992)
    		{
    			showFixDialog(entry.getExtra(),aPosition);
    		}
    	}
    }
    private static void waitForAudit(Auditor task)
    {
		// Polls every 50 ms. An interrupt is printed and the loop goes on, so the method returns
		// only once isAuditing is false.
		while (task.isAuditing())
		{
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
    }
    /**
     * Restores the view the same way refresh does but without rerunning the audit; returns false
     * when a single group was redisplayed.
     */
    public boolean reset()
    {
    	boolean refreshNeeded = true;
    	clear();
    	if (currentGroup == null)
    	{
    		setGroupArray(resultArray);
    		showingAll = true;
    	}
    	else
    	{
    		setGroup(currentGroup);
    		showingAll = false;
    		refreshNeeded = false;
    	}
    	return refreshNeeded;
    }
    /**
     * flags holds a color that is matched against the dark green, yellow and red resources to pick
     * a 30x30 ok, warning or error icon; any other color returns null.
     */
    private Bitmap getStatusIcon(int flags)
    {
		Bitmap icon = null;
		if (flags == activity.getResources().getColor(R.color.dark_green))
		{
			icon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.audit_ok_icon), 30, 30, true);
		}
		else if (flags == activity.getResources().getColor(R.color.dark_yellow))
		{
			icon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.audit_warning_icon), 30, 30, true);
		}
		else if (flags == activity.getResources().getColor(R.color.dark_red))
		{
			icon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.audit_error_icon), 30, 30, true);
		}
    	return icon;
    }
    public boolean isShowingAll()
    {
    	return showingAll;
    }
    private void showFixDialog(final Object aExtra,final int aPosition)
	{
    	final AlertDialog dialog;
    	final ProgressDialog progressDialog;
		Button okButton, cancelButton;
        TextView dialogTitle, message;
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.defaul_dialog2_layout, (ViewGroup) activity.findViewById(R.id.layoutDefaultDialog2));
	    
        okButton = (Button) dialogView.findViewById(R.id.buttonPositive);
	    okButton.setText(R.string.Button_Yes);
	    
	    cancelButton = (Button) dialogView.findViewById(R.id.buttonNegative);
	    cancelButton.setText(R.string.Button_No);
	    
	    dialogTitle = (TextView) dialogView.findViewById(R.id.textViewDialogTitle);
	    dialogTitle.setText(R.string.SecurityAudit_AuditItem_FixItem_Title);

	    message = (TextView) dialogView.findViewById(R.id.textViewMessage);
	    message.setText(R.string.SecurityAudit_AuditItem_FixItem_Message);

        // The builder's dialog is shown first and its content is then replaced with the inflated
        // layout. The width is the display width minus 40 pixels, so 1080 gives 1040.
        dialog = new AlertDialog.Builder(activity).show();
        dialog.setContentView(dialogView);
	    dialog.getWindow().setLayout(activity.getWindow().getWindowManager().getDefaultDisplay().getWidth()-40, ViewGroup.LayoutParams.WRAP_CONTENT);
	    
	    progressDialog = new ProgressDialog(dialog.getContext(),R.style.CostumAlertDialog);
	    {
	        progressDialog.setIndeterminate(true);
	        progressDialog.setMessage(activity.getText(R.string.SecurityAudit_FixingItem));
		    WindowManager.LayoutParams params = progressDialog.getWindow().getAttributes();
		    params.dimAmount = 0.3f;
		    progressDialog.getWindow().setAttributes(params);
        }
	    
	    // Created on the calling thread, which is the UI thread when this comes from a row tap, so
	    // messages the fix sends from the worker are handled there.
	    final Handler fixHandler = (new FixProgressHandler(this, progressDialog));
	    
	    
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
		        if (dialog.isShowing())
		        {
		        	progressDialog.show();
			        (new Thread(new Runnable()
			        {
			        	public void run()
			        	{
			        		try 
			        		{
			        			// fix receives the handler, which refreshes on Fixed and closes
			        			// the progress dialog; if fix throws, both dialogs are closed here
			        			// and Failed is sent to the same handler.
			        			if (aExtra instanceof AuditItem)
			        			{
			        				((AuditItem)aExtra).fix(fixHandler);
			        				dialog.dismiss();
			        			}
			        		}
			        		catch (Exception e)
			        		{
			        			dialog.dismiss();
			        			progressDialog.dismiss();
			        			Message msg = Message.obtain(fixHandler,FixResult.Failed.ordinal());
			        			fixHandler.sendMessage(msg);
			        		}
			        	}
			        })).start();
		        }
			}
		});
		cancelButton.setOnClickListener(new DismissDialogListener(this, dialog));
		
	}
    private void showUninstallDialog(final ResolveInfo aPackageInfo, final SecurityAuditResult aGroup)
	{
    	final AlertDialog dialog;
		Button okButton, cancelButton;
        TextView dialogTitle, message;
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.defaul_dialog2_layout, (ViewGroup) activity.findViewById(R.id.layoutDefaultDialog2));
	    
        okButton = (Button) dialogView.findViewById(R.id.buttonPositive);
	    okButton.setText(R.string.Button_Yes);
	    
	    cancelButton = (Button) dialogView.findViewById(R.id.buttonNegative);
	    cancelButton.setText(R.string.Button_No);
	    
	    dialogTitle = (TextView) dialogView.findViewById(R.id.textViewDialogTitle);
	    dialogTitle.setText(R.string.SecurityAudit_AuditItem_UninstallDialog_Title);
	    
	    message = (TextView) dialogView.findViewById(R.id.textViewMessage);
	    message.setText(R.string.SecurityAudit_AuditItem_UninstallDialog_Text);
	    
        dialog = new AlertDialog.Builder(activity).show();
        dialog.setContentView(dialogView);
	    dialog.getWindow().setLayout(activity.getWindow().getWindowManager().getDefaultDisplay().getWidth()-40, ViewGroup.LayoutParams.WRAP_CONTENT);
	    
		// Launches the uninstall and records aGroup as the adapter's pendingGroup.
		okButton.setOnClickListener(new UninstallClickListener(this, aPackageInfo, aGroup, dialog));
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
		        if (dialog.isShowing())
		        {
		        	dialog.dismiss();
		        }
			}
		});
		
	}
	/**
	 * Rows are recycled through aConvertView. Any exception while binding is logged, and the
	 * partly bound view is still returned.
	 */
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
    	    ImageView resultImage = (ImageView)view.findViewById(R.id.imageViewResultImage);
    	    ImageView nextImage = (ImageView)view.findViewById(R.id.imageViewNextIcon);
    	    TextView majorInfo = (TextView)view.findViewById(R.id.textViewMajorInfo);
    	    TextView minorInfo = (TextView)view.findViewById(R.id.textViewMinorInfo);
    	    
    	    AuditEntry myEntryItem = (AuditEntry)getItem(aPosition);
    	    ViewGroup.LayoutParams params = nextImage.getLayoutParams();
    	    LinearLayout.LayoutParams buttonPlacments = (LinearLayout.LayoutParams)params;
    	    if (myEntryItem.getTitle() != null)
    	    	majorInfo.setText(Html.fromHtml(myEntryItem.getTitle()));
    	    else
    	    	majorInfo.setText("");
    	    // With a value present, its text color and status icon both come from flags. Without a
    	    // value, the value line is removed (8) and next_icon is shown.
    	    if (myEntryItem.getValue() != null)
    	    {
    	    	minorInfo.setVisibility(0);
    	    	minorInfo.setText(Html.fromHtml(myEntryItem.getValue()));
    	    	minorInfo.setTextColor(myEntryItem.getFlags());
	    	    Bitmap icon = getStatusIcon(myEntryItem.getFlags());
	    	    if (icon != null)
				{
	    	    	nextImage.setVisibility(0);
	    	    	nextImage.setImageBitmap(icon);
	    	    	buttonPlacments.gravity = Gravity.TOP;
	    	    	nextImage.setLayoutParams(buttonPlacments);
	    	    	nextImage.setPadding(0, 5, 20, 0);
				}
				else
				{
					nextImage.setVisibility(4);
				}
				// This runs after the icon branch, so a non-checkable entry hides nextImage (4)
				// even when a status icon was just set.
				if (myEntryItem.isCheckable())
				{
					nextImage.setVisibility(0);
					nextImage.setLayoutParams(buttonPlacments);
				}
				else
				{
					nextImage.setVisibility(4);
				}
    	    }
    	    else
    	    {
    	    	minorInfo.setVisibility(8);
    	    	nextImage.setImageResource(R.drawable.next_icon);
    	    	nextImage.setVisibility(0);
    	    	nextImage.setLayoutParams(buttonPlacments);
    	    }
    	    
    	    resultImage.setVisibility(0);
    	    
    	    // The entry's own icon takes precedence over its status and must be a BitmapDrawable.
    	    // A status other than OK, WARNING or ERROR hides the image and turns the value text
    	    // black; with neither icon nor status the image is removed.
    	    if (myEntryItem.getIcon() == null && myEntryItem.getStatus() != null)
    	    {
        	    
        	    switch (myEntryItem.getStatus())
        	    {
        	    	case OK:
        				resultImage.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.audit_ok_icon), 30, 30, true));
        	    		break;
        	    	case WARNING:
        				resultImage.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.audit_warning_icon), 30, 30, true));
        	    		break;
        	    	case ERROR:
        				resultImage.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.audit_error_icon), 30, 30, true));
        	    		break;
        	    	default:
        	    		resultImage.setVisibility(4);
        	    		minorInfo.setTextColor(activity.getResources().getColor(R.color.black));
        	    }
    	    }
    	    else if (myEntryItem.getIcon() != null)
				resultImage.setImageBitmap(Bitmap.createScaledBitmap((((BitmapDrawable)myEntryItem.getIcon()).getBitmap()), 30, 30, true));
			else
				resultImage.setVisibility(8);
    	} 
        catch (Exception e) 
        {
        	Log.d("EMS_GUI",String.valueOf(e.getMessage()));
        }
	    
	    return view;
    }
}
