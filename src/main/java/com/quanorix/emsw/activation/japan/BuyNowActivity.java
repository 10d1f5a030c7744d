/*
 * Shows purchase instructions built from string resources. With feature 5 active, the middle part
 * is a tappable link built from the two link constants, a zero-padded reseller value and the
 * current user name. Otherwise a fixed store address appears as plain text between the same text
 * parts.
 */
package com.quanorix.emsw.activation.japan;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Window;
import android.widget.TextView;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.R;
import com.quanorix.emsw.activation.core.ActivationState;
import com.quanorix.emsw.library.FeatureChecker;
import com.quanorix.emsw.library.PasswordManagerUninitializedException;

public class BuyNowActivity extends Activity {

  private final String JAPAN_WEB_LINK_PART_ONE = "http://reseller.example/cgi-bin/locator.cgi/?ResellerID=";
  private final String JAPAN_WEB_LINK_PART_TWO = "&urlid=000600&user=";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.buynow_layout);
    String stringHtml;

    if (FeatureChecker.isFeatureActive(5)) {

      // %04d pads 1 to "0001".
      String resellerID = java.lang.String.format("%04d", 1);
      String url = JAPAN_WEB_LINK_PART_ONE + resellerID + JAPAN_WEB_LINK_PART_TWO;
      try {
        // If there is no state object, or the password manager is uninitialized, the URL ends with
        // an empty user parameter.
        ActivationState stateObj = ((EmsApplication) getApplicationContext()).getStateObj();
        if (stateObj != null) {
          url = url + stateObj.getUserName();
        }
      } catch (PasswordManagerUninitializedException e) {
        if (LogFile.debugLogging) {
          e.printStackTrace();
        }
      }

      stringHtml = getString(R.string.ActivationTypeActivity_BuyNowText_PartOne) + " <a href=\"" + url + "\">"
          + getString(R.string.ActivationTypeActivity_BuyNowText_Here)
          + "</a> ";
      stringHtml += getString(R.string.ActivationTypeActivity_BuyNowText_PartTwo);
    } else {
      stringHtml = getString(R.string.ActivationTypeActivity_BuyNowText_PartOne) + " http://shop.example/purchase "
          + getString(R.string.ActivationTypeActivity_BuyNowText_PartTwo);
    }

    TextView tv = (TextView) findViewById(R.id.textViewInfoBuy);
    // Mask 0 turns off auto-linking, so only the HTML anchor is tappable and the store address in
    // the other branch stays plain text. LinkMovementMethod makes that anchor respond to taps.
    tv.setAutoLinkMask(0);
    tv.setText(Html.fromHtml(stringHtml));
    tv.setMovementMethod(LinkMovementMethod.getInstance());

  }
}
