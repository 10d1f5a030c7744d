/*
 * Shows the results of one stored audit log, named by the AUDIT_LOG_FILENAME extra, in a result
 * list that reuses the audit-logs layout. Everything happens once in onCreate: the settings, log
 * reader and Auditor are set up, the file's status array is read and mapped by the Auditor to
 * results, and those results go to the adapter.
 */
package com.quanorix.emsw.securityaudit;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ListView;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.R;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.securityaudit.audit.AuditLogIO;
import com.quanorix.emsw.securityaudit.audit.AuditStatusSource;
import com.quanorix.emsw.securityaudit.audit.Auditor;
import com.quanorix.emsw.securityaudit.audit.SecurityAuditResult;
import com.quanorix.emsw.library.PreferenceStore;

public class ShowLogActivity extends Activity {
	AuditResultAdapter myResultAdapter;
	PreferenceStore mySettings;
	Auditor myAuditor;
	ListView myLogList;
	AuditStatusSource myLogIO;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.securityaudit_logs_layout);
	        this.mySettings = ((EmsApplication)this.getApplication()).getSettings();
			
			myLogList = (ListView) findViewById(R.id.auditLogsListView);
			myResultAdapter = new AuditResultAdapter(this,
					R.layout.listview_auditresult_item);
			myLogList.setAdapter(myResultAdapter);
			
			myLogIO = new AuditLogIO(this.getApplication());
			
			myAuditor = new Auditor((EmsApplication)this.getApplication()); 
	        myAuditor.initItems(this.mySettings,this.getApplication());

	        String filename = (String)this.getIntent().getCharSequenceExtra("AUDIT_LOG_FILENAME");
			// A missing or empty filename skips reading and leaves an empty list on screen.
			if ((filename!=null)&&(filename.length()>=1)){
				int[] logStatus = myLogIO.readStatus(filename);
		        SecurityAuditResult[] logResults = myAuditor.collectResults(logStatus); 
				myResultAdapter.setGroupArray(logResults);
			}
		} catch (Exception e) {
	        // Any failure is logged twice through LogHelper, first the message and then the
	        // formatted stack trace, and then to Logcat. The activity stays open with whatever had
	        // been set up.
	        LogHelper.getInstance().logEvent(8,
                    LogConstants.levelErrorFlag,
                    LogConstants.flagSecurity,
                        "PhoneLocker.run().catch+=" + e.getMessage());
	        LogHelper.getInstance().logEvent(8,
                    LogConstants.levelErrorFlag,
                    LogConstants.flagSecurity,
                        "PhoneLocker.run().printStackTrace+=" + LogHelper.FormatStackTrace(e.getStackTrace()));
        	Log.d("EMS_GUI", String.valueOf(e.getMessage()));
		}

	}
}
