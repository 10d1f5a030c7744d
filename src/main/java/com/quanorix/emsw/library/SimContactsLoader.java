package com.quanorix.emsw.library;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.TelephonyManager;

/**
 * Asynchronous service for loading sim card contacts.
 */
public class SimContactsLoader implements Runnable {
    public static String simAdnUri = "content://icc/adn";

    private final Context context;
    private volatile Cursor cursor;
    private final TelephonyManager telephonyManager;
    private final Uri adnUri;
    private Thread loaderThread;

    public SimContactsLoader(final Context context) {
        this.context = context;
        this.adnUri = Uri.parse(simAdnUri);
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.cursor = null;
    }

    /**
     * Starts asynchronous loading of sim cursor.
     */
    public void start() {
        if (this.loaderThread == null) {
            this.loaderThread = new Thread(this, "SimCursorGetter");
            this.loaderThread.start();
        }
    }

    /**
     * Checks if the sim cursor is available.
     * 
     * @return true - if the cursor was loaded, false - otherwise.
     */
    public boolean isLoaded() {
        return this.cursor != null;
    }

    /**
     * Gets sim contact cursor. Queries it again if it was closed.
     * 
     * @return the sim contact cursor
     */
    public Cursor getCursor() {
        if (cursor.isClosed()) {
            cursor = context.getContentResolver().query(adnUri, null, null, null, null);
        }
        return this.cursor;
    }

    @Override
    public void run() {
        try {

            if (this.telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
                while (this.telephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY) {
                    Thread.sleep(10000L);
                }
                this.cursor = context.getContentResolver().query(adnUri, null, null, null, null);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
