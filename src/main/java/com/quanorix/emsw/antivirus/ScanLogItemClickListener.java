/*
 * On a log row tap, records the position in iLastPos before calling ShowLog, so the activity keeps
 * the last opened position.
 */
package com.quanorix.emsw.antivirus;

import android.view.View;
import android.widget.AdapterView;

class ScanLogItemClickListener implements AdapterView.OnItemClickListener {
    final ScanLogsActivity activity;

    ScanLogItemClickListener(ScanLogsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        activity.iLastPos = position;
        activity.ShowLog(position);
    }
}
