/*
 * On a long press of a SIM row, it stores that row as the adapter's selection and opens the action
 * dialog that later handlers act on.
 */
package com.quanorix.emsw.antitheft;

import android.view.View;
import android.widget.AdapterView;

class SimItemLongClickListener2 implements AdapterView.OnItemLongClickListener {

	final SIMCardCollectionActivity activity;
	
	SimItemLongClickListener2(SIMCardCollectionActivity act){
		this.activity = act;
	}
	
	public boolean onItemLongClick(AdapterView parent, View v, int position, long id) {
		activity.myListViewItemAdapter.setSelectedPosition(position);
		
		activity.showAskActionDialog();
			
		// Returning false leaves the long press unconsumed.
		return false;
	}

}
