/*
 * A variant of the new-generation screen that adds a licence note and whose download goes through
 * VersionUrlTask instead of a fixed link.
 */
package com.quanorix.emsw.library;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.quanorix.emsw.R;
import com.quanorix.emsw.library.gui.MarkupTextHelper;

public class NewGenerationWebActivity extends BaseNewGenerationActivity {
	/**
	 * The returned link ends with a language parameter that has no value.
	 */
	protected String getDownloadLink() {
		return "http://go.vendor.example/ems-1to2web?lng=";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_generation_web_layout);
		
		super.onCreate(savedInstanceState);
		
		TextView tx = (TextView) findViewById(R.id.follow_these);
		String textToBold = getString(R.string.eol_follow_these);
		tx.setText(String.format(textToBold, 3));
		
		TextView info = (TextView) findViewById(R.id.license_info);
		Drawable icon = getResources().getDrawable(R.drawable.licence_info);
		String text = getString(R.string.eol_to_activate);
		// Passes the activation text and the licence icon together to MarkupTextHelper for this
		// view.
		MarkupTextHelper.setTextWithImage(text, icon, info);
	}
	
	@Override
	protected void startDownload() {
		// Creates a new task object on each click, because an AsyncTask instance can be executed
		// only once.
		new VersionUrlTask(this).execute(new String[0]);
	}
}
