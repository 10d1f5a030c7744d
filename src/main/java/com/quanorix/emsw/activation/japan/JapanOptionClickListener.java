/*
 * Runs the ActivationAction at the tapped list position, passing the activity. The cast expects
 * every item in the activity's adapter to be an ActivationAction.
 */
package com.quanorix.emsw.activation.japan;

import android.view.View;
import android.widget.AdapterView;

import com.quanorix.emsw.activation.ActivationAction;

class JapanOptionClickListener implements AdapterView.OnItemClickListener {
	final JapanActivationActivity activity;

	JapanOptionClickListener(JapanActivationActivity activity) {
		this.activity = activity;
	}


	public void onItemClick(AdapterView parent, View v, int position, long id) {

		ActivationAction targetActivity = (ActivationAction) activity.myItemAdapter.getItem(position);
			targetActivity.execute(activity);

	}
}
