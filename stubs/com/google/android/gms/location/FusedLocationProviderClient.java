// Stand-in for play-services-location's com.google.android.gms.location.FusedLocationProviderClient (Google
// Play services can't run here): updates and the last fix come from the platform LocationManager (GPS for
// high accuracy, else network), answered through gms Tasks.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;

@SuppressLint("MissingPermission")
public class FusedLocationProviderClient {
	private final LocationManager locationManager;

	FusedLocationProviderClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
		String provider = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
				? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		try {
			locationManager.requestLocationUpdates(provider, request.interval, 0f, new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
				}
			}, looper);
		} catch (RuntimeException e) {
			return Tasks.forException(e);
		}
		return Tasks.forResult(null);
	}

	public Task<Location> getLastLocation() {
		Location best = null;
		try {
			for (String provider : locationManager.getProviders(true)) {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		} catch (RuntimeException e) {
			return Tasks.forException(e);
		}
		return Tasks.forResult(best);
	}
}
