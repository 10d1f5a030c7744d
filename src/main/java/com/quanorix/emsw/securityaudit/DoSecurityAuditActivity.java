/*
 * Runs a live security audit or replays a saved one. onCreate builds the Auditor, its items and
 * the result adapter, and takes the command runner from the application. onResume picks the mode
 * from the AUDIT_LOG_FILENAME extra. Without the extra, it shows a progress dialog, registers the
 * command listener and queues a pause command. With the extra, it turns the stored status array
 * into results and shows them at once. The listener is removed on every onPause, so command
 * callbacks reach the activity only between resume and pause.
 */
package com.quanorix.emsw.securityaudit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListView;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.R;
import com.quanorix.emsw.library.command.Command;
import com.quanorix.emsw.library.command.CommandScheduler;
import com.quanorix.emsw.library.command.ResultListener;
import com.quanorix.emsw.library.command.task.DelayCommand;
import com.quanorix.emsw.library.command.task.IdleCommand;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.gui.AutoResizeTextView;
import com.quanorix.emsw.securityaudit.audit.AuditLogIO;
import com.quanorix.emsw.securityaudit.audit.AuditSnapshot;
import com.quanorix.emsw.securityaudit.audit.AuditStatusSource;
import com.quanorix.emsw.securityaudit.audit.Auditor;
import com.quanorix.emsw.securityaudit.audit.SecurityAuditResult;

import java.util.ArrayList;
import java.util.List;

public class DoSecurityAuditActivity extends Activity {
	CommandScheduler myCommandRunner;
	Activity myActivity;
	ListView myAuditList;
	Auditor myAuditor;
	AuditStatusSource myAuditLogIO;
	List myResults;
	Command myEmptyCommand;
	Command myPauseCommand;
	/**
	 * Serials the scheduler returned when the idle and pause commands were last submitted; both
	 * stay zero until then.
	 */
	int myEmptyCommandSerial;
	int myPauseCommandSerial;
	ProgressDialog myProgressDlg;
	com.quanorix.emsw.library.PreferenceStore mySettings;
	AuditSnapshot myLog;
	/**
	 * Result list adapter
	 */
	AuditResultAdapter myResultAdapter;

	private final ResultListener myCommandCallback = new AuditCommandListener(this);

	/**
	 * Starting new security audit
	 */
	final void doNewAudit() {
		// Does nothing if onCreate failed before the Auditor was built. Otherwise it clears the
		// adapter, redraws it and empties myResults before starting a fresh snapshot, so results
		// of an earlier run do not mix with the new one.
		if (myAuditor != null) {
			myResultAdapter.clear();
			myResultAdapter.notifyDataSetChanged();
			myResults.clear();
			myLog = new AuditSnapshot(true, this);			
			List<Command> itemInfos = myAuditor.getItemInfos();
			for (Command command : itemInfos) {
				// Audit items go to the scheduler in the order getItemInfos returns them. The idle
				// command is submitted last, after all of them, and only its serial is kept.
				myCommandRunner.submit(command);
			}
			myEmptyCommandSerial = myCommandRunner.submit(myEmptyCommand);
		}
	}
	
	private void setMenuHeader(int headerText){
		AutoResizeTextView menuHeader = (AutoResizeTextView) this.findViewById(R.id.textViewMenuHeader);
		if (menuHeader!=null) menuHeader.setText(getResources().getString(headerText));
	}

	protected void populateResults() {
		if (myResults != null) {
			// A null or empty list leaves the adapter as it is, so a run that produced nothing
			// does not wipe what is shown.
			if (myResults.size() >= 1) {
				myResultAdapter.setGroupList(myResults);
				myResultAdapter.refresh(true);
			}
		}
	}

