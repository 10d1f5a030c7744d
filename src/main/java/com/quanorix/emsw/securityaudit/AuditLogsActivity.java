/*
 * Lists stored audit logs. onCreate connects the list view to an adapter and an item-click
 * listener, then prepares an indeterminate progress dialog with a loading message. Each onStart
 * shows that dialog and hands the loading to a new background thread. Both the loader runnable and
 * the handler receive this activity, so they share its fields. myReadedFromFile is volatile so
 * that an array written on one thread is seen by the other.
 */
package com.quanorix.emsw.securityaudit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListView;

import com.quanorix.emsw.R;
import com.quanorix.emsw.securityaudit.audit.AuditLogIO;
import com.quanorix.emsw.securityaudit.audit.AuditStatusSource;
import com.quanorix.emsw.securityaudit.audit.LogFileInfo;

public class AuditLogsActivity extends Activity {
	ProgressDialog myProgressDlg;
	ListView myLogList;
	AuditLogAdapter myAdapter;
	AuditStatusSource myLogIO;
	volatile LogFileInfo[] myReadedFromFile;

	final Handler myProgressHandler = new AuditLogsHandler(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.securityaudit_logs_layout);
			myLogList = (ListView) findViewById(R.id.auditLogsListView);
			myLogIO = new AuditLogIO(this.getApplication());
			myAdapter = new AuditLogAdapter(this, R.layout.listview_log_item);
			myLogList.setAdapter(myAdapter);
			myLogList.setOnItemClickListener(new AuditLogItemClickListener(this, this));
			
			myProgressDlg = new ProgressDialog(this);
			myProgressDlg.setIndeterminate(true);
			myProgressDlg.setMessage(getResources().getString(R.string.SecurityAudit_ProgressDialog_LoadLogs));
			
		} catch (Exception e) {
			Log.d("EMS_GUI", String.valueOf(e.getMessage()));
		}
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.securityaudit_logs_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem maenuItem) {
    	// Every menu item closes this screen, whichever one was chosen.
    	this.finish();
    	return super.onOptionsItemSelected(maenuItem);
    }
	
	@Override
	public void onStart() {
		super.onStart();
		// onStart runs on each return to the foreground, so each return shows the dialog again and
		// starts another loader thread.
		myProgressDlg.show();
		Thread thread =	new Thread(new LogLoaderRunnable(this));
		thread.start();
	}
}
