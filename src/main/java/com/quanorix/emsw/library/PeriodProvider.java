/*
 * Contract for computing a long period from a PreferenceStore and a Context.
 */
package com.quanorix.emsw.library;

import android.content.Context;

public interface PeriodProvider {
    long getPeriod(PreferenceStore aPreferenceStore, Context context);
}
