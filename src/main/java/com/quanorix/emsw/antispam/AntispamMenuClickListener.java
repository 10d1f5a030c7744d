/*
 * Turns a tap on one of four menu rows into navigation on the owning activity: rows 0 to 3 open
 * the rules list, settings, logs and help.
 */
package com.quanorix.emsw.antispam;

import android.view.View;
import android.widget.AdapterView;

class AntispamMenuClickListener implements AdapterView.OnItemClickListener {
    final AntispamActivity activity;

    AntispamMenuClickListener(AntispamActivity activity){
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id){
        // Any other position matches no case, so the tap is ignored.
        switch(position){
            case 0:
                activity.showRuleslistActivity();
                break;
    
            case 1:
                activity.showSettingsActivity();
                break;
    
            case 2:
                activity.showLogsActivity();
                break;
    
            case 3:
                activity.showHelp();
                break;
        }
    }
}
