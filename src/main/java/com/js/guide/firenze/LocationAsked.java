package com.js.guide.firenze;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Headless activity: it registers for location updates, reads the last known fix and closes itself
 * within onCreate. All results land in JsGuideV.currentLatitude and currentLongitude.
 */
public class LocationAsked extends Activity {

    // Interval between location updates, in milliseconds
    private long updateInterval = 10000;

    // Fastest interval between location updates, in milliseconds
    private long fastestInterval = 2000;

    // The callback of the latest request. Each start removes the one before, so one request
    // stays registered however often the screen is started.
    private static LocationCallback activeCallback;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("JS", "LocationAsked init");

        LocationCallback locationCallback = new LocationCallback() {
            @Override

            public void onLocationResult(LocationResult locationResult) {

                if (locationResult == null) {
                    return;
                }
                // A result may carry several batched fixes in order; each overwrites the shared
                // coordinates, so only the last one remains.
                for (Location location : locationResult.getLocations()) {
                    JsGuideV.currentLatitude = location.getLatitude();
                    JsGuideV.currentLongitude = location.getLongitude();
                }
            }
        };
        // Create a location client object
        FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(this);

        int fineLocationCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocationCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The activity closes early only when both fine and coarse are denied; either one alone
        // is enough to request updates.
        if (fineLocationCheck != PackageManager.PERMISSION_GRANTED && coarseLocationCheck != PackageManager.PERMISSION_GRANTED) {
            finish();
            return;
        } else {
            JsGuideV.startCount = 1;

            // Set the parameters for the location request

            LocationRequest locationRequest = new LocationRequest();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(updateInterval);
            locationRequest.setFastestInterval(fastestInterval);


            // Start the updates
            if (activeCallback != null) client.removeLocationUpdates(activeCallback);
            activeCallback = locationCallback;
            client.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());

        }

        /********************** Actions en demandant à avoir la localisation  ********************/
        int fineLocationRecheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocationRecheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);

        // Unlike the check above, reading the last known location needs both permissions granted.
        if (fineLocationRecheck == PackageManager.PERMISSION_GRANTED && coarseLocationRecheck == PackageManager.PERMISSION_GRANTED) {

            // Get a reference to the location client
            FusedLocationProviderClient client2 = LocationServices.getFusedLocationProviderClient(this);

            // Get the last known location
            client2.getLastLocation()
                    .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // Logic to handle location object
                            if (location != null) {
                                // A null last location leaves the coordinates unchanged.
                                JsGuideV.currentLatitude = location.getLatitude();
                                JsGuideV.currentLongitude = location.getLongitude();
                            }

                         }
                    });
        }

        // Every path that gets this far closes the screen; it never stays open, and results arrive
        // only through the callbacks registered above.
        finish();
        return;
    }


    @Override
    public void onDestroy(){
        super.onDestroy();
        Log.d("JS", "LocationAsked Destroy ");
    }
    protected void onPause(){
        super.onPause();
        Log.d("JS", "LocationAsked Pause ");
    }
    protected void onResume(){
        super.onResume();
        Log.d("JS", "LocationAsked Resume ");
    }
    public void onStop(){
        super.onStop();
        Log.d("JS", "LocationAsked stop");
    }

}
