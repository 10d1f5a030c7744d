/*
 * List row handler for QuarantineActivity: it takes the clicked row's Native.QData from the
 * activity's adapter and opens the action dialog for that position and file path.
 */
package com.quanorix.emsw.antivirus;

import android.view.View;
import android.widget.AdapterView;

import com.quanorix.emsw.library.Native;

class ItemClickListener implements AdapterView.OnItemClickListener {
	final QuarantineActivity activity;

	ItemClickListener(QuarantineActivity owner) {
		activity = owner;
	}

	/** {@inheritDoc} */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.showAskActionDialog(position, ((Native.QData) activity.myLogItemAdapter.getItem(position)).strPathFileName);
	}
}
