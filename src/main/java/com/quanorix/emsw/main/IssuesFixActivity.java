/*
 * Lists the current security issues and closes itself once none remain. The status is an int bit
 * set from SecurityStatusChecker.computeStatus, where zero means no issues. onStart and each
 * regain of window focus recompute it, set the header by severity and refill the adapter through
 * updateIssues. Only the onStart path also sets the ongoing notification to AllOk before
 * finishing.
 */
package com.quanorix.emsw.main;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.R;
import com.quanorix.emsw.activation.core.ActivationStatusProvider;
import com.quanorix.emsw.library.NotificationState;
import com.quanorix.emsw.library.OngoingNotification;
import com.quanorix.emsw.library.SecurityStatusChecker;

public class IssuesFixActivity extends Activity
{
	public static final String ACTUION_FINISH_ME="ISSUE_FIX_ACTIVITY_FINISH";
	ListView myIssuesListView;
	SecurityIssueAdapter myIssueAdapter;
	
	private CharSequence formatText(int resource)
	{		
		// Drops every newline from the string resource, so the header shows it without line
		// breaks.
		return getString(resource).replace("\n","");
	}
	
	private void setHeaderImageAndText(int status)
	{
		// 0x3f0 masks bits 4 through 9 of the status; any of them set chooses the red header,
		// otherwise orange. For example, 0x010 gives red and 0x008 gives orange.
		int statusRed=0x3f0;
		if((status & statusRed)> 0)
		{
			((ImageView) findViewById(R.id.imageViewHeader)).setImageResource(R.drawable.menu_header_red);
			((TextView) findViewById( R.id.textViewMenuHeader)).setText(formatText( R.string.GlobalStatus_NoSecurity));
		}
		else
		{
			((ImageView) findViewById(R.id.imageViewHeader)).setImageResource(R.drawable.menu_header_orange);
			((TextView) findViewById( R.id.textViewMenuHeader)).setText(formatText( R.string.GlobalStatus_MediumSecurity));		
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
    {   
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.statefix_layout);
        
        myIssuesListView=(ListView) findViewById(R.id.listViewItemsToFix);
        // The application object must implement ActivationStatusProvider, or this cast throws
        // during creation.
        myIssueAdapter=new SecurityIssueAdapter(this,R.layout.listview_issue_item, (ActivationStatusProvider) getApplication());
        myIssuesListView.setAdapter(myIssueAdapter);       
        myIssuesListView.setOnItemClickListener(new IssuesFixItemClickListener(this,this));
    }
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		// The adapter is cleared before each refill so issues from an earlier check do not remain.
		myIssueAdapter.clear();		
		SecurityStatusChecker ssc=SecurityStatusChecker.getInstance(( (EmsApplication) getApplication()));		
		int status=ssc.computeStatus();
		if(status==0)
		{
			if(LogFile.debugLogging){Log.d("EmsNoti", "IssuesFixActivity -onStart:noNotification");}	
			if(LogFile.debugLogging){Log.d("EmsNoti", "MainStatusService -run:showAllOk ");}
			//show Notification 
			OngoingNotification.getInstance().setState(getApplication(), NotificationState.AllOk);
			finish();		
			
		}
		else
		{
			setHeaderImageAndText(status);
			myIssueAdapter.updateIssues(status);
			
		}
	}
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Rechecks whenever the window regains focus; unlike onStart, this path finishes without
		// touching the ongoing notification.
		if(hasFocus)
		{
			//recheck issues 
			SecurityStatusChecker ssc=SecurityStatusChecker.getInstance(( (EmsApplication) getApplication()));		
			int status=ssc.computeStatus();
			if(status==0)
			{
				finish();		
			}
			else
			{
				myIssueAdapter.clear();
				setHeaderImageAndText(status);
				myIssueAdapter.updateIssues(status);
				
			}
				
			return;
		}
	}
}
