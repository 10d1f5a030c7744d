/*
 * Opens the detail screen for an incoming SMS entry tapped in the antispam log list, passing its
 * phone, date text and message body as string extras. Taps on entries of any other kind do
 * nothing.
 */
package com.quanorix.emsw.antispam;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class AntispamLogItemClickListener implements android.widget.AdapterView.OnItemClickListener {

    /**
     * Supplies the adapter that the tapped item is read from. The activity field below is the
     * context that builds the intent and starts the detail screen, and the constructor fills the
     * two from separate arguments.
     */
    final AntispamLogsActivity logsActivity;
    final AntispamLogsActivity activity;
    
    AntispamLogItemClickListener(AntispamLogsActivity parent, AntispamLogsActivity activity) {
        this.logsActivity = parent;
        this.activity = activity;
    }
    
    @Override
    public void onItemClick(AdapterView parent, View view, int position,
            long id) {
        // The adapter item at the tapped position must be an AntispamLogItem, or the cast throws.
        AntispamLogItem selectedItem = (AntispamLogItem)this.logsActivity.myLogItemAdapter.getItem(position);
        
        AntispamEventKind eventKind = selectedItem.getType();

        if(eventKind == AntispamEventKind.In_SMS) {

            Intent detailViewerIntent = new Intent(this.activity, AntispamLogDetailActivity.class);

            // The extras are keyed by plain strings, so the detail activity has to read these same
            // names.
            detailViewerIntent.putExtra("CONTACT_KEY", selectedItem.getPhone());
            detailViewerIntent.putExtra("DATE_KEY", selectedItem.getDateText());
            detailViewerIntent.putExtra("MSGBODY_KEY", selectedItem.getDetails());

            this.activity.startActivity(detailViewerIntent);
        }
    }
}
