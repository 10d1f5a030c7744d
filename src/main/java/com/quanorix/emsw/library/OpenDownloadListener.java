package com.quanorix.emsw.library;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.quanorix.emsw.EmsApplication;

class OpenDownloadListener implements View.OnClickListener {
    final VersionCheckActivity activity;

    OpenDownloadListener(VersionCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent =  new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(activity.downlink));
        // Reset settings
        ((EmsApplication)activity.getApplicationContext().getApplicationContext()).getSettings().putString("UPDATES_VERSION", "");
        ((EmsApplication)activity.getApplicationContext().getApplicationContext()).getSettings().putString("UPDATES_DOWNLINK", "");
        activity.startActivity(intent);
        activity.finish();
    }
}
