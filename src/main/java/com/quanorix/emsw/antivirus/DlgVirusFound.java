/*
 * Shows an on-demand-scan threat dialog with the infected path, the threat name and a spinner of
 * actions preselected from the stored default. The Done button goes to a VirusActionListener that
 * receives the spinner, and Cancel goes to a VirusFoundDismissListener. bFinished, bCancelled and
 * iResult are package-visible, so other classes can read them. The dialog consumes every key
 * press, so it closes only through its buttons or an explicit dismiss.
 */
package com.quanorix.emsw.antivirus;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.R;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.PreferenceStore;
import com.quanorix.emsw.library.gui.AutoResizeTextView;
import com.quanorix.emsw.library.gui.RightSpinner;

/**
 * <p>Notification dialog for On demand scan.</p>
 * <p>Offer choose action ( Ignore, Remove, Quarantine ) when threat is found.</p>
 */
public class DlgVirusFound extends Dialog {
    /**
     * bFinished becomes true on any dismiss; bCancelled becomes true only if the dialog was
     * dismissed while bFinished was still false.
     */
    boolean bFinished = false;
    boolean bCancelled = false;

    Context myContext;
    PreferenceStore mySettings;

    /**
     * Starts at 0, the same value as OdScanActivity.RESULT_CANCEL.
     */
    int iResult = 0;

    /**
     * Contructor
     *
     * @param context owning context
     */
    public DlgVirusFound(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        try {
            myContext = context;

            mySettings = ((EmsApplication) getContext().getApplicationContext()).getSettings();


            setContentView(R.layout.antivirus_dlgvirusfound_layout);
            setMenuHeader(R.string.Antivirus_STR_THREAT_FOUND);

            Button buttonDone = (Button) findViewById(R.id.ButtonAntivirusThreatDone);
            Button buttonCancel = (Button) findViewById(R.id.ButtonAntivirusThreatCancel);
            RightSpinner spinner = (RightSpinner) findViewById(R.id.spinnerDefaultAction);

            // Falls back to spinner index 2 when no AntivirusOdDefaultAction is stored.
            spinner.setSelection(mySettings.getInt("AntivirusOdDefaultAction", 2));

            buttonCancel.setOnClickListener(new VirusFoundDismissListener(this));
            buttonDone.setOnClickListener(new VirusActionListener(this, spinner));
        } catch (Exception e) {
            // On failure the error is logged and the dialog still exists, possibly without its
            // listeners or preselection.
            LogHelper.getInstance().logEvent(1, LogConstants.levelErrorFlag,
                    LogConstants.flagAntivirus, "DlgVirusFound.DlgVirusFound().catch+=" + e.getMessage());
            LogHelper.getInstance().logEvent(1, LogConstants.levelErrorFlag,
                    LogConstants.flagAntivirus, "DlgVirusFound.DlgVirusFound().printStackTrace+="
                            + LogHelper.FormatStackTrace(e.getStackTrace()));
            Log.e("Ems", "-DlgVirusFound catch");
        }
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

    /* Dismissing before an action was chosen counts as cancel. */
    @Override
    public void dismiss() {
        if (!bFinished)
            bCancelled = true;
        bFinished = true;
        super.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for every key, including Back, stops the dialog from being closed by a
        // key press.
        return true;
    }

    /**
     * Set path to infected file
     *
     * @param pathFileName path of the infected file
     */
    public synchronized void setPathFileName(String pathFileName) {
        // synchronized locks on this dialog, so a path update and a threat update cannot run at
        // the same time.
        TextView textView = (TextView) findViewById(R.id.TextInfectedFileValue);
        textView.setText(pathFileName);
    }

    /**
     * Set threat name
     *
     * @param thratName name of the threat
     */
    public synchronized void setThreat(String thratName) {
        TextView textView = (TextView) findViewById(R.id.textThreatValue);
        textView.setText(thratName);
    }
}
