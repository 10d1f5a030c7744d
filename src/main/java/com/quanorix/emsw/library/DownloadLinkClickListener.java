package com.quanorix.emsw.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.LogFile;

class DownloadLinkClickListener implements View.OnClickListener {
    final AlertDialog dialog;
    final VersionChecker owner;
    final Activity activity;

    DownloadLinkClickListener(VersionChecker owner, AlertDialog dialog, Activity activity) {
        this.owner = owner;
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (dialog.isShowing()) {
            dialog.dismiss();
            try {
                if(!Tools.isBlank(owner.downloadLink)) {
                    ((EmsApplication)activity.getApplicationContext()).getSettings().putString("UPDATES_VERSION", "");
                    ((EmsApplication)activity.getApplicationContext()).getSettings().putString("UPDATES_DOWNLINK", "");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(owner.downloadLink));
                    activity.startActivity(intent);
                }
            } catch (Exception e)
            {
                if (LogFile.debugLogging)
                {
                    Log.d(owner.logTag, "Problem with loading web page.");
                    Log.d(owner.logTag, String.valueOf(e.getMessage()));
                }
            }
        }
    }
}
