/*
 * Turns a tap on a list row into running that row's ActivationAction, handing it the activity so
 * the action can work on it.
 */
package com.quanorix.emsw.activation.market;

import android.view.View;
import android.widget.AdapterView;

import com.quanorix.emsw.activation.ActivationAction;

class MarketActivationItemListener implements AdapterView.OnItemClickListener {

    final MarketActivationActivity activity;

    MarketActivationItemListener(MarketActivationActivity activityRef) {
        activity = activityRef;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The cast throws ClassCastException if the adapter item at this position is not an
        // ActivationAction.
        final ActivationAction activityAction = ((ActivationAction)activity.myItemAdapter.getItem(position));
        activityAction.execute(activity);
    }
}
