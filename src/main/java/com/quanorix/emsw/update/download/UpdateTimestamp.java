/*
 * Keeps the time of the last update in the preference store under EMS_UPDATE_LAST and reports
 * whether it is more than 30 days old.
 */
package com.quanorix.emsw.update.download;

import android.content.Context;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.library.PreferenceStore;

import java.util.Date;

/*this is used to get/set timestamp*/
public class UpdateTimestamp {

    final Context context;
    final PreferenceStore settings;
    Date lastUpdate;

    public UpdateTimestamp(EmsApplication appContext) {
        this.context = appContext;
        this.settings = appContext.getSettings();

        // When no value is stored, the current time is used, so a fresh install is not expired.
        lastUpdate = new Date(settings.getLong("EMS_UPDATE_LAST", System.currentTimeMillis()));
    }

    public boolean updateTimestamp() {
        lastUpdate = new Date(System.currentTimeMillis());
        settings.putLong("EMS_UPDATE_LAST", lastUpdate.getTime());
        return true;
    }

    public void close() {
        updateTimestamp();
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public boolean isExpired() {
        // 30 days in milliseconds
        long threshold = System.currentTimeMillis() - 2592000000L;
        // The comparison is strict, so a last update exactly 30 days ago is not yet expired.
        if (lastUpdate.getTime() < threshold) {
            return true;
        }
        return false;
    }

}
