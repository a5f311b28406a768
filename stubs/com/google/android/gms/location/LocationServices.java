// Stand-in for play-services-location's com.google.android.gms.location.LocationServices (Google Play
// services can't run here): hands out a FusedLocationProviderClient backed by the platform LocationManager.
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {
	public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
		return new FusedLocationProviderClient(activity);
	}
}
