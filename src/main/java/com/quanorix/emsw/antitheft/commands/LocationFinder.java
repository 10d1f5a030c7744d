/*
 * Runs a location search against the GPS and network providers and hands the result to a
 * LocationCallback. start records the callback, registers a listener for each enabled provider and
 * arms a Timer. The Timer's LocationTimeoutTask falls back to last-known positions, while onFix
 * takes a live fix and tears down the timer and both listeners. The callback, provider flags,
 * listeners and timer are package fields that LocationTimeoutTask reads directly.
 */
package com.quanorix.emsw.antitheft.commands;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;

import java.util.Timer;

public class LocationFinder {
	LocationCallback callback;
	
	/**
	 * Passed to the first timeout task: with 3, checks run at about 20 s, 40 s and 60 s, and the
	 * third empty check reports null.
	 */
	private final byte retries = 3;
	private final int  intervalMs = 20000;
	
	Timer timer;
	
	LocationManager locationManager;
	boolean gpsEnabled = false;
	boolean networkEnabled = false;
	LocationListener gpsListener = new GpsListener(this); 
	LocationListener networkListener = new NetworkListener(this);
	
	public LocationFinder() {
		
	}
	
	/**
	 * Returns null for a null location, which LocationSmsCallback replaces with the
	 * unknown-location text; otherwise it fills the latitude and longitude into both placeholder
	 * pairs.
	 */
	public static String buildMapsUrl(Location location) {
		if (location != null) {
			return "http://maps.google.com/maps?q=[LATITUDE],[LONGITUDE]&ll=[LATITUDE1],[LONGITUDE1]&z=17"
				.replace("[LATITUDE]", String.valueOf(location.getLatitude()))
				.replace("[LATITUDE1]", String.valueOf(location.getLatitude()))
			 	.replace("[LONGITUDE]", String.valueOf(location.getLongitude()))
			 	.replace("[LONGITUDE1]", String.valueOf(location.getLongitude()));
		}
		else {
			return null;
		}
	}
	
	/**
	 * The first fix a listener gets ends the search: the timeout is cancelled, both listeners are
	 * removed and the fix goes to the callback.
	 */
	synchronized void onFix(Location location) {
		if (timer != null) {
			timer.cancel();
		}
		locationManager.removeUpdates(gpsListener);
		locationManager.removeUpdates(networkListener);
		callback.onLocation(location);
	}

	public boolean start(Context context, LocationCallback callback) {
		this.callback = callback;
		
		if (locationManager == null) {
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}
			
    	// If this check throws, the flag keeps its value from an earlier start, which is false on
    	// the first call.
    	try {
    		gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);    		
    	}
    	catch (Exception e)
		{
			LogHelper.getInstance().logEvent(4, 
					LogConstants.levelErrorFlag, LogConstants.flagPassword, 
					"AdvancedPhoneLocator.getLocation()gps.catch+=" + e.getMessage() );
			LogHelper.getInstance().logEvent(4, 
					LogConstants.levelErrorFlag, LogConstants.flagPassword, 
					"AdvancedPhoneLocator.getLocation()gps.printStackTrace+=" + LogHelper.FormatStackTrace(e.getStackTrace()) );
		}	    		
    	
		try
		{
			networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);		
		}
		catch (Exception e) 
		{
			LogHelper.getInstance().logEvent(4, 
					LogConstants.levelErrorFlag, LogConstants.flagPassword, 
					"AdvancedPhoneLocator.getLocation()network.catch+=" + e.getMessage() );
			LogHelper.getInstance().logEvent(4, 
					LogConstants.levelErrorFlag, LogConstants.flagPassword, 
					"AdvancedPhoneLocator.getLocation()network.printStackTrace+=" + LogHelper.FormatStackTrace(e.getStackTrace()) );
		}
		if (!gpsEnabled && !networkEnabled) {
			// No location providers enabled - location cannot be obtained
			return false;
		}
		if (gpsEnabled) {
			// GPS updates are requested at most every 6666 ms and only after 10 m of movement;
			// network updates below use no minimum interval but a 30 m distance.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
    				6666, 
    				10.0F, 
    				gpsListener);
		}
		if (networkEnabled) {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 
					0, 
					30.0F, 
					networkListener);		
    	}		
		LocationTimeoutTask task = new LocationTimeoutTask(this, retries);
		// The timer is replaced under the monitor onFix uses, and any earlier search's timer is
		// cancelled so its scheduled timeout task is discarded.
		synchronized (this) {
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
		}
		timer.schedule(task, intervalMs);
		return true;
	}
}
