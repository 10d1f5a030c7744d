/*
 * Starts the activity class supplied by ActivationActivityResolver through the owning
 * MenuItemAdapter's context, so a tap on the wizard entry opens the activation screen.
 */
package com.quanorix.emsw.main;

import android.content.Intent;
import android.view.View;

import com.quanorix.emsw.activation.core.ActivationActivityResolver;

class ActivationWizardClickListener implements View.OnClickListener {
    final MenuItemAdapter owner;

    ActivationWizardClickListener(MenuItemAdapter _owner) {
        owner = _owner;
    }

    @Override
    public void onClick(View v) {
		/* open activation */
		Intent launcherIntent = new Intent(owner.context, ActivationActivityResolver.getActivityClass());
		owner.context.startActivity(launcherIntent);
	}
}
