/*
 * Runs an on-demand scan on a separate ScanThread while a scan dialog is shown, and can show one
 * dialog for a found file threat and another for an infected package. When the intent carries
 * PATH_ARRAY, its entries are split into directory and file paths and bScanApps becomes false;
 * without it only bScanApps stays true. onCreate creates all three dialogs before starting the
 * thread and then shows the scan dialog. The thread, the ScanHandler in myMsgHandler and the
 * dialogs share this activity's fields; the DLG_* codes identify handler messages. onStop sets
 * bStop, and onDestroy dismisses the dialogs and drops all references.
 */
package com.quanorix.emsw.antivirus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.R;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Virtual on demand scan. Show dialog with separate notification window.</p>
 * <p>Dialog and scan thread runs in separate threads.</p>
 * <p>When threat is found user can choose action ( Ignore, Remove, Quarantine ).</p>
 */
public class OdScanActivity extends Activity {
    /**
     * Each element has the form "type;path", where type "d" marks a directory and "f" marks a
     * file.
     */
    public static final String PATH_ARRAY = "PATH_ARRAY";
    /**
     * The action result codes; RESULT_CANCEL matches DlgVirusFound's initial iResult of 0.
     */
    public static final int RESULT_CANCEL = 0;
    public static final int RESULT_REMOVE = 1;
    public static final int RESULT_QUARANTINE = 2;

    /**
     * Message codes for myMsgHandler; each value is distinct so show, hide and text updates for
     * each dialog can be told apart.
     */
    public static final int DLG_SCAN_SHOW = 0x1000001;
    public static final int DLG_SCAN_HIDE = 0x1000002;
    public static final int DLG_VIRUS_FOUND_SHOW = 0x1000003;
    public static final int DLG_VIRUS_FOUND_HIDE = 0x1000004;
    public static final int DLG_VIRUS_SET_PATH = 0x1000005;
    public static final int DLG_VIRUS_SET_THREAT = 0x1000006;
    public static final int DLG_APK_FOUND_SHOW = 0x1000007;
    public static final int DLG_APK_FOUND_HIDE = 0x1000008;


    View myView = null;


    Activity myActivity = null;
    public Context myContext = null;
    PreferenceStore mySettings = null;


    ScanThread threadScanDlgUpdater = null;
    public ScanDialog dlgScan = null;
    public DlgVirusFound dlgVirusFound = null;
    public DlgApkInfected dlgApkInfected = null;
    String[] dirPaths = null;
    String[] filePaths = null;
    /**
     * Set true in onStop and reset to false in onCreate just before the scan thread starts.
     */
    boolean bStop = false;
    boolean bScanApps = true;

    /**
     * Handles the scan dialog messages.
     */
    final Handler myMsgHandler = new ScanHandler(this);

    private static final boolean bLocDbgMsg = false;

    /**
     * These are only selectors for extractPaths; they never appear in the path strings.
     */
    private static final byte DIRECTORIES = 0x11;
    private static final byte FILES = 0x12;

    /*
     * From requested array of paths extracts
     * directory or files path based on type parameter
     */
    private String[] extractPaths(String[] paths, byte type) {
        List res = new ArrayList();
        String[] onePath;

        for (int i = 0; i < paths.length; i++) {
            // A limit of 2 keeps any further ';' inside the path: "d;/sdcard/a;b" gives type "d"
            // and path "/sdcard/a;b".
            onePath = paths[i].split(";", 2);
            if (type == DIRECTORIES)
                if ("d".equals(onePath[0]))
                    res.add(onePath[1]);
            if (type == FILES) {
                if ("f".equals(onePath[0]))
                    res.add(onePath[1]);
            }

        }
        // Returns null, not an empty array, when nothing matches. Example: ["d;/a", "f;/b",
        // "d;/c"] gives ["/a", "/c"] for DIRECTORIES and ["/b"] for FILES.
        if (res.size() == 0)
            return null;
        return (String[]) res.toArray(new String[res.size()]);
    }

