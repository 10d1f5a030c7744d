package com.quanorix.emsw.library;

import android.content.SharedPreferences;

/**
 * The application's settings on top of SharedPreferences. Every write is committed at once.
 */
public class PreferenceStore
{
	/** The value that stands for "not set" where a long id is expected. */
	public static final long UNSET = -1;

	private final SharedPreferences myPreferences;

	public PreferenceStore(SharedPreferences preferences)
	{
		myPreferences = preferences;
	}

	public boolean getBoolean(String key, boolean defValue)
	{
		return myPreferences.getBoolean(key, defValue);
	}

	public boolean putBoolean(String key, boolean value)
	{
		return myPreferences.edit().putBoolean(key, value).commit();
	}

	public boolean setBoolean(String key, boolean value)
	{
		return putBoolean(key, value);
	}

	public int getInt(String key, int defValue)
	{
		return myPreferences.getInt(key, defValue);
	}

	public boolean putInt(String key, int value)
	{
		return myPreferences.edit().putInt(key, value).commit();
	}

	public boolean setInt(String key, int value)
	{
		return putInt(key, value);
	}

	public long getLong(String key, long defValue)
	{
		return myPreferences.getLong(key, defValue);
	}

	public boolean putLong(String key, long value)
	{
		return myPreferences.edit().putLong(key, value).commit();
	}

	/**
	 * Gives null for a key that holds nothing.
	 */
	public String getString(String key)
	{
		return myPreferences.getString(key, null);
	}

	public String getString(String key, String defValue)
	{
		return myPreferences.getString(key, defValue);
	}

	public String getStringOr(String key, String defValue)
	{
		return getString(key, defValue);
	}

	public boolean putString(String key, String value)
	{
		return myPreferences.edit().putString(key, value).commit();
	}

	public boolean setString(String key, String value)
	{
		return putString(key, value);
	}
}
