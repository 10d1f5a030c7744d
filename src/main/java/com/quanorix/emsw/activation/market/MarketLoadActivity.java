/*
 * Screen for loading a license already bought through the market. onCreate hides the username and
 * key fields. Each onStart sets the header, button text, info text and success message, then
 * attaches MarketLoadClickListener to the activate button.
 */
package com.quanorix.emsw.activation.market;

import android.os.Bundle;

import com.quanorix.emsw.R;
import com.quanorix.emsw.activation.ActivationActivity;

public class MarketLoadActivity extends ActivationActivity {
    
    boolean bLocDbgMsg = false;
    
        /** Called when the activity is first created. */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            this.hideUsername();
            this.hideKeyPass();
        }

        /* (non-Javadoc)
         * @see android.app.Activity#onStart()
         */
        @Override
        public void onStart()
        {
            super.onStart();

            // These are set in onStart rather than onCreate, so they are applied again every time
            // the screen becomes visible.
            this.setHeader(R.string.ActivationTypeActivity_LoadMarket);
            myActivateButton.setText(R.string.ActivationButton_Load);
            myActInfo.setText(R.string.Activation_Info_Load);
            setActivityHandler(R.string.ActivationSucces_0);

        	setActivateButtonClickListener(new MarketLoadClickListener(this));
        }

}
