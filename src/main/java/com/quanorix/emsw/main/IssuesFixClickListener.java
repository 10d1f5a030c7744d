/*
 * Opens IssuesFixActivity when the bound view is clicked, launching it through the context held by
 * the owning MenuItemAdapter.
 */
package com.quanorix.emsw.main;

import android.content.Intent;
import android.view.View;

class IssuesFixClickListener implements View.OnClickListener {
    final MenuItemAdapter owner;

    IssuesFixClickListener(MenuItemAdapter _owner) {
        owner = _owner;
    }

    @Override
    public void onClick(View v) {
		/* On Issues fix clicked */
		Intent launcherIntent = new Intent(owner.context, IssuesFixActivity.class);
		owner.context.startActivity(launcherIntent);
	}
}
