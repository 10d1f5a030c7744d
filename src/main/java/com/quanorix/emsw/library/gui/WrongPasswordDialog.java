/*
 * Message dialog with a blurred background and a single OK button whose dismiss listener is
 * attached in onStart. The titled constructor first runs the message constructor, then sets the
 * title from a string resource. show() makes the window the screen width less 40 px.
 */
package com.quanorix.emsw.library.gui;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quanorix.emsw.R;

public class WrongPasswordDialog extends Dialog {
	
	final Button myOkButton;
	final TextView myTextView;
	
	public WrongPasswordDialog(Context context, int title, String message) {
		this(context,message);		
		TextView dialogTitle = (TextView) this.findViewById(R.id.textViewDialogTitle);
		dialogTitle.setText(title);
	}
	
	public WrongPasswordDialog(Context context, String message) {
		
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.setContentView(R.layout.wrong_password_layout);
		this.getWindow().addFlags( WindowManager.LayoutParams.FLAG_BLUR_BEHIND );		
		myOkButton = (Button) this.findViewById(R.id.okButton);
		myTextView = (TextView) this.findViewById(R.id.textViewMessage);
		// An empty message leaves the text defined in the layout in place.
		if(message.length()>0)
			myTextView.setText(message);
	}
		
	@Override
	public void onStart()
	{
		myOkButton.setOnClickListener(new WrongPasswordDismissListener(this));
	}
	
	@Override
	public void show()  
	{
		super.show();
		android.view.Display display = getWindow().getWindowManager().getDefaultDisplay();
	    getWindow().setLayout(display.getWidth() - 40,WindowManager.LayoutParams.WRAP_CONTENT);
	}
}
