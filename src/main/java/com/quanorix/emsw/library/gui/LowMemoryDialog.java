/*
 * A translucent dialog with a blurred background that reuses the wrong-password layout to show a
 * title and a message given as string resource ids. Its OK button gets a LowMemoryDismissListener
 * in onStart. show widens the window to the display width less 40 pixels. The Context constructor
 * sets no texts, leaving those of the layout.
 */
package com.quanorix.emsw.library.gui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quanorix.emsw.R;

/**
 * Information dialog that gets triggered when the storage space is low.
 * Very similar to WrongPasswordDialog, consider reuse
 *
 */
public class LowMemoryDialog extends Dialog {
	final Button myOkButton;
	final Activity myActivity;

	/**
	 * title and text are resource ids, passed to TextView.setText(int) rather than used as literal
	 * strings.
	 */
	public LowMemoryDialog(Activity activity, int title, int text) {
		super(activity, android.R.style.Theme_Translucent_NoTitleBar);
		this.myActivity = activity;
		setContentView(R.layout.wrong_password_layout);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		myOkButton = (Button) findViewById(R.id.okButton);
		((TextView) findViewById(R.id.textViewDialogTitle)).setText(title);
		((TextView) findViewById(R.id.textViewMessage)).setText(text);
	}

	public LowMemoryDialog(Context ctx) {
		super(ctx, android.R.style.Theme_Translucent_NoTitleBar);
		setContentView(R.layout.wrong_password_layout);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		myActivity = null;
		myOkButton = (Button) findViewById(R.id.okButton);

	}

	@Override
	public void onStart() {
		// Runs on every start; setting the listener again replaces the previous one.
		this.myOkButton.setOnClickListener(new LowMemoryDismissListener(this));
	}

	@Override
	public void show() {
		super.show();

		// For example, a 480-pixel-wide display gives a 440-pixel-wide dialog, while the height
		// wraps the content.
		getWindow().setLayout(getWindow().getWindowManager().getDefaultDisplay().getWidth() - 40,
				WindowManager.LayoutParams.WRAP_CONTENT);
	}
}
