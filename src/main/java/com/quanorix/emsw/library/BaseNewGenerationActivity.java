/*
 * Shows a list of features of a newer product generation and lets the user ignore the prompt, be
 * reminded later, download, or open a help article. This class only looks views up and never sets
 * content, so a subclass must set its layout before calling onCreate here, and must supply
 * startDownload. Ignore and Remind write a reminder state into the application's PreferenceStore,
 * ask SecurityStatusChecker to recompute the status, and then close the screen.
 */
package com.quanorix.emsw.library;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.R;
import com.quanorix.emsw.library.gui.MarkupTextHelper;

public abstract class BaseNewGenerationActivity extends Activity implements View.OnClickListener {

	private View m_buttonDownload;
	private Button m_buttonIgnore;
	private Button m_buttonRemind;
	private PreferenceStore m_settings = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_settings = ((EmsApplication)getApplicationContext().getApplicationContext()).getSettings();
		
		// Each container id points to an included row that has its own feature_name TextView, so
		// the same child id is looked up inside six different parents.
		initializeItem(R.id.tablet, R.string.eol_tablet);
		initializeItem(R.id.antivirus, R.string.eol_improved_antivirus);
		initializeItem(R.id.sms, R.string.eol_improved_antispam);
		initializeItem(R.id.anti, R.string.eol_antiphishing);
		initializeItem(R.id.remote, R.string.eol_remote_siren);
		initializeItem(R.id.apps, R.string.eol_apps_audit);
		
		TextView kbLink = (TextView) findViewById(R.id.kb_link);
		MarkupTextHelper.setSpannedText(getString(R.string.eol_for_more), kbLink, getResources().getColor(R.color.hyperlink_text_color));
		kbLink.setOnClickListener(this);

		m_buttonIgnore = (Button) findViewById(R.id.buttonIgnore);
		m_buttonIgnore.setOnClickListener(this);

		m_buttonRemind = (Button) findViewById(R.id.buttonRemind);
		m_buttonRemind.setOnClickListener(this);

		m_buttonDownload = findViewById(R.id.buttonDownload);
		m_buttonDownload.setOnClickListener(this);
	}
	
	private void initializeItem(int container, int textId) {
		((TextView) findViewById(container).findViewById(R.id.feature_name)).setText(getString(textId));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.buttonIgnore:
				// never show EOL alerts again
				m_settings.putInt("SETTINGS_KEY_NEXT_GEN_INFO_REMINDER", 4);
				// computeStatus runs after the preference write, so any recomputation that reads
				// the reminder state sees the new value.
				SecurityStatusChecker.getInstance((EmsApplication) getApplication()).computeStatus();
				finish();
				break;
			case R.id.buttonRemind:
				// show EOL alerts again later
				m_settings.putInt("SETTINGS_KEY_NEXT_GEN_INFO_REMINDER", 1);
				// Stores the moment of postponement, in epoch milliseconds, alongside state 1.
				m_settings.putLong("SETTINGS_KEY_NEXT_GEN_INFO_REMINDER_TIME", System.currentTimeMillis());
				SecurityStatusChecker.getInstance((EmsApplication) getApplication()).computeStatus();
				finish();
				break;
			case R.id.buttonDownload:
				startDownload();
				break;
			case R.id.kb_link:
				startBrowser("http://go.vendor.example/knowledgebase?lng=1033&KBID=EMS_UNINSTALL");
				break;
		}
	}

	protected abstract void startDownload();
	
	protected void startBrowser(String url) {
		Intent downloadIntent = new Intent(Intent.ACTION_VIEW);
		// FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task; if no app handles the URI,
		// startActivity throws ActivityNotFoundException.
		downloadIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		downloadIntent.setData(Uri.parse(url));
		startActivity(downloadIntent);
	}
}
