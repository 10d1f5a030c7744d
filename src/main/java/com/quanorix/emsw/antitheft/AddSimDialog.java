/*
 * Full-screen translucent dialog with two labelled inputs, one for a SIM alias and one for an
 * IMSI, and a positive and a negative button. Callers attach their own click listeners and read
 * the typed values; prefilling the alias switches it into edit mode.
 */
package com.quanorix.emsw.antitheft;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quanorix.emsw.R;

public class AddSimDialog extends Dialog {
    final Button myNegativeButton;
    final Button myPositiveButton;
    final TextView myInput1Title;
    final TextView myInput2Title;
    final EditText myInputAlias;
    final EditText myInputIMSI;

	public AddSimDialog(Context context) {
		// The translucent no-title theme lets the layout draw its own frame over the screen behind
		// it.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		// set layout
		setContentView(R.layout.antitheft_addsim_dialog_layout);

		// get components
        myInput1Title = (TextView)findViewById(R.id.textViewInput1Title);
        myInput1Title.setText(R.string.Antitheft_AddSimDialog_Alias);
        myInput2Title = (TextView)findViewById(R.id.textViewInput2Title);
        myInput2Title.setText(R.string.Antitheft_AddSimDialog_IMSI);

        myInputAlias = (EditText)findViewById(R.id.editTextInput1);
        myInputIMSI = (EditText)findViewById(R.id.editTextInput2);
        
        myPositiveButton = (Button)findViewById(R.id.buttonPositive);
        myPositiveButton.setText(R.string.Button_Add);
        myNegativeButton = (Button)findViewById(R.id.buttonNegative);
        myNegativeButton.setText(R.string.Button_Cancel);
	}
	
	/**
	 * Returns the current text of the alias field, which is empty if nothing was typed.
	 */
	public String getAlias() {
		return myInputAlias.getEditableText().toString();
	}
	
	public String getIMSI() {
		return myInputIMSI.getEditableText().toString();
	}
	
	/**
	 * Prefilling the alias also relabels the positive button from Add to Ok, which marks the
	 * dialog as editing an existing entry, so call it only for edits.
	 */
	public void setAlias(String alias) {
		myInputAlias.setText(alias);
        myPositiveButton.setText(R.string.Button_Ok);
	}
	
	public void setIMSI(String imsi) {
		myInputIMSI.setText(imsi);
	}

	/**
	 * The dialog does not dismiss itself; the listeners given here must do that.
	 */
	public void setNegativeButtonListener(View.OnClickListener listener) {
		myNegativeButton.setOnClickListener(listener);
	}

	public void setPositiveButtonListener(View.OnClickListener listener) {
		myPositiveButton.setOnClickListener(listener);
	}
}
