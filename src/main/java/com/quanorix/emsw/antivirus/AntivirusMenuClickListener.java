/*
 * Maps a tapped row of the antivirus menu list to one AntivirusActivity show method by its
 * position, so the order of the cases must match the order of the rows in the menu list.
 */
package com.quanorix.emsw.antivirus;

import android.view.View;
import android.widget.AdapterView;

class AntivirusMenuClickListener implements AdapterView.OnItemClickListener {
    final AntivirusActivity activity;

    AntivirusMenuClickListener(AntivirusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        switch (position) {
            case 0: {
                activity.showOdScanActivity();
                break;
            }
            case 1: {
                activity.showScanFolderActivity();
                break;
            }
            case 2: {
                activity.showScanLogsActivity();
                break;
            }
            case 3: {
                activity.showQuarantineActivity();
                break;
            }
            case 4: {
                activity.showSettingsActivity();
                break;
            }
            case 5: {
            	activity.showHelp();
                break;
            }
            // Any position past 5 falls through here and does nothing.
            default: {
                break;
            }
        }
    }
}