	private void showLogAudit(String filename) {
		// The log file yields a status array, which the Auditor maps back to result objects for
		// the adapter; no commands are run on this path.
		int[] logAudit = myAuditLogIO.readStatus(filename);
		SecurityAuditResult[] logResults = myAuditor.collectResults(logAudit);
		myResultAdapter.setGroupArray(logResults);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.securityaudit_doaudit_layout);
			setMenuHeader(R.string.SecurityAudit_DoAudit_Header);
			this.mySettings = ((EmsApplication) this.getApplication()).getSettings();
			
			myActivity = this;
			myAuditList = (ListView) findViewById(R.id.auditListView);
			// A wrong layout aborts the rest of setup; the catch below logs it and finishes the activity.
			if (myAuditList == null)
				throw new Exception("Invalid or wrong layout, cant find AuditListView");
			myResults = new ArrayList();
			myResultAdapter = new AuditResultAdapter(this, R.layout.listview_auditresult_item);
			myAuditList.setAdapter(myResultAdapter);
			myAuditList.setOnItemClickListener(new ResultItemClickListener(this));

			myEmptyCommand = new IdleCommand();
			myPauseCommand = new DelayCommand(null);
			myAuditor = new Auditor((EmsApplication) getApplication());
			// The runner comes from the application object rather than being created here, so it
			// outlives this activity; this is why the listener is added and removed around the
			// foreground lifecycle.
			myCommandRunner = ((EmsApplication) getApplication()).getCommandRunner();
			myAuditor.initItems(mySettings, getApplication());
			myAuditLogIO = new AuditLogIO(this.getApplication());
			myProgressDlg = new ProgressDialog(this, android.R.style.Widget_ProgressBar);
			myProgressDlg.setIndeterminate(true);
			myProgressDlg.setButton(getResources().getString(R.string.Button_Cancel), new FinishActivityListener(this));

			myResultAdapter.setAuditTask(myAuditor);
		} catch (Exception e) {
			Log.d("EMS_GUI", String.valueOf(e.getMessage()), e);
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.securityaudit_doaudit_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes when the adapter shows the full list. reset is called in both cases,
			// and the key is always consumed, so the system never handles Back itself.
			if (myResultAdapter.isShowingAll()) {
				this.finish();
			}			
			myResultAdapter.reset();
			return true;
		}
		return false;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem maenuItem) {
		// Only the back-one-level item is handled: at the top level it finishes, otherwise it
		// returns the adapter to the full list. Every item then goes on to the superclass.
		switch (maenuItem.getItemId()) {
		case R.id.SecurityAudit_DoAudit_BackOneLevel:			
			if (myResultAdapter.isShowingAll()) {
				this.finish();
			} else {
				myResultAdapter.reset();
			}
			break;		
		}
		return super.onOptionsItemSelected(maenuItem);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		myCommandRunner.removeListener(myCommandCallback);
	}

	@Override
	public void onResume() {
		super.onResume();
		String filename = (String)this.getIntent().getCharSequenceExtra("AUDIT_LOG_FILENAME");
		// No filename means a live audit: the dialog appears, the listener is registered, and the
		// pause command is queued with its serial stored.
		if (filename==null){
		    this.myProgressDlg.show();
	        myProgressDlg.setMessage(this.getString(R.string.SecurityAudit_AuditItem_Battery_ToString));
	        myCommandRunner.registerListener(myCommandCallback);
	        myPauseCommandSerial = myCommandRunner.submit(myPauseCommand);
		}
		else {
	        LogHelper.getInstance().logEvent(8,
	                LogConstants.categoryGeneral,
	                LogConstants.flagSecurity,
	                "DoSecurityAuditActivity.onStart()+=showLogAudit starting" );
			// A filename means a stored log. It is shown between two level-8 log events, and no
			// listener is registered on this branch.
			showLogAudit(filename);
	        LogHelper.getInstance().logEvent(8,
	                LogConstants.categoryGeneral,
	                LogConstants.flagSecurity,
	                "DoSecurityAuditActivity.onStart()+=showLogAudit OK" );
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}
}
