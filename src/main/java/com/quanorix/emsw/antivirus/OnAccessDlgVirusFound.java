/*
 * A translucent full-screen dialog shows the threat at the head of OnAccessDlgActivity.vThreats
 * and offers an action spinner, preselected from the "AntivirusOaDefaultAction" setting (default
 * 2). doAction compares the chosen label with localized resource strings: it deletes or
 * quarantines the current path through Native and logs the result, and it logs an ignored threat
 * when the native call returns 0 or any other label was chosen. UpdateMe advances to the next
 * queued threat. dismiss closes the owning activity and pops the queue head. The button handlers
 * live in separate listener classes created in the constructor.
 */
package com.quanorix.emsw.antivirus;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.R;
import com.quanorix.emsw.library.LogApiThreat;
import com.quanorix.emsw.library.Native;
import com.quanorix.emsw.library.PreferenceStore;
import com.quanorix.emsw.library.gui.RightSpinner;

/**
 * The owning activity creates and shows it, and the dialog reads the activity's static queue
 * directly.
 */
public class OnAccessDlgVirusFound extends Dialog {

    
    /** Settings storage. */
    PreferenceStore mySettings;
    /**
     * Path and name of the threat now on screen, copied from the queue head; doAction and
     * doIgnoreLog act on these values.
     */
    String myPath = null;
    String myName = null;
    /**
     * Set only by the constructor when it finds no activity or an empty queue; OnAccessDlgActivity
     * checks it so it does not dismiss such a dialog again.
     */
    boolean bFinished = false;

    final Context myContext;
    OnAccessDlgActivity myActivity;

    TextView _textViewName;
    TextView _textViewPath;

    public OnAccessDlgVirusFound(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        setContentView(R.layout.antivirus_dlgvirusfound_layout);
        myContext = context;
        // The context must be an OnAccessDlgActivity whose application is an EmsApplication;
        // otherwise these casts throw ClassCastException.
        myActivity = (OnAccessDlgActivity) context;
        mySettings = ((EmsApplication) myActivity.getApplication()).getSettings();
        RightSpinner spinner = (RightSpinner)findViewById(R.id.spinnerDefaultAction);
        // The stored setting is used directly as the spinner position.
        spinner.setSelection(mySettings.getInt("AntivirusOaDefaultAction", 2));
        _textViewName = (TextView)findViewById(R.id.textThreatValue);
        _textViewPath = (TextView)findViewById(R.id.TextInfectedFileValue);
  
        if ((myPath == null) || (myName == null)){
            if ((myActivity == null) || (OnAccessDlgActivity.vThreats.size() == 0)){
                bFinished = true;
                dismiss();
            }

            // Shows the current queue head: value holds the threat name and key holds the path.
            myName = ((StringPair)OnAccessDlgActivity.vThreats.get(0)).value;
            myPath = ((StringPair)OnAccessDlgActivity.vThreats.get(0)).key;

            _textViewName.setText(myName);
            _textViewPath.setText(myPath);
        }
        
        Button button = (Button)findViewById(R.id.ButtonAntivirusThreatDone);
        // The action listener receives the spinner so it can read the selection when Done is
        // pressed.
        button.setOnClickListener(new OnAccessActionListener(this, spinner));
        
        button = (Button)findViewById(R.id.ButtonAntivirusThreatCancel);
        button.setOnClickListener(new OnAccessIgnoreListener(this));
    }

    /**
     * Records the current threat as ignored by the on-access scanner; doAction uses it as the
     * fallback for every failed or unknown action.
     */
    final void doIgnoreLog(){
       LogApiThreat oneMoreThreat = new LogApiThreat();

       oneMoreThreat.iAction = LogApiThreat.ACTION_IGNORED;
       oneMoreThreat.iObjectType = LogApiThreat.OBJECT_TYPE_INFECTED_FILE;
       oneMoreThreat.iScannerId = LogApiThreat.SCANNER_ID_MONACCESS;
       oneMoreThreat.strPathFileName = myPath;
       oneMoreThreat.strVirusName = myName;  

       Native.LogThreatAdd(oneMoreThreat);
    }

    /**
     * Drops the handled head and shows the next one; for example, a queue [A, B] becomes [B], and
     * B's name and path replace A's on screen.
     */
    protected void UpdateMe() {
        String name, path;
        if (OnAccessDlgActivity.vThreats.size() != 0) {
            OnAccessDlgActivity.vThreats.remove(0);
            name = ((StringPair)OnAccessDlgActivity.vThreats.get(0)).value;
            path = ((StringPair)OnAccessDlgActivity.vThreats.get(0)).key;

            myName = name;
            myPath = path;
            _textViewName.setText(myName);
            _textViewPath.setText(myPath);
        }
    }

    @Override
    public void dismiss(){
        if (myActivity != null) {
            myActivity.finish();
        }

        if (OnAccessDlgActivity.vThreats.size() != 0) 
            OnAccessDlgActivity.vThreats.remove(0);
   
        super.dismiss();     
    }

    /**
     * A nonzero return from ScanDeleteFile or ScanQuarantineInsert counts as success and logs an
     * erased or quarantined threat; the labels must match the string resources exactly.
     */
    protected void doAction(String action){
      LogApiThreat oneMoreThreat = new LogApiThreat();

      if (myContext.getResources().getString(R.string.Antivirus_STR_DELETE).equals(action)) 
      {
          if (Native.ScanDeleteFile(myPath)!=0) 
          {
              oneMoreThreat.iAction = LogApiThreat.ACTION_ERASED;
              oneMoreThreat.iObjectType = LogApiThreat.OBJECT_TYPE_INFECTED_FILE;
              oneMoreThreat.iScannerId = LogApiThreat.SCANNER_ID_MONACCESS;
              oneMoreThreat.strPathFileName = myPath;
              oneMoreThreat.strVirusName = myName;    
              Native.LogThreatAdd(oneMoreThreat);
          }
          else
          {
              doIgnoreLog();
          }
      }
      else if (myContext.getResources().getString(R.string.Antivirus_STR_QUARANTINE).equals(action))
      {
          if (Native.ScanQuarantineInsert(myPath, 1)!=0) 
          {
              oneMoreThreat.iAction = LogApiThreat.ACTION_QUARANTINED;
              oneMoreThreat.iObjectType = LogApiThreat.OBJECT_TYPE_INFECTED_FILE;
              oneMoreThreat.iScannerId = LogApiThreat.SCANNER_ID_MONACCESS;
              oneMoreThreat.strPathFileName = myPath;
              oneMoreThreat.strVirusName = myName; 
              Native.LogThreatAdd(oneMoreThreat);
          }    
          else
          {
              doIgnoreLog();
          }
      }  
      else
      {
          doIgnoreLog();
      }
    }
}
