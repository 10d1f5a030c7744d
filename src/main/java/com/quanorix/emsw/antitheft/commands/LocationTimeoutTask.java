/*
 * Timeout step of a LocationFinder search, run on the finder's Timer. It reports the freshest
 * last-known position of an enabled provider, or reschedules itself with one fewer restart, or
 * reports null when restarts run out.
 */
package com.quanorix.emsw.antitheft.commands;

import android.location.Location;
import android.location.LocationManager;

import java.util.TimerTask;

class LocationTimeoutTask extends TimerTask {
	final LocationFinder finder;
	byte restarts;
	
	public LocationTimeoutTask(LocationFinder finder, byte restarts) {
		this.finder = finder;
		this.restarts = restarts;
	}

	private void removeListeners() {
		if (finder.gpsListener != null) {
			finder.gpsListener.onLocationChanged((Location) null);
			finder.locationManager.removeUpdates(finder.gpsListener);
		}
		if (finder.networkListener != null) {
			finder.networkListener.onLocationChanged((Location) null);
			finder.locationManager.removeUpdates(finder.networkListener);
		}
	}
	
	@Override
	public void run() {
		// Decrementing first means a task built with 1 reports null on this run instead of
		// rescheduling.
		restarts--;
		Location lastNetLocation = null;
		Location lastGPSPosition = null;
		
		if (finder.gpsEnabled) {
			lastGPSPosition = finder.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		if (finder.networkEnabled) {
			lastNetLocation = finder.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (lastGPSPosition != null && lastNetLocation != null) {
			// The newer fix wins by timestamp, and on equal times the network fix is used: GPS at
			// 1000 ms and network at 1000 ms gives the network one.
			if (lastGPSPosition.getTime() > lastNetLocation.getTime()) {
				//Use gps position
				finder.callback.onLocation(lastGPSPosition);
			} else {
				finder.callback.onLocation(lastNetLocation);
			}
			removeListeners();
		}
		else if (lastGPSPosition != null) {
			finder.callback.onLocation(lastGPSPosition);
			removeListeners();
		}
		else if (lastNetLocation != null) {
			finder.callback.onLocation(lastNetLocation);
			removeListeners();
		} else if (restarts > 0) {		
			LocationTimeoutTask task = new LocationTimeoutTask(finder, restarts);
			// The reschedule uses a fixed 20 s delay rather than the finder's intervalMs, on the
			// same Timer.
			finder.timer.schedule(task, 20 * 1000);
		}
		else {
			finder.callback.onLocation(null);
			removeListeners();
		}
	}
}
