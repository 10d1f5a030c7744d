/*
 * Dialog that inflates the same about layout as AboutActivity and looks up only its last update
 * and version text views; onStart sets no text, so both views keep what the layout defines.
 */
package com.quanorix.emsw.main;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.quanorix.emsw.R;

public class AboutDialog extends Dialog {
	final TextView myTextViewVersionInfo;
	final TextView myTextViewLastUpdate;
	final Context myContext;

	public AboutDialog(Context context) {
		super(context);
		setContentView(R.layout.main_about_dialog);
		myContext = context;

		myTextViewLastUpdate = (TextView) findViewById(R.id.textViewLastUpdate);
		myTextViewVersionInfo = (TextView) findViewById(R.id.textViewVersions);
	}

	@Override
	public void onStart() {
		super.onStart();
	}
}
