/*
 * Runs on the thread whose Looper it was created with. It closes the activity's progress dialog
 * when SimReadTask reports that the SIM has been read, and it ignores every other message code.
 */
package com.quanorix.emsw.antitheft;

import android.os.Handler;
import android.os.Message;

class SimReadHandler extends Handler{
	
	final SIMCardCollectionActivity activity;
	
	SimReadHandler(SIMCardCollectionActivity act){
		this.activity = act;
	}

    public void handleMessage(Message msg) {
            switch(msg.what){
            case SIMCardCollectionActivity.SIM_HAVE_BEEN_READED:
            	if (activity.progressDlg != null){
            		activity.progressDlg.dismiss();
            	}
            break;
            }
    }	
}
