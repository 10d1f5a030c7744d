package com.quanorix.emsw.update.download;

import com.quanorix.emsw.library.PreferenceStore;

import java.io.BufferedInputStream;

/*just wrapper for version checker*/
public class VersionCheckParams {
    public BufferedInputStream stream;
    public PreferenceStore settings;

    /**
     * @param stream Stream to database update file
     * @param settings Preference store
     */
    public static VersionCheckParams create(BufferedInputStream stream, PreferenceStore settings) {
        VersionCheckParams params = new VersionCheckParams();
        params.stream = stream;
        params.settings = settings;
        return params;
    }
}
