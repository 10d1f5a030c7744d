package com.quanorix.emsw.antivirus;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quanorix.emsw.R;
import com.quanorix.emsw.library.LogApiThreat;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.Native;
import com.quanorix.emsw.library.gui.AutoResizeTextView;
import com.quanorix.emsw.library.gui.RightSpinner;

/**
 * <p>Notification to user, when during ODS a APK Memory threat is found.</p>
 * <p>This dialog offer option to uninstall apk from device.</p>
 */
public class DlgApkInfected extends Dialog {
    /**
     * Volatile, so a change made on one thread is seen by any other thread that reads these flags.
     */
    public volatile boolean bScanOdType = false;
    public volatile boolean bFinished = false;
    public boolean bResultDeleted = false;

    public String myViriName;
    public String myApkName;
    Uri myPackageUri;
    final Button myPositiveButton;
    final Button myNegativeButton;
    final Context myContext;
    final DlgApkInfected mySelf;

    /**
     * Contructor
     *
     * @param context owning context
     */
    public DlgApkInfected(Context context) {
        // The translucent, title-less theme lets the blurred screen behind show around the dialog
        // content.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        setContentView(R.layout.antivirus_dlgvirusfound_layout);
        // An overlay window places the dialog above other windows (SDK 26+ refuses TYPE_SYSTEM_ALERT);
        // adding such a window fails without the system alert window permission.
        getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        myContext = context;


        setMenuHeader(R.string.Antivirus_STR_THREAT_FOUND);

        myPositiveButton = (Button) findViewById(R.id.ButtonAntivirusThreatDone);
        myNegativeButton = (Button) findViewById(R.id.ButtonAntivirusThreatCancel);

        myPositiveButton.setText(R.string.Antivirus_OnAccess_ButtonRemove);

        RightSpinner spinner = (RightSpinner) findViewById(R.id.spinnerDefaultAction);

        spinner.setVisibility(View.GONE);

        mySelf = this;
    }

    /**
     * Contructor
     *
     * @param context owning context
     * @param packageUri The Uri of the package to be deleted.
     */
    public DlgApkInfected(Context context, String szViriName, String szApkName, Uri packageUri) {
        // The chained constructor builds the layout and buttons first; the fields set below then
        // fill the threat and package views.
        this(context);
        myPackageUri = packageUri;
        myViriName = szViriName;
        myApkName = szApkName;

        TextView textView = (TextView) findViewById(R.id.textThreatValue);
        textView.setText(szViriName);
        textView = (TextView) findViewById(R.id.TextInfectedFileValue);
        textView.setText(szApkName);
    }

    /**
     * Set text header to notification dialog
     *
     * @param resID string resource of the header text
     */
    private void setMenuHeader(int resID) {
        AutoResizeTextView textView = (AutoResizeTextView) findViewById(R.id.textViewMenuHeader);
        if (textView != null) {
            textView.setText(myContext.getResources().getString(resID));
        }
    }

    /**
     * Records the action taken on a threat, either in the threat log
     * (request type 1) or in the scan log.
     *
     * @param req_type log request type
     * @param action   action taken on the threat
     * @param item     path of the infected object
     * @param threat   threat name
     */
    void AddToLogs(int req_type, int action, String item, String threat) {

        // Type 1 writes a full threat entry tagged with the on-access scanner. Any other type only
        // adds a scan-log threat, at info level if the object was erased and off otherwise.
        switch (req_type) {
            case 1:
                LogApiThreat logThreat = new LogApiThreat();
                logThreat.iObjectType = LogApiThreat.OBJECT_TYPE_INFECTED_FILE;
                logThreat.iScannerId = LogApiThreat.SCANNER_ID_MONACCESS;
                logThreat.iAction = action;
                logThreat.strPathFileName = item;
                logThreat.strVirusName = threat;
                Native.LogThreatAdd(logThreat);
                break;
            default:
                Native.LogScanAddThreat((action == LogApiThreat.ACTION_ERASED ? LogConstants.levelInfo : LogConstants.levelOff));
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key is consumed, Back included, so only the buttons can close the dialog.
        return true;
    }

    /* (non-Javadoc)
     * @see android.app.Dialog#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();
        myNegativeButton.setOnClickListener(new ApkInfectedIgnoreClickListener(this));
        myPositiveButton.setOnClickListener(new ApkEraseListener(this));
    }

    /* (non-Javadoc)
     * @see android.app.Dialog#show()
     */
    @Override
    public void show() {
        super.show();
        // The flag is reset on every show, so a reused dialog starts out unfinished.
        bFinished = false;

        // The views are refilled from the fields because the one-argument constructor leaves them
        // empty, and the fields may be set after construction.
        TextView textView = (TextView) findViewById(R.id.textThreatValue);
        textView.setText(myViriName);
        textView = (TextView) findViewById(R.id.TextInfectedFileValue);
        textView.setText(myApkName);

        // super.show() runs onStart, so these listeners replace the ones onStart just installed.
        myNegativeButton.setOnClickListener(new ApkIgnoreListener(this));
        myPositiveButton.setOnClickListener(new ApkEraseAndCloseListener(this));
    }
}
