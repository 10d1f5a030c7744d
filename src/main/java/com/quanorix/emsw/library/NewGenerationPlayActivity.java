/*
 * A variant of the new-generation screen whose download button opens an app store listing.
 */
package com.quanorix.emsw.library;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.quanorix.emsw.R;

public class NewGenerationPlayActivity extends BaseNewGenerationActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before content is set, and the layout must exist
		// before super.onCreate, which looks up its views.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_generation_play_layout);
		
		super.onCreate(savedInstanceState);
		
		TextView tx = (TextView) findViewById(R.id.follow_these);
		String textToBold = getString(R.string.eol_follow_these);
		tx.setText(String.format(textToBold, 2));
	}
	
	@Override
	protected void startDownload() {
		startBrowser("market://details?id=com.vendor.emsw2.gp&referrer=utm_source%3Dapplication%26utm_medium%3Dreferral%26utm_campaign%3Dv1-application");
	}

}
