package com.quanorix.emsw.library;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Holds the free-space threshold (percent) that the security status compares the internal
 * storage with; it follows the security audit's disk-space setting.
 */
public class MainTools
{
	private static MainTools myInstance = null;
	private int myTreshold = 20;

	public static synchronized MainTools getInstance()
	{
		if (myInstance == null)
			myInstance = new MainTools();
		return myInstance;
	}

	/**
	 * The stored index maps to (index + 1) * 5 percent, as the disk-space audit reads it.
	 */
	public void loadTresholdFromSettings(Context context)
	{
		myTreshold = (PreferenceManager.getDefaultSharedPreferences(context)
				.getInt("SECAUDIT_DISKAPCE_TRESHOLD_INDEX", 3) + 1) * 5;
	}

	public int getTreshold()
	{
		return myTreshold;
	}
}