    /**
     * Show error for certain type.
     *
     * @param errorCode 1 for delete, 2 for quarantine, else unknown error
     */
    public void ErrMessage(int errorCode) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.defaul_dialog2_layout, (ViewGroup) findViewById(R.id.layoutDefaultDialog2));

        Button btnOk = (Button) layout.findViewById(R.id.buttonPositive);
        btnOk.setText(R.string.Button_Ok);
        Button btnClose = (Button) layout.findViewById(R.id.buttonNegative);
        btnClose.setText(R.string.Button_No);
        // Only the OK button is visible; the negative button gets a listener but is hidden.
        btnClose.setVisibility(View.GONE);
        TextView header = (TextView) layout.findViewById(R.id.textViewDialogTitle);
        header.setText(R.string.Antivirus_ScanDialog_Err_Header);
        TextView textMessage = (TextView) layout.findViewById(R.id.textViewMessage);

        switch (errorCode) {
            case 1:
                textMessage.setText(R.string.Antivirus_ScanDialog_Err_Body_Delete);
                break;
            case 2:
                textMessage.setText(R.string.Antivirus_ScanDialog_Err_Body_Quarantine);
                break;
            default:
                textMessage.setText(R.string.Antivirus_ScanDialog_Err_Body_Unknown);
                break;
        }

        // The dialog is shown first and its content is then replaced by the inflated layout, at a
        // fixed width of 420 pixels.
        AlertDialog dlgErr = new AlertDialog.Builder(this).show();
        dlgErr.setContentView(layout);
        dlgErr.getWindow().setLayout(420, ViewGroup.LayoutParams.WRAP_CONTENT);

        btnOk.setOnClickListener(new ScanDialogDismissListener(this, dlgErr));
        btnClose.setOnClickListener(new ScanDialogCloseListener(this, dlgErr));
    }


    /**
     * Application initialisation.
     * Show dialog window with separated thread.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            requestWindowFeature(Window.FEATURE_NO_TITLE);

            myContext = this;
            myActivity = this;

            Window window = getWindow();
            if (window != null)
                window.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

            mySettings = ((EmsApplication) getApplication()).getSettings();
            Intent caller = ((Activity) myContext).getIntent();
            // Only an explicit path list turns off app scanning; both calls read the same extra.
            if (caller != null && caller.getStringArrayExtra(PATH_ARRAY) != null) {
                dirPaths = extractPaths(caller.getStringArrayExtra(PATH_ARRAY), DIRECTORIES);
                filePaths = extractPaths(caller.getStringArrayExtra(PATH_ARRAY), FILES);
                bScanApps = false;
            }

            // All three dialogs are created up front, so later messages can show them without
            // building anything new.
            dlgVirusFound = new DlgVirusFound(myContext);
            dlgApkInfected = new DlgApkInfected(myContext);
            dlgScan = new ScanDialog(myContext);

            threadScanDlgUpdater = new ScanThread(this);

            // bStop is cleared before the thread starts, so the thread begins with it false.
            bStop = false;
            threadScanDlgUpdater.start();
            dlgScan.show();

        } catch (Exception e) {
            // Any setup failure is logged and the activity finishes, so no scan dialog stays on
            // screen.
            LogHelper.getInstance().logEvent(1, LogConstants.levelErrorFlag,
                    LogConstants.flagAntivirus, "OdScanActivity.InstallThread.run().catch+=" + e.getMessage());
            LogHelper.getInstance().logEvent(1, LogConstants.levelErrorFlag,
                    LogConstants.flagAntivirus, "ScanOnAccess.InstallThread.run().printStackTrace+="
                    + LogHelper.FormatStackTrace(e.getStackTrace()));
            Log.i("Ems", "+OdScanActivity onCreate Exception");
            myActivity.finish();
        }
    }

    /**
     * Close application. Dismiss dialogs and set variables to null.
     */
    @Override
    public void onDestroy() {
        // Dialogs are dismissed before their references are cleared; DlgVirusFound.dismiss marks
        // itself cancelled if no action was chosen.
        if (dlgScan != null) dlgScan.dismiss();
        if (dlgVirusFound != null) dlgVirusFound.dismiss();
        if (dlgApkInfected != null) dlgApkInfected.dismiss();

        if (dlgScan != null) {
            dlgScan = null;
        }
        if (dlgVirusFound != null) {
            dlgVirusFound = null;
        }
        if (dlgApkInfected != null) {
            dlgApkInfected = null;
        }
        if (mySettings != null) {
            mySettings = null;
        }
        if (myContext != null) {
            myContext = null;
        }
        if (dirPaths != null) {
            dirPaths = null;
        }
        if (filePaths != null) {
            filePaths = null;
        }
        if (threadScanDlgUpdater != null) {
            threadScanDlgUpdater = null;
        }
        super.onDestroy();
    }

    /**
     * Mark that scan has been stopped.
     * Usually used when user switch between applications or go to home screen.
     */
    @Override
    public void onStop() {
        // Runs each time the activity leaves the screen, so the stop flag is also raised when the
        // user only switches away.
        bStop = true;
        super.onStop();
    }
}
