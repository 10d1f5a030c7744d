/*
 * Long-press handler for the trusted SIM list: it marks the pressed row as selected in the
 * adapter, then opens the activity's action dialog.
 */
package com.quanorix.emsw.antitheft;

import android.view.View;
import android.widget.AdapterView;

class SimItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final TrustedSimActivity activity;

    SimItemLongClickListener(TrustedSimActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        activity.myListViewItemAdapter.setSelectedPosition(position);
        activity.showAskActionDialog();
        // Returning false tells the framework the long click was not consumed.
        return false;
    }
}
