package com.quanorix.emsw.library;

import android.os.AsyncTask;

import com.quanorix.emsw.R;

class VersionUrlTask extends AsyncTask<String, Void, Void> {

    final NewGenerationWebActivity activity;
    String url = null;

    VersionUrlTask(NewGenerationWebActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(String... params) {
        url = VersionCheckClient.requestDownloadLink();
        return null;
    }

    @Override
    protected void onPostExecute(Void param) {

        if (url != null) {
            activity.startBrowser(url);
        } else {
            Tools.showCustomDialog(activity, activity.getResources().getString(R.string.FeedBack_Server_Error1),
                                       activity.getResources().getString(R.string.ActivationErrorOther_00));
        }
    }
}
