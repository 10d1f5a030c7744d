package com.quanorix.emsw.antitheft.commands;

/**
 * Reports the first network fix through the finder's callback, as GpsListener does for GPS.
 */
class NetworkListener extends GpsListener {
	NetworkListener(LocationFinder finder) {
		super(finder);
	}
}
