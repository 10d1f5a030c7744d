/*
 * Runs the ActivationAction at the tapped list position, passing WebActivationActivity to execute.
 * The cast holds because that activity only adds ActivationAction entries to its adapter.
 */
package com.quanorix.emsw.activation.web;

import android.view.View;
import android.widget.AdapterView;

import com.quanorix.emsw.activation.ActivationAction;

class ActivityItemClickListener implements AdapterView.OnItemClickListener {

	final WebActivationActivity activity;

	ActivityItemClickListener(WebActivationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View arg1, int arg2, long arg3) {
		((ActivationAction) activity.myItemAdapter.getItem(arg2)).execute(activity);
	}
}
