/*
 * Shows help text with one tappable link, built from the two constants around the reseller value,
 * placed between the CheckNowText parts.
 */
package com.quanorix.emsw.activation.japan;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Window;
import android.widget.TextView;

import com.quanorix.emsw.R;

public class CheckNowActivity extends Activity {

	private final String JAPAN_WEB_LINK_PART_ONE = "http://reseller.example/cgi-bin/locator.cgi/?ResellerID=";
	private final String JAPAN_WEB_LINK_PART_TWO = "&urlid=000650";

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.checknow_layout);
        

        // %04d pads 1 to "0001", giving the same reseller value as the purchase screen.
        String resellerID = java.lang.String.format("%04d", 1);
        String url = JAPAN_WEB_LINK_PART_ONE + resellerID + JAPAN_WEB_LINK_PART_TWO; 

        
        String stringHtml = getString(R.string.ActivationTypeActivity_CheckNowText_PartOne)
        		+ " <a href=\"" + url + "\">"
        		+ getString(R.string.ActivationTypeActivity_CheckNowText_Here)
        		+ "</a> "
        		+ getString(R.string.ActivationTypeActivity_CheckNowText_PartTwo);
        
        TextView tv = (TextView) findViewById(R.id.textViewInfo);
        // Auto-link mask 0 leaves the HTML anchor as the only link. LinkMovementMethod lets taps
        // on it open the URL.
        tv.setAutoLinkMask(0);
        tv.setText(Html.fromHtml(stringHtml));
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }
    
    
}
