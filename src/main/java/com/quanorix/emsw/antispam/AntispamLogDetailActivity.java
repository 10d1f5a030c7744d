/*
 * Shows one antispam log entry on a screen with no title bar. The contact, date and message body
 * arrive as the string extras CONTACT_KEY, DATE_KEY and MSGBODY_KEY and are copied into three text
 * views. Any exception during setup, such as a missing view, is caught and only written to the
 * Android log.
 */
package com.quanorix.emsw.antispam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import com.quanorix.emsw.R;

/**
 * 
 * Activity for displaying the log detail screen. 
 * The details are passed in the intent extras
 */
public class AntispamLogDetailActivity extends Activity 
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// super.onCreate sits inside the try, so even a failure there ends in the catch.
		try
		{			
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.antispam_logdetail_layout);
			TextView titleTextView = (TextView)findViewById(R.id.textViewLogDetailTitle);
			TextView dateTextView = (TextView)findViewById(R.id.textViewLogDetailDate);
			TextView msgTextView = (TextView)findViewById(R.id.textViewLogDetailMsg);
			
			Intent intent = getIntent();
			titleTextView.setText(intent.getStringExtra("CONTACT_KEY"));	
			dateTextView.setText(intent.getStringExtra("DATE_KEY"));			
			
			msgTextView.setText(intent.getStringExtra("MSGBODY_KEY"));			
		}
		catch( Exception ex )
		{
			Log.e("Ems", "-AntispamLogDetailActivity onCreate catch");
		}
	}
}
