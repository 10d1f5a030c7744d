/*
 * Shows a screen without a title bar, using the buy information layout, and makes links in its
 * info text clickable through LinkMovementMethod.
 */
package com.quanorix.emsw.activation.web;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Window;
import android.widget.TextView;

import com.quanorix.emsw.R;

public class BuyNowActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.buynow_layout);
		((TextView)this.findViewById(R.id.textViewInfoBuy)).setMovementMethod(LinkMovementMethod.getInstance()); 
	}
}
