/*
 * Intercepts a dial request and, when the number is a USSD code, asks the user to confirm before
 * passing it on to a dialer. onCreate builds the Yes/No screen and then feeds the launch intent
 * through onNewIntent, which stores the raw number and the matching dialer activities in fields
 * that onClick reuses later. A number that is not USSD is forwarded at once and nothing is shown,
 * and on devices without telephony or without any dialer the screen simply closes.
 */
package com.quanorix.emsw.library;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quanorix.emsw.R;

import java.lang.reflect.Array;
import java.net.URLDecoder;
import java.util.List;

public class DialChecker extends Activity implements View.OnClickListener
{
	private TextView m_textThreatFound;
	private Button m_YesButton;
	private Button m_NoButton;
	private String m_originalNumber;
	private List m_list = null;
	
	/**
	 * Returns the part after the first colon, e.g. tel:*#06# splits into tel and *#06# and yields
	 * *#06#; with no colon the whole input comes back, and text after a second colon is dropped.
	 */
	protected String RemoveTel(String ussd){
		final String delimiter = ":"; 
		String result = "";
		String [] DialNumberAndDelimiter = ussd.split(delimiter);
		int istringLength = Array.getLength(DialNumberAndDelimiter);
		
		//  For expected format: tel:** number ** # is on position 1 where tel: on position 0
		if (1 < istringLength) {
			result = DialNumberAndDelimiter[1];
		}
			else {
			result = ussd;
		}
		
		return result;
	}
	
	protected boolean isUssd(String strData) {
		// A USSD code starts with '*' or '#' and ends with '*' or '#'
		
		boolean result = false;
		
		// regionMatches returns false rather than throwing when the range falls outside the
		// string, so an empty string is not a USSD code, while a lone * counts because it both
		// starts and ends with *.
		if (   (   strData.regionMatches(0, "*", 0, 1) 
			    || strData.regionMatches(0, "#", 0, 1)  )
			    && (   strData.regionMatches(strData.length()-1, "*", 0, 1) 
			    	|| strData.regionMatches(strData.length()-1, "#", 0, 1)    )) {
			result = true;
		}
		
		return result;
	}
	
	@Override
	public void onClick(View v) {
		
		if (R.id.ButtonAntivirusThreatDone == v.getId()) {
			sendDialIntent(m_originalNumber, m_list);
		}
		
		// Both buttons close the screen, but only Yes dials.
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dial_checker);
		
		m_textThreatFound = (TextView) this.findViewById(R.id.textThreatFound);
			
		m_YesButton = (Button) this.findViewById(R.id.ButtonAntivirusThreatDone);
		m_YesButton.setOnClickListener(this);
		m_YesButton.setText(R.string.Button_Yes);
		
		m_NoButton = (Button) this.findViewById(R.id.ButtonAntivirusThreatCancel);
		m_NoButton.setOnClickListener(this);
		m_NoButton.setText(R.string.Button_No);
		
		onNewIntent(this.getIntent());
	}
	
	@Override
	public void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		
		String result = "";
		
		m_originalNumber = intent.getDataString();
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
			finish();
			return;
		}

		Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(m_originalNumber));
		m_list = getPackageManager().queryIntentActivities(dialIntent, PackageManager.MATCH_DEFAULT_ONLY);
		if ((m_list == null) || (m_list.isEmpty()) ) {
			finish();
			return;
		}

		// Decoding first turns escapes such as %23 back into # before the prefix and USSD checks
		// run.
		result = URLDecoder.decode(m_originalNumber);
		result = RemoveTel(result);
		if (true != isUssd(result)) {
			sendDialIntent(m_originalNumber, m_list);
			finish();
			return;
		}
		// htmlEncode escapes the code before it is placed between the two resource strings and
		// parsed by Html.fromHtml.
		result = getResources().getString(R.string.USSD_Threat_Text_1_1) + TextUtils.htmlEncode(result) + getResources().getString(R.string.USSD_Threat_Text_1_2);
		m_textThreatFound.setText(Html.fromHtml(result));
	}
	
	protected void sendDialIntent(String number, List list) {
		Intent dialIntent = new Intent(Intent.ACTION_DIAL);
		dialIntent.setData(Uri.parse(number));
		if (null != list) {
			// With exactly one matching dialer the intent is pinned to that activity by class
			// name; with several, the system resolves it normally.
			if (1 == list.size()) {
				dialIntent.setClassName(((ResolveInfo) list.get(0)).activityInfo.packageName, ((ResolveInfo) list.get(0)).activityInfo.name);		
			}
		}
		startActivity(dialIntent);
	}
}
