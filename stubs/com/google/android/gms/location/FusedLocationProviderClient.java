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
import java.util.HashMap;
import java.util.Map;

@SuppressLint("MissingPermission")
public class FusedLocationProviderClient {
	private final LocationManager locationManager;
	// the platform listener standing for each callback, shared by all clients as the fused service's list is
	private static final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

	FusedLocationProviderClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
		// Unlike the fused provider, which blends sources, this uses only GPS for high accuracy
		// and only the network otherwise, and never passes on the fastest interval.
		String provider = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
				? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		try {
			LocationListener listener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
				}
			};
			locationManager.requestLocationUpdates(provider, request.interval, 0f, listener, looper);
			listeners.put(callback, listener);
		} catch (RuntimeException e) {
			return Tasks.forException(e);
		}
		return Tasks.forResult(null);
	}

	public Task<Void> removeLocationUpdates(LocationCallback callback) {
		LocationListener listener = listeners.remove(callback);
		if (listener != null) {
			locationManager.removeUpdates(listener);
		}
		return Tasks.forResult(null);
	}

	public Task<Location> getLastLocation() {
		Location best = null;
		try {
			for (String provider : locationManager.getProviders(true)) {
				Location location = locationManager.getLastKnownLocation(provider);
				// Keeps the newest fix by time among the enabled providers, where the library
				// returns its own fused fix.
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
