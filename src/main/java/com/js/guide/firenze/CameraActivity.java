/*
 * Takes one photo from the camera that CameraFragment's static preview holds, then finishes.
 * onCreate checks storage and camera permissions on Android 6 and later and finishes at once if
 * either is missing. Otherwise it applies the theme passed by the caller and inflates its layout.
 * A click asks the camera for a JPEG. The JPEG callback names the file from the city, the place's
 * identifier, the menu type and the time, then writes it to the photo folder. It then bumps the
 * site's photo count in DataRepository and adds GPS EXIF tags when location tagging is on. The
 * compass service is started on resume when JsGuideV allows it and stopped on pause, stop and
 * destroy.
 */
package com.js.guide.firenze;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CameraActivity extends Activity {
    /**
     * Part of the file name set by menu type. It keeps its last value when menuType matches no
     * case, and it starts at "1".
     */
    private String photoMode = "1";
    Context appContext;
    /**
     * Set to 1 by a click and back to 0 only in onCreate, so further clicks while a capture is
     * pending are ignored. The activity finishes after the capture anyway.
     */
    int busy = 0;
    /**
     * Set to 1 when camera permission must be requested. onCreate then finishes right after
     * issuing the request, so the user reopens the screen once permission is granted.
     */
    int cameraPermissionPending=0;

    /**
     * Place identifier used in the file name. It starts as a single space and is overwritten on
     * each capture.
     */
    String photoTag = " ";

    /**
     * Absolute path of the last JPEG opened for writing. It is set before the bytes are written,
     * so it names the file even when the write then fails.
     */
    String lastPhotoPath;

    public CameraActivity() {
        // Storage state is queried but the results are not used
        Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        Environment.isExternalStorageRemovable();
    }

    /**
     * Reads only the current grant state and never prompts the user.
     */
    private boolean hasCameraPermission() {
        int permissionState = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true when write-storage permission is granted. Otherwise it shows the storage error
     * toast near the top of the screen, finishes the activity and returns false, without ever
     * asking for the permission.
     */
    private boolean checkStoragePermission (Context context) {

        int permissionState = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionState == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            Toast toast = Toast.makeText(getApplicationContext(),
                    getString(R.string.picStorageImpossible),
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP, 0, 100);
            toast.show();
            finish();
            return false;
        }
    }

    /**
     * Both branches issue the same request with code 1, which onRequestPermissionsResult matches.
     * The rationale branch only shows a toast first.
     */
    private void requestCameraPermission () {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,android.Manifest.permission.CAMERA)) {

            Toast.makeText(this,"permission Camera asked",Toast.LENGTH_LONG).show();
            Log.d("JS","Permission camera not asked   1");

            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.CAMERA},
                    1);

        } else {
            Log.d("JS","Permission camera asked   1");

            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.CAMERA},
                    1);
        }
    }

    /**
     * Stores the position as degree, minute and second rationals in the file's EXIF GPS tags and
     * saves them into the file. An I/O failure is only logged and leaves the photo without
     * location.
     */
    public void writeGpsExif(String imagePath, double latitude, double longitude) {


        try {
            ExifInterface exif = new ExifInterface(imagePath);
            // The rationals hold the distance from the equator and the meridian; the sign goes
            // into the N/S and E/W refs below.
            int latDegrees = (int) Math.floor(Math.abs(latitude));
            // Worked example for 43.7696: degrees are 43 and minutes are floor(0.7696*60 = 46.176)
            // = 46. Seconds*1000 is (43.7696 - 43.76667)*3600000, about 10560, which is 10.56
            // seconds.
            int latMinutes = (int) Math.floor((Math.abs(latitude) - latDegrees) * 60);
            double latSecondsX1000 = (Math.abs(latitude) - (latDegrees + ((double) latMinutes / 60))) * 3600000;

            int lonDegrees = (int) Math.floor(Math.abs(longitude));
            int lonMinutes = (int) Math.floor((Math.abs(longitude) - lonDegrees) * 60);
            double lonSecondsX1000 = (Math.abs(longitude) - (lonDegrees + ((double) lonMinutes / 60))) * 3600000;

            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE,latDegrees + "/1," + latMinutes + "/1," + latSecondsX1000 + "/1000");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, lonDegrees + "/1," + lonMinutes + "/1," + lonSecondsX1000 + "/1000");



            if (latitude > 0) {
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
            } else {
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "S");
            }

            if (longitude > 0) {
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
            } else {
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "W");
            }

            // Nothing reaches the file until saveAttributes rewrites it with the new tags.
            exif.saveAttributes();


        } catch (IOException e) {
            Log.d("JS", "PictureActivity" + e.getLocalizedMessage());
        }
    }

    /**
     * Click handler that starts an asynchronous capture through CameraFragment.preview, so the
     * fragment must already have built its view and opened a camera.
     */
    public void onButtonClicked(View v) {

        Log.d("JS", "CamActivity__________2______");
        // get an image from the camera
        if (busy == 1) return;
        // Set before the capture starts so a double tap cannot issue a second takePicture while
        // the first is running.
        busy = 1;

        CameraPreview cameraPreview = CameraFragment.preview;

        final Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
            public void onShutter() {
                Log.d("JS", "onShutter'd");
            }
        };

        final Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
            public void onPictureTaken(byte[] data, Camera camera) {
                Log.d("JS", "onPictureTaken - raw");
            }
        };

        // Runs once the JPEG bytes are ready. All work after the capture, including finishing the
        // activity, happens here and not in onButtonClicked.
        final Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {


            @SuppressWarnings("deprecation")
            public void onPictureTaken(byte[] data, Camera camera) {
                Log.d("JS", "onPictureTaken - jpg");

                String siteIdText = String.valueOf(JsGuideV.siteId);
                String fileName = "x";


                try {
                    long millis = System.currentTimeMillis();
                    // The 14-digit timestamp runs from year down to second. Two captures in the
                    // same second for the same place would get the same name, and the second would
                    // overwrite the first.
                    SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyyMMddHHmmss");
                    Date date = Calendar.getInstance().getTime();
                    String dateTime = simpledateformat.format(date);

                    // Types 1 and 3 both tag with the site identifier and mode 1. Type 2 uses the
                    // restaurant table and type 4 the shop table, each with the mode equal to the
                    // type.
                    switch (JsGuideV.menuType) {
                        case 1:
                            photoTag = DataRepository.getSiteNopById(siteIdText);
                            photoMode = "1";
                            break;
						case 3:
							photoTag = DataRepository.getSiteNopById(siteIdText);
							photoMode = "1";
							break;

                        case 2: // Restaurants
                            photoMode = "2";
                            photoTag = DataRepository.getRestNopById(siteIdText);
                            break;
                        case 4: // Shops
                            photoMode = "4";
                            photoTag = DataRepository.getShopNopById(siteIdText);
                            break;

                    }


                    // Name layout is city prefix, tag, underscore, mode, underscore, timestamp,
                    // with .jpg added on the next line.
                    fileName = JsGuideV.cityPrefixes[JsGuideV.cityIndex] +  photoTag + "_"  +  photoMode + "_" + dateTime;
                    Log.d("JS", "cameraAct___________4_" + fileName);
                    File photosStorageFolder = ExternalStorage.getPhotosStorageFolder(appContext);
                    File photoFile = new File(photosStorageFolder, fileName + ".jpg");


                    // Opening the stream creates or truncates the file. The inner finally closes
                    // it even when write throws.
                    FileOutputStream fos = new FileOutputStream(String.format(String.valueOf(photoFile)));
                    lastPhotoPath = String.format(String.valueOf(photoFile));
                    ;
                    try {
                        fos.write(data);
                    } finally {
                        fos.close();
                    }
                    Log.d("JS", "onPictureTaken - wrote bytes: " + data.length);

                    // The count and last-photo date are read and stored under the site identifier
                    // whatever menuType chose above, and photoTag is overwritten with that
                    // identifier.
                    photoTag = DataRepository.getSiteNopById(String.valueOf(JsGuideV.siteId));
                    Integer sitePicCount = DataRepository.getSiteUserPicCountByNop(photoTag);
                    sitePicCount = sitePicCount + 1;
                    DataRepository.setSitePicCount(photoTag, sitePicCount);
                    DataRepository.setSiteLastPhoto(photoTag, dateTime);


                    // Asks the media scanner to index the new file so gallery apps can list it.
                    MediaScannerConnection.scanFile(getApplicationContext(), new String[]{photoFile.getAbsolutePath()}, null, null);

                    // photoLocationOn is the location toggle switched by CameraFragment's button. GPS
                    // tags are written only while it is 1.
                    if (JsGuideV.photoLocationOn == 1) {
                        int yessirLocation = JsGuideV.threeIndex;
                        writeGpsExif(photoFile.getAbsolutePath(), JsGuideV.currentLatitude, JsGuideV.currentLongitude);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.picStorageImpossible), Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.picStorageImpossible), Toast.LENGTH_LONG).show();
                }

                Log.d("JS", "onPictureTaken - jpeg" + lastPhotoPath + "__" + fileName + "___");
                // Reached after success and failure alike, so the caller always gets
                // RESULT_CANCELED with an empty intent.
                Intent resultIntent = new Intent();
                setResult(Activity.RESULT_CANCELED, resultIntent);
                finish();
                Log.d("JS", "cameraAct___________6_");
            }



        };

        Log.d("JS", "CamActivity__________5_____");
        // The shutter and raw callbacks only log. Only the JPEG callback saves anything.
        CameraFragment.preview.camera.takePicture(shutterCallback, rawCallback, jpegCallback);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Log.d("JS", "CamActivity__________0______");
        // Kept for ExternalStorage, which the capture callback calls to find the photo folder.
        appContext = getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Storage is checked first. On denial the activity finishes before camera permission
            // is looked at and before any layout exists.
            if (!checkStoragePermission(appContext)) {
                Log.d("JS","Permission asked   0");
                Toast toast = Toast.makeText(
                        getApplicationContext(),
                        getString(R.string.picStorageImpossible),
                        Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 0, 100);
                toast.show();
                finish();
                return;
            } else {
                Log.d("JS","Permission not asked 0");
            }
        } else {
            Log.d("JS","Permission not asked sdk inf 23");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasCameraPermission()) {
                Log.d("JS","Permission not asked 0");
            } else {
                Log.d("JS","Permission asked   0");
                cameraPermissionPending=1;
                requestCameraPermission();
            }
        } else {
            Log.d("JS","Permission not asked sdk inf 23");
        }

        // A pending camera request does not keep the activity open. It finishes straight away, and
        // the later grant result is only logged.
        if (cameraPermissionPending==1) {
            cameraPermissionPending=0;
            finish();
            return;
        }

        busy = 0;
        // The theme has to be set before setContentView to apply to the inflated views. The list
        // screens send -1 while no theme has been chosen, which names no style.
        int theme = this.getIntent().getExtras().getInt("theme");
        // The theme read just above requires the launching intent to carry extras, since getExtras
        // returns null for an intent without any.
        if (theme != -1) setTheme(theme);
        if (cameraPermissionPending==0) {
            setContentView(R.layout.camera_sample);
        }
        cameraPermissionPending=0;
        Log.d("JS", "CamActivity__________1______");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("JS", "Camera __destroy___");

        // Stopping a service that is not running does nothing, so repeating the stop in pause,
        // stop and destroy is harmless.
        stopService(new Intent(this, CompassJs.class));

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("JS", "Camera Pause ");
        stopService(new Intent(this, CompassJs.class));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        // Only request code 1 is handled, and only by a log line or a toast. The camera is not
        // opened here.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("JS","Permission Granted, Now you can use camera");
                } else {
                    Log.d("JS","Permission Denied for Camera use");
                    Toast.makeText(this.getApplicationContext(), "Permission Camera refused", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("JS", "Camera Resume ");

        // The compass is restarted only when compassOnResume is 1.
        if (JsGuideV.compassOnResume==1) {
            startService(new Intent(this, CompassJs.class));
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("JS", "Camera Stop ");


        stopService(new Intent(this, CompassJs.class));

    }
}
