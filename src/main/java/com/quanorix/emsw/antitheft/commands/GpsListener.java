package com.quanorix.emsw.antitheft.commands;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Reports the first fix through the finder's callback and ends the search. The null
 * LocationTimeoutTask passes before removing the listener is ignored.
 */
class GpsListener implements LocationListener {
	final LocationFinder finder;

	GpsListener(LocationFinder finder) {
		this.finder = finder;
	}

	public void onLocationChanged(Location location) {
		if (location != null) {
			finder.onFix(location);
		}
	}

	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
