/*
 * Abstract base for the SIM add and edit screens. It loads a two-field layout for alias and IMSI,
 * labels it, wires the Done and Cancel buttons, and opens the shared SimCardStore together with a
 * DedupList over its items for subclasses to change. Subclasses implement saveResults, which the
 * back key also triggers. The get and set helpers move text between the fields and caller-supplied
 * values, treating blank input as missing.
 */
package com.quanorix.emsw.antitheft;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.R;
import com.quanorix.emsw.antitheft.commands.SimCardStore;
import com.quanorix.emsw.library.DedupList;
import com.quanorix.emsw.library.ItemCollection;
import com.quanorix.emsw.library.ListSource;
import com.quanorix.emsw.library.Tools;

public abstract class SIMEditorBaseActivity extends Activity {
    ItemCollection mySimOperations;

    ListSource mySimHolder;

    TextView myInput1Title;
    TextView myInput2Title;
    EditText myInputAlias;
    EditText myInputIMSI;
    Button myPositiveButton;
    Button myNegativeButton;

    /**
     * Returns false if any lookup or the store fetch throws. Fields set before the failure keep
     * their values, and onCreate then leaves both buttons without listeners.
     */
    private boolean initActivity() {
        boolean result = false;
        try {
            this.myInput1Title = (TextView) findViewById(R.id.textViewInput1Title);
            this.myInput1Title
                    .setText(R.string.Antitheft_AddSimDialog_Alias);
            this.myInput2Title = (TextView) findViewById(R.id.textViewInput2Title);
            this.myInput2Title
                    .setText(R.string.Antitheft_AddSimDialog_IMSI);
            this.myInputAlias = (EditText) findViewById(R.id.editTextInput1);
            this.myInputIMSI = (EditText) findViewById(R.id.editTextInput2);
            this.myPositiveButton = (Button) findViewById(R.id.buttonPositive);
            this.myPositiveButton.setText(R.string.Button_Done);

            this.myNegativeButton = (Button) findViewById(R.id.buttonNegative);
            this.myNegativeButton.setText(R.string.Button_Cancel);
            this.mySimHolder = SimCardStore.getInstance(this);
            this.mySimOperations = new DedupList(this.mySimHolder.getItems(),
                    this);
            result = true;
        } catch (Exception e) {
            if (LogFile.debugLogging) e.printStackTrace();
        }

        return result;
    }

    protected void disablePositiveButton() {

        if (this.myPositiveButton != null) {
            this.myPositiveButton.setEnabled(false);
        }
    }

    protected void enablePositiveButton() {
        if (this.myPositiveButton != null) {
            this.myPositiveButton.setEnabled(true);
        }

    }

    /**
     * Appends to the caller's builder and returns true only for non-blank text; on false the
     * builder is left untouched, so callers must check the result before using it.
     */
    protected boolean getAlias(StringBuilder alias) {
        boolean result = false;
        if (!Tools.isBlank(this.myInputAlias.getText().toString())) {
            alias.append(this.myInputAlias.getText().toString());
            result = true;
        }

        return result;
    }

    /**
     * Same contract as getAlias but for the IMSI field; whitespace-only input counts as missing.
     */
    protected boolean getIMSI(StringBuilder imsi) {
        boolean result = false;
        if (!Tools.isBlank(this.myInputIMSI.getText().toString())) {
            imsi.append(this.myInputIMSI.getText().toString());
            result = true;
        }

        return result;
    }

    /**
     * Accepts any non-empty all-digit string with no length limit, for example "12345" but not
     * "12a45" or "".
     */
    protected boolean isValidIMSI(String imsi) {

        return (imsi.length() != 0 && Tools.isAllDigits(imsi));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.antitheft_addsim_dialog_layout);

        if (this.initActivity()) {
            this.myPositiveButton
                    .setOnClickListener(new SimEditorSaveListener(this));
            this.myNegativeButton
                    .setOnClickListener(new SimEditorCancelListener(this));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key runs the same validation as saving, so leaving with invalid input shows an
        // error instead of simply closing. Every key returns false, and the superclass is never
        // called.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.saveResults(this);
        }

        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    abstract protected void saveResults(SIMEditorBaseActivity parent);

    /**
     * Blank values are ignored and leave the field's existing text in place.
     */
    protected boolean setAlias(String alias) {
        boolean result = false;
        if (!Tools.isBlank(alias)) {
            this.myInputAlias.setText(alias);
            result = true;
        }
        return result;
    }

    /**
     * Unlike setAlias, this only checks the length, so whitespace is written as given and a null
     * argument throws.
     */
    protected boolean setIMSI(String imsi) {
        boolean result = false;
        if (imsi.length() > 0) {
            this.myInputIMSI.setText(imsi);
            result = true;
        }
        return result;
    }

    /**
     * Shows an error dialog with the given title and message.
     */
    protected void showErrorDialog(int dialogTitle, int parentContent) {

        new AlertDialog.Builder(this)
                .setTitle(dialogTitle)
                .setMessage(parentContent)

                .setNegativeButton(R.string.Button_Ok,
                        new SimEditorPositiveListener(this)).show();

    }
}
