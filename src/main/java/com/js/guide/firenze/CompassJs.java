/*
 * Registers for accelerometer and magnetometer events and keeps a smoothed vector for each. Every
 * event of either kind recomputes the orientation from both vectors and writes a
 * declination-corrected heading to the shared JsGuideV field. The declination comes from a
 * geomagnetic model built once in onCreate from the position then held in JsGuideV. The listeners
 * are removed from inside an event once JsGuideV.isDestroying is 1.
 */
package com.js.guide.firenze;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.util.Log;

/**
 * Started service that turns accelerometer and magnetometer readings into a heading in degrees,
 * published in JsGuideV.compassBearing. Binding is unsupported: onBind returns null.
 */
public class CompassJs extends Service implements SensorEventListener {

    private final IBinder binder = null;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;

    /**
     * Start at zero until their sensor first reports. Each is passed back to Smoother as the
     * previous state on the next reading.
     */
    private float[] gravity = new float[3];
    private float[] geomagnetic = new float[3];
    public float rotationMatrix[] = new float[9];
    private float orientation[] = new float[3];
    private float[] filteredValues = new float[3];

    private double azimuth = 0;
    private GeomagneticField geomagneticField;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("JS", "CompassJs__"+"bearing create");
        sensorManager = (SensorManager) getSystemService(Service.SENSOR_SERVICE);
        // Built once with the position at service creation and altitude 0, so later moves do not
        // change the declination.
        geomagneticField = new GeomagneticField((float) JsGuideV.currentLatitude,
                (float) JsGuideV.currentLongitude, 0, System.currentTimeMillis());

        PackageManager pm = getPackageManager();
        boolean hasGps = pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
        boolean hasCompass = pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);

        accelerometer = sensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager
                .getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        sensorManager.registerListener(this,
                accelerometer,
                SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this,
                magnetometer,
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Only logs unreliable magnetometer accuracy, and headings keep being computed.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            if (accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) {
                Log.d("JS", "CompassJs__" + "onAccuracyChanged " + accuracy);
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            filteredValues = Smoother.smoothValues(event.values, gravity);
            // Values are copied into gravity so the same array holds the running state that the
            // next call passes in.
            gravity[0] = filteredValues[0];
            gravity[1] = filteredValues[1];
            gravity[2] = filteredValues[2];
        } else {
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                filteredValues = Smoother.smoothValues(event.values,
                        geomagnetic);
                geomagnetic[0] = filteredValues[0];
                geomagnetic[1] = filteredValues[1];
                geomagnetic[2] = filteredValues[2];
            }
        }

        // Both vectors are used on every event, so an accelerometer event reuses the last
        // magnetometer vector and the other way round.
        SensorManager.getRotationMatrix(rotationMatrix, null, gravity,
                geomagnetic);
        SensorManager.getOrientation(rotationMatrix, orientation);

        // orientation[0] is the azimuth in radians, roughly -π to π, with 0 at magnetic north.
        azimuth = orientation[0];

        // Store the bearing/angle in degrees
        azimuth = Math.toDegrees(azimuth);

        // Add the magnetic declination when a geomagnetic field is available
        if (geomagneticField != null)
            azimuth = azimuth + geomagneticField.getDeclination();

        // Published before the wrap below, so the shared value can be negative. For example, an
        // azimuth of -90 degrees with a declination of 2 is stored as -88.
        JsGuideV.compassBearing = (float) azimuth;


        if (azimuth < 0) {
            azimuth = azimuth + 360;
        }


        // Unregistering happens only on the first sensor event after the flag is set.
        if (JsGuideV.isDestroying == 1) {
            sensorManager.unregisterListener(this, accelerometer);
            sensorManager.unregisterListener(this, magnetometer);

        }

    }


    // The service is starting, due to a call to startService()
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("JS", "CompassJs__"+"bearing start");
        return super.onStartCommand(intent, flags, startId);
    }


}
