/*
 * Callback that receives a found location, or null when the search gave up.
 */
package com.quanorix.emsw.antitheft.commands;

import android.location.Location;

public abstract class LocationCallback {
	public abstract void onLocation(Location location);
}
