package com.quanorix.emsw.library;

import android.view.View;

import com.quanorix.emsw.EmsApplication;

class IgnoreUpdateListener implements View.OnClickListener {
    final VersionCheckActivity activity;

    IgnoreUpdateListener(VersionCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
            ((EmsApplication)activity.getApplicationContext()).getSettings().putBoolean("IGNORE_UPDATES", true);
            SecurityStatusChecker securityStatusChecker = SecurityStatusChecker.getInstance((EmsApplication)activity.getApplication());
            securityStatusChecker.computeStatus();
            activity.finish();
        }
}
