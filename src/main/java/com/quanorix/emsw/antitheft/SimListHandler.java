/*
 * Handler that applies SIM list updates, delivered as messages, to the trusted-SIM activity's list
 * adapter.
 */
package com.quanorix.emsw.antitheft;

import android.os.Handler;
import android.os.Message;

import com.quanorix.emsw.antitheft.commands.DeviceIdentity;

import java.util.List;

final class SimListHandler extends Handler {

    final TrustedSimActivity activity;

    SimListHandler(TrustedSimActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        int messageWhat = msg.what;
        switch (messageWhat) {
            //Nastala zmena navazanych sim kariet
            case 716543:
                // For this code, msg.obj must be a List of DeviceIdentity, because it is cast
                // unchecked. Messages with any other code are ignored.
                activity.myListViewItemAdapter.setItems((List<DeviceIdentity>) msg.obj);
                break;
        }
    }
}
