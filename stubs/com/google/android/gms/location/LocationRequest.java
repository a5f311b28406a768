// Stand-in for play-services-location's com.google.android.gms.location.LocationRequest: the priority and
// intervals FusedLocationProviderClient passes on to the platform LocationManager.
package com.google.android.gms.location;

public class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;
	int priority = 102;
	long interval = 3600000;
	long fastestInterval = 600000;

	/**
	 * Unlike the library, these setters accept any priority and negative intervals without
	 * throwing.
	 */
	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	public LocationRequest setInterval(long millis) {
		interval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		fastestInterval = millis;
		return this;
	}
}
