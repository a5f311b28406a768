// Stand-in for play-services-location's com.google.android.gms.location.LocationCallback: receives the fixes
// FusedLocationProviderClient gets from the platform LocationManager.
package com.google.android.gms.location;

public abstract class LocationCallback {
	public void onLocationResult(LocationResult result) {
	}
}
