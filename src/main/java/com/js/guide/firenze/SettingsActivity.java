/*
 * Runs the app's settings screen. It loads the preference layout, seeds several map checkboxes
 * from JsGuideV's static state, and handles each preference change in onSharedPreferenceChanged
 * while the activity is resumed. Turning on offline_map at a high enough appLevel opens a progress
 * dialog and starts a Play asset pack fetch. assetPackListener follows that pack, and when the
 * pack completes, onDownloadFinished copies the city's map out of it, removes the pack and checks
 * the box. The photos option checks runtime camera and storage permissions and requests whichever
 * is missing, and other options write straight into static fields of JsGuideV and Splash.
 */
package com.js.guide.firenze;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

/**
 * Deprecation warnings are suppressed because the screen is built on PreferenceActivity,
 * ProgressDialog and the other deprecated android.preference APIs.
 */
@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private Preference preference;
    /**
     * Default shared preferences, set in onCreate and reassigned by the cycling_maps click
     * listener; onSharedPreferenceChanged uses its own local of the same name instead.
     */
    SharedPreferences sharedPreferences;
    /**
     * Reassigned from getApplicationContext() in onCreate, downloadResources, getAbsoluteAssetPath
     * and onSharedPreferenceChanged, so onDownloadFinished reads the value that
     * getAbsoluteAssetPath just set.
     */
    Context appContext;
    /**
     * Created only in onSharedPreferenceChanged, just before downloadResources runs; the asset
     * listener, the pack-state error handler and onDownloadFinished all update or dismiss it, so
     * they depend on that order.
     */
    ProgressDialog progressDialog;


    //Assets
    AssetPackStateUpdateListener assetPackListener = new AssetPackStateUpdateListener() {
        // Gets state updates for the asset pack once downloadResources or getAbsoluteAssetPath
        // registers it, until onDestroy unregisters it.
        @Override
        public void onStateUpdate(AssetPackState state) {
            Log.d("JS", "enter listener");
            // COMPLETED and DOWNLOADING drive the progress dialog, FAILED and WAITING_FOR_WIFI
            // show a toast, and the other states are only logged.
            switch (state.status()) {
                case AssetPackStatus.CANCELED:
                    Log.d("JS", "Canceled");
                    break;
                case AssetPackStatus.COMPLETED:
                    // The bar is filled and closed before onDownloadFinished copies the map; that
                    // method dismisses the dialog again, each time inside a try block.
                    progressDialog.setProgress(100);
                    progressDialog.dismiss();
                    Log.d("JS", "completed");
                    onDownloadFinished();
                    break;
                case AssetPackStatus.DOWNLOADING:
                    long totalBytes = state.totalBytesToDownload();
                    long downloadedBytes = state.bytesDownloaded();
                    // Multiplying by 100.0 first makes the division run in double: 5,000,000 of
                    // 20,000,000 bytes gives 25.0, which is shown as 25 after the cast and logged
                    // as 25.00.
                    double percent = 100.0 * downloadedBytes / totalBytes;
                    progressDialog.setProgress((int) percent);
                    Log.d("JS", "PercentDone=" + String.format("%.2f", percent));
                    break;
                case AssetPackStatus.FAILED:
                    Log.d("JS", "failed");
                    // Only the numeric error code reaches the user; the progress dialog is
                    // cancelable, so the user can close it.
                    String errorCode = String.valueOf(state.errorCode());
                    Toast.makeText(SettingsActivity.this, " Error =" + errorCode, Toast.LENGTH_LONG).show();
                    break;
                case AssetPackStatus.PENDING:
                    Log.d("JS", "Pending");
                    break;
                case AssetPackStatus.TRANSFERRING:
                    Log.d("JS", "transferring");

                    break;
                case AssetPackStatus.WAITING_FOR_WIFI:
                    Log.d("JS", "waiting wifi");
                    // Only tells the user; the fetch is left running as it is.
                    Toast.makeText(SettingsActivity.this, " WAITING FOR WIFI ", Toast.LENGTH_LONG).show();
                    break;
                case AssetPackStatus.NOT_INSTALLED:
                    Log.d("JS", "not installed");
                    break;
                default: {
                    System.out.println("Default ");
                }
            }
        }
    };

    /**
     * Builds the alert without showing it, so callers call show() on the result; its single OK
     * button just dismisses it. onDownloadFinished and the offline_map branch both use it for the
     * same message.
     */
    private AlertDialog showInfoDialog(String message, String title) {
        Log.d("JS", "JsGuideV_ShowImportantInfo 0_________");
        final AlertDialog dialog = new AlertDialog.Builder(SettingsActivity.this).setTitle(title).setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Log.d("JS", "JsGuieV_dailog portrait 1_________");
                        dialogInterface.dismiss();
                    }
                }).create();
        Log.d("JS", "JsGuieV_dailog portrait 2_________");

        return dialog;

    }

    /**
     * Called only from the photos branch on API 23 and above; below that level both permission
     * flags are set to true directly.
     */
    private boolean hasCameraPermission() {
        int permissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Same check for WRITE_EXTERNAL_STORAGE; the photos branch looks at this one before the
     * camera.
     */
    private boolean hasStoragePermission() {
        int permissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Starts the download of the asset_js1 pack. It registers assetPackListener so progress and
     * completion reach the dialog, asks for the pack states, calls fetch, and then queries the
     * states again with a callback. The listener handles completion asynchronously; this method
     * returns before the download ends.
     */
    private void downloadResources() {
        appContext = getApplicationContext();
        appContext.getAssets();


        AssetPackManager manager = AssetPackManagerFactory.getInstance(appContext);

        try {
            // The listener is registered before fetch so early updates reach it; if this block
            // throws, the error is logged and the fetch is still attempted.
            manager.registerListener(assetPackListener);
            manager.getPackStates(Collections.singletonList("asset_js1"));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("JS", "Settings____downloadResources 0 error " + e);
        }

        List<String> assetPacksList = new ArrayList<>();
        assetPacksList.add("asset_js1");

        Log.d("JS", "Settings____downloadResources 1 ");
        try {
            // Errors from fetch are printed and swallowed, and the state query below still runs.
            manager.fetch(assetPacksList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This second query's callback only logs the pack's fields, or on error shows part of the
        // message and closes the dialog.
        AssetPackManager assetPackManager = AssetPackManagerFactory.getInstance(getApplicationContext());

        assetPackManager.getPackStates(Collections.singletonList("asset_js1")).addOnCompleteListener(new OnCompleteListener<AssetPackStates>() {
            @Override
            public void onComplete(Task<AssetPackStates> task) {
                try {
                    // getResult throws when the task failed, and a pack missing from the map gives
                    // a null state; both cases land in the catch.
                    AssetPackStates assetPackStates = task.getResult();
                    AssetPackState assetPackState = assetPackStates.packStates().get("asset_js1");
                    int status = assetPackState.status();
                    String name = assetPackState.name();
                    int errorCode = assetPackState.errorCode();
                    long bytesDownloaded = assetPackState.bytesDownloaded();
                    long totalBytesToDownload = assetPackState.totalBytesToDownload();
                    int transferProgressPercentage = assetPackState.transferProgressPercentage();

                    Log.d("JS", "status: " + status + ", " + "name: " + name + ", " + "errorCode: " + errorCode + ", " + "bytesDownloaded: " + bytesDownloaded + ", "
                            + "totalBytesToDownload: " + totalBytesToDownload + ", " + "transferProgressPercentage: " + transferProgressPercentage);
                } catch (Exception e) {
                    // String.valueOf turns a null message into "null", which is only 4 characters
                    // and so is shown whole; a 100-character message shows characters 57 to 99.
                    String message = String.valueOf(e.getMessage());
                    Log.d("JS", message);

                    // Characters 57 to 130 of the message, or the whole of one too short for that.
                    Toast toast = Toast.makeText(SettingsActivity.this, message.length() > 57 ? message.substring(57, Math.min(130, message.length())) : message, Toast.LENGTH_LONG);
                    // The toast sits near the top, offset 400 down, with a light red background
                    // and black text.
                    toast.setGravity(Gravity.TOP, 0, 400);
                    toast.getView().setBackgroundColor(Color.parseColor("#ffcdd2"));
                    TextView text = (TextView) toast.getView().findViewById(android.R.id.message);
                    text.setTextColor(Color.BLACK);
                    toast.show();
                    progressDialog.dismiss();

                }


            }
        });

    }

    /**
     * Returns the absolute path of assetPath inside the pack assetPack, or null when the manager
     * reports no location for it. It also sets appContext and registers assetPackListener as side
     * effects. For example, an assets path /x/assets joined with "offline_maps/a.map" by
     * FilenameUtils.concat gives /x/assets/offline_maps/a.map.
     */
    private String getAbsoluteAssetPath(String assetPack, String assetPath) {
        AssetPackManager assetPackManager;
        AssetPackLocation assetPackLocation;
        assetPackManager = AssetPackManagerFactory.getInstance(appContext = getApplicationContext());
        assetPackManager.registerListener(assetPackListener);
        assetPackManager.getPackStates(Collections.singletonList("asset_js1"));
        assetPackLocation = assetPackManager.getPackLocation(assetPack);
        if (assetPackLocation == null) {
            return null;
        }
        String absoluteAssetPath = FilenameUtils.concat(assetPackLocation.assetsPath(), assetPath);
        Log.d("JS", "AssetDelivery __getAbsoluteAssetPath_=" + absoluteAssetPath);

        return absoluteAssetPath;
    }


    /**
     * Asks for CAMERA with request code 2, which onRequestPermissionsResult treats as the camera
     * case. Both branches send the same request; the rationale flag only chooses which line is
     * logged.
     */
    private void requestCameraPermission() {
        Log.d("JS", "SettingsActivity PreferenceChange   requestPermissionCamera  3 ");

        boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CAMERA);

        // True if the user denied the request previously, but didn't check the "Don't ask again" checkbox.
        if (shouldProvideRationale) {
            Log.d("JS", "checkRequestPermission - Permission not asked   1");
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    2);
        } else {
            // Request permission. It's possible this can be auto answered if device policy
            // sets the permission in a given state or the user denied the request
            // previously and ticked the 'Don't ask again' checkbox.
            Log.d("JS", "Permission already asked   1");
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    2);
        }
    }

    /**
     * Asks for WRITE_EXTERNAL_STORAGE with request code 1, the storage case in
     * onRequestPermissionsResult; as with the camera, both branches send the same request.
     */
    private void requestStoragePermission() {
        Log.d("JS", "SettingsActivity PreferenceChange   requestPermissionStorage  3 ");

        boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // True if the user denied the request previously, but didn't check the "Don't ask again" checkbox.
        if (shouldProvideRationale) {
            Log.d("JS", "checkRequestPermission - Permission not asked   1");
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        } else {
            // Request permission. It's possible this can be auto answered if device policy
            // sets the permission in a given state or the user denied the request
            // previously and ticked the 'Don't ask again' checkbox.
            Log.d("JS", "Permission already asked   1");
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }
    }

    /**
     * Maps appLevel to the version text in the app_version summary: 0 is free, 1 is a trial
     * (locationSatus 0 picks the one-day city label, 1 the simple one), 2 is offered plus and 3 is
     * plus. Any other appLevel returns two spaces, and appLevel 1 with any other locationSatus
     * returns one space. onCreate passes 0, so a trial there reads as the one-day city label.
     */
    public String getVersionLabel(int appLevel, int locationSatus) {
        String versionIs = "  ";

        switch (appLevel) {
            case 0:

                versionIs = getString(R.string.version_free);
                break;
            case 1:
                versionIs = " ";
                if (locationSatus == 0) versionIs = getString(R.string.version_trial_1day_city);
                if (locationSatus == 1) versionIs = getString(R.string.version_trial_simple);
                break;
            case 2:
                versionIs = getString(R.string.version_plus_offerte);
                break;
            case 3:
                versionIs = getString(R.string.version_plus);
                break;
        }

        return versionIs;

    }


    /**
     * Finishes an offline map download after the listener reports COMPLETED. It shows the "offline
     * map active" dialog, finds this city's map file in asset_js1 and hands the path to
     * MapLoadTask.copyMapFile. Only once MapLoadTask.offlineMapExists confirms the copy does it
     * remove the pack and check offline_map.
     */
    public void onDownloadFinished() {

        Log.d("JS", "Settings____onTaskFinished() 1");
        CheckBoxPreference offlineMap = (CheckBoxPreference) findPreference("offline_map");
        showInfoDialog(getString(R.string.subtitle_offline_maps), getString(R.string.offline_map_active)).show();

        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            Log.d("JS", "exception remove");
            e.printStackTrace();
        }

        // mapFileNames is indexed by JsGuideV.cityIndex, so it needs an entry for the current
        // city.
        String mapFile = MapLoadTask.mapFileNames.get(JsGuideV.cityIndex);

        String absolutePath = getAbsoluteAssetPath("asset_js1", "offline_maps/" + mapFile);
        File file;
        //upload map from Assets
        file = new File(absolutePath);
        // The size is in KiB by integer division, e.g. 3,145,728 bytes gives 3072; it is only
        // logged.
        long mapSize = file.length() / 1024L;
        Log.d("JS", "AssetDelivery __2_getfile size mo=" + Integer.parseInt(String.valueOf(mapSize)));

        try {
            // Copy errors are swallowed here, and the existence check below decides what happens
            // next.
            MapLoadTask.copyMapFile(null, absolutePath);

        } catch (Exception e) {
            Log.d("JS", "exception uploadMapIfNotExists");
            e.printStackTrace();
        }
        // A failed copy leaves no map: the pack stays for the next try and the box unchecked.
        if (!MapLoadTask.offlineMapExists(appContext)) return;

        try {
            // The pack is removed only after the copy is confirmed; if removal throws, the error
            // is logged and the map is still marked active.
            AssetPackManagerFactory.getInstance(getApplicationContext()).removePack("asset_js1");
        } catch (Exception e) {
            Log.d("JS", "exception remove");
            e.printStackTrace();
        }

        // setChecked persists true, and while the change listener is registered this re-enters
        // onSharedPreferenceChanged with key offline_map. The map now exists, so that call shows
        // the info dialog rather than starting another download.
        offlineMap.setChecked(true);
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            Log.d("JS", "exception dismiss progressBar");
            e.printStackTrace();
        }

    }


    /**
     * Builds the screen and seeds its state before the change listener exists, because onResume
     * registers it later. The commits and setChecked calls here therefore do not reach
     * onSharedPreferenceChanged through the framework; that method is then called directly once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);

        PreferenceScreen prefScreen = getPreferenceScreen();

        appContext = getApplicationContext();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // The summary has three lines: the version label, then "<app_version> (i<noInstallCount>)
        // - c<app_code> - d<db_version>", then the support line.
        String versionInfo = getString(R.string.app_version) + " (i" + JsGuideV.noInstallCount + ") - c" + getString(R.string.app_code) + " - d" + getString(R.string.db_version);
        Preference Pref = findPreference("app_version");
        Pref.setSummary(getVersionLabel(JsGuideV.appLevel, 0) + "\n" + versionInfo + "\n" + "Support: support@cityapp.example");


        // cityHighlights is indexed by cityIndex, so it must cover every city index.
        findPreference("particular_maps").setSummary(JsGuideV.cityHighlights[JsGuideV.cityIndex] + getString(R.string.press_map_button));


        CheckBoxPreference particularMaps = (CheckBoxPreference) findPreference("particular_maps");
        CheckBoxPreference cyclingMaps = (CheckBoxPreference) findPreference("cycling_maps");
        CheckBoxPreference allMaps = (CheckBoxPreference) findPreference("all_maps");


        // The stored particular_maps and cycling_maps values are reset each time the screen opens.
        // The checkbox objects were loaded from the old values before this, so only the setChecked
        // calls below change what is shown.
        editor.putBoolean("particular_maps", false);
        editor.putBoolean("cycling_maps", false);
        editor.commit();

        // If App is Free uncheck particular maps
        if (JsGuideV.appLevel == 0) particularMaps.setChecked(false);

        //restore memory of 6th icon before opening Setting
        if (JsGuideV.sixIndex == 1) {
            // This block runs after the appLevel check and sets the final state, so with sixIndex
            // 1 particular_maps ends up checked even when appLevel is 0.
            particularMaps.setChecked(true);
            allMaps.setChecked(true);

            cyclingMaps.setChecked(false);
        } else {
            particularMaps.setChecked(false);
        }


        // Remove the SD card photos preference
        PreferenceScreen screen = getPreferenceScreen();
        Preference sdcardPhotos = getPreferenceManager().findPreference("sdcard_photos");
        screen.removePreference(sdcardPhotos);


        // A null prefs and an empty key match none of the key branches. This call therefore only
        // unchecks compass on a device without a compass sensor, then commits and logs.
        onSharedPreferenceChanged(null, "");

        //Settings goto Speech Setting
        findPreference("voice").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Log.d("JS", "SettingsActivity PreferenceTouched   " + preference.getKey());

                if (preference.getKey().equals("voice")) {

                    // Opens the system text-to-speech settings through their action string, in a
                    // new task; returning true marks the click as handled.
                    Intent intent = new Intent();
                    intent.setAction("com.android.settings.TTS_SETTINGS");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivity(intent);

                }

                return true;
            }
        });

        findPreference("cycling_maps").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Runs on each click of cycling_maps and writes the stored value from the box's
                // current state. Checking it also sets sixIndex to 0 and unchecks particular_maps.
                // This listener reassigns the outer sharedPreferences field.
                Context appContext = getApplicationContext();
                sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                PreferenceManager.setDefaultValues(appContext, R.xml.preferences, true);

                if (cyclingMaps.isChecked()) {
                    editor.putBoolean("cycling_maps", true);
                    JsGuideV.sixIndex = 0;
                    particularMaps.setChecked(false);

                    Log.d("JS", "SettingsActivity Pcycling_maps 0 check= " + true + " __ preferences =" + sharedPreferences.getBoolean("cycling_maps", true));

                } else {
                    editor.putBoolean("cycling_maps", false);
                    Log.d("JS", ("SettingsActivity cycling_maps 1 check=" + false + " __ preferences = " + sharedPreferences.getBoolean("cycling_maps", true)));

                }
                editor.commit();

                Log.d("JS", "SettingsActivity Pcycling_maps 2 check= " + cyclingMaps.isChecked() + " __ preferences = " + sharedPreferences.getBoolean("cycling_maps", true));


                return true;
            }
        });

        // Cycling map preference is only kept for city index 2
        if (JsGuideV.cityIndex != 2) {
            // Removal comes after the lookups and the click listener above, so those lookups still
            // found the preference.
            PreferenceScreen prefCat = getPreferenceScreen();

            CheckBoxPreference cyclingPref = (CheckBoxPreference) findPreference("cycling_maps");
            prefCat.removePreference(cyclingPref);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the manager that downloadResources and getAbsoluteAssetPath registered
        // with, so pack updates stop reaching this activity once it is destroyed.
        AssetPackManagerFactory.getInstance(getApplicationContext()).unregisterListener(assetPackListener);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume: preference changes made while paused, including setChecked calls
        // from asset callbacks, are not passed to onSharedPreferenceChanged.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("JS", "SettingsActivity PreferenceChange   onRequestPermissionsResult  3 " + requestCode);

        // Codes 1 and 2 come from requestStoragePermission and requestCameraPermission. A grant
        // does nothing here, because the photos box was unchecked when the request went out. The
        // user checks it again, and if storage is granted but the camera is not, that second check
        // asks for the camera.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    // Permission denied, App cannot Store photos
                    Log.d("JS", "Permission Storage Denied, App cannot store photos.");

                }
                return;
            }
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    // Permission denied, App cannot take photos
                    Log.d("JS", "Permission Camera Denied, App cannot take photos.");

                }
                return;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume, which matches the removal in onPause.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }


    /**
     * Handles each preference change. The offline_map part runs only at appLevel 1 or more: level
     * 1 gets a toast and the box unchecked, while level 2 and up gets either the info dialog, when
     * the map already exists, or the download. The remaining key checks run inside one try, and
     * any exception there is only logged before the final commit.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs,
                                          String key) {

        CheckBoxPreference offlineMap = (CheckBoxPreference) findPreference("offline_map");


        appContext = getApplicationContext();

        // At appLevel 0 an offline_map change is left as it is.
        if (key.equals("offline_map") && JsGuideV.appLevel >= 1) {
            if (offlineMap.isChecked()) {

                // Offline maps need appLevel 2 or more, so a trial is refused here.
                if (JsGuideV.appLevel < 2) {
                    Toast toast = Toast.makeText(this, getString(R.string.offline_only_plus), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP, 0, 100);
                    toast.getView().setBackgroundColor(Color.parseColor("#ffab91"));
                    TextView text = (TextView) toast.getView().findViewById(android.R.id.message);
                    text.setTextColor(Color.BLACK);
                    toast.show();

                    // Change back to unchecked
                    if (offlineMap.isChecked()) offlineMap.setChecked(false);


                } else {
                    // An existing map only shows the confirmation dialog, so it does not start a
                    // fetch.
                    if (MapLoadTask.offlineMapExists(appContext)) {
                        AlertDialog infoDialog1;
                        infoDialog1 = showInfoDialog(getString(R.string.subtitle_offline_maps), getString(R.string.offline_map_active));
                        infoDialog1.show();

                    } else {
                        // Unchecking persists false and re-enters this method with offline_map
                        // unchecked, which does nothing in this branch; the box is checked only in
                        // onDownloadFinished, after the copy succeeds.
                        if (offlineMap.isChecked()) offlineMap.setChecked(false);
                        // The dialog has to exist before downloadResources registers the listener
                        // that updates and dismisses it; it is cancelable, so the user can close
                        // it.
                        progressDialog = new ProgressDialog(this);
                        progressDialog.setCancelable(true);
                        progressDialog.setMessage("Offline map downloading ...");
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

                        // The range 0 to 100 matches the percent computed in the listener.
                        progressDialog.setProgress(0);
                        progressDialog.setMax(100);
                        progressDialog.show();


                        downloadResources();

                    }
                }
            }
        }

        PackageManager pm = getPackageManager();
        boolean gps_present = pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
        boolean compass_present = pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        CheckBoxPreference checkBox = (CheckBoxPreference) findPreference("compass");


        Log.d("JS", "SettingsActivity PreferenceChange   " + preference + "   " + key);

        try {
            // Runs for every key, so on a device without a compass sensor the box is forced off
            // whenever any setting changes.
            if (!compass_present) {
                checkBox = (CheckBoxPreference) findPreference("compass");
                checkBox.setChecked(false);
            }


            if (key.equals("compass")) {
                checkBox = (CheckBoxPreference) findPreference("compass");
                if (pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS)) {
                    // Checking compass sets compassEnabled to 1 and opens WebBrowserActivitySimple
                    // with the extra compass = 1.
                    if (checkBox.isChecked()) {
                        // compassEnabled mirrors the compass state: 1 when on, 0 when off.
                        JsGuideV.compassEnabled = 1;

                        Intent intentCompass = new Intent(SettingsActivity.this, WebBrowserActivitySimple.class);
                        intentCompass.putExtra("compass", 1);

                        startActivity(intentCompass);

                    } else {
                        JsGuideV.compassEnabled = 0;
                    }
                } else {
                    Toast.makeText(this, "No Compass on Device", Toast.LENGTH_LONG).show();

                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                    }
                }

            }

            if (key.equals("photos")) {
                Log.d("JS", "SettingsActivity PreferenceChange   photos  1 ");
                checkBox = (CheckBoxPreference) findPreference("photos");
                boolean permStorage;
                boolean permCamera;


                // Below API 23, permissions are granted at install time, so both flags are taken
                // as true.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) { // Marshmallow version...
                    permStorage = true;
                    permCamera = true;
                } else {
                    permStorage = hasStoragePermission();
                    permCamera = hasCameraPermission();
                }
                if (checkBox.isChecked()) {
                    Log.d("JS", "SettingsActivity PreferenceChange   photos  2 " + "permCamera = " + permCamera + "permStorage = " + permStorage);

                    // With both permissions granted, the global Splash.permissionGranted becomes 1
                    // and the box stays checked.
                    if (permCamera && permStorage) {
                        Splash.permissionGranted = 1;


                    } else {
                        // Storage is requested before the camera, with one request per check, and
                        // the box is unchecked until the user checks it again after answering.
                        if (!permStorage) {
                            Log.d("JS", "SettingsActivity PreferenceChange   photos  3 " + (!permStorage));
                            requestStoragePermission();
                            checkBox.setChecked(false);
                        } else if (!permCamera) {
                            Log.d("JS", "SettingsActivity PreferenceChange   photos  5 " + (!permCamera));
                            requestCameraPermission();
                            checkBox.setChecked(false);
                        }
                        Log.d("JS", "SettingsActivity PreferenceChange   photos  7 end ");
                    }

                } else {
                    // Reset first: sdcard_photos is removed from the screen in onCreate, so its
                    // lookup below is null and throws into the catch.
                    Splash.permissionGranted = 0; //reset

                    // Turning photos off also unchecks see_myphotos.
                    checkBox = (CheckBoxPreference) findPreference("see_myphotos");
                    checkBox.setChecked(false);

                    checkBox = (CheckBoxPreference) findPreference("sdcard_photos");
                    checkBox.setChecked(false);

                }
            }
            if (key.equals("see_myphotos")) {
                checkBox = (CheckBoxPreference) findPreference("see_myphotos");
                if (checkBox.isChecked()) {
                    Toast.makeText(this, getString(R.string.restartRequired), Toast.LENGTH_LONG).show();
                    // Restart msg
                }
            }
            if (key.equals("sdcard_photos")) {
                CheckBoxPreference sdcardP;
                sdcardP = (CheckBoxPreference) findPreference("sdcard_photos");

                // A non-null entry at index 1 of the returned paths counts as a removable card.
                // Checking the box without a card is undone with a toast, and with a card present
                // any change asks for a restart.
                String[] sdPaths = ExternalStorage.getSdCardPaths(appContext);
                int cardPresent = 0;
                if (sdPaths[1] != null) {
                    cardPresent = 1;
                }

                if (sdcardP.isChecked() && cardPresent == 0) {
                    sdcardP.setChecked(false);
                    Toast.makeText(this, getString(R.string.sdcardNotPresent), Toast.LENGTH_LONG).show();
                }
                if (cardPresent != 0) {
                    Toast.makeText(this, getString(R.string.restartRequired), Toast.LENGTH_LONG).show();
                    // Restart msg
                }
            }

            if (key.equals("all_maps")) {
                Log.d("JS", "Settings PreferenceChange all_maps ");
                CheckBoxPreference allMaps = (CheckBoxPreference) findPreference("all_maps");
                offlineMap = (CheckBoxPreference) findPreference("offline_map");
                CheckBoxPreference particularMaps = (CheckBoxPreference) findPreference("particular_maps");
                CheckBoxPreference cyclingMaps = (CheckBoxPreference) findPreference("cycling_maps");

                // At appLevel 1 or more, all_maps may be toggled. Checking it on a trial (level 1)
                // only shows the trial label as a toast. Unchecking it clears offline_map,
                // particular_maps and cycling_maps, both on screen and in storage.
                if (JsGuideV.appLevel >= 1) {
                    if (allMaps.isChecked()) {
                        Log.d("JS", "Settings PreferenceChange all_maps true" + allMaps.isChecked());
                        if (JsGuideV.appLevel == 1) {
                            Toast.makeText(this, getString(R.string.version_trial_1day_city), Toast.LENGTH_LONG).show();
                        }

                        if (offlineMap.isChecked()) {
                            Log.d("JS", "Settings ask offline map true" + offlineMap.isChecked());
                        }

                    } else {
                        Log.d("JS", "Settings PreferenceChange all_maps false" + allMaps.isChecked());

                        offlineMap.setChecked(false);
                        particularMaps.setChecked(false);
                        cyclingMaps.setChecked(false);
                        editor.putBoolean("offline_map", false);
                        editor.putBoolean("particular_maps", false);
                        editor.putBoolean("cycling_maps", false);
                        editor.commit();
                    }
                } else { //not allowed free
                    // At appLevel 0 the trial-ended toast is shown, and if the stored value is
                    // true, all four map keys are written false and the boxes unchecked. prefs is
                    // a real object here, because the direct call from onCreate passes an empty
                    // key that never reaches this branch.
                    Toast toast = Toast.makeText(this, getString(R.string.version_trial_ended), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP, 0, 100);
                    toast.getView().setBackgroundColor(Color.parseColor("#ffab91"));
                    TextView text = (TextView) toast.getView().findViewById(android.R.id.message);
                    text.setTextColor(Color.BLACK);
                    toast.show();


                    if (prefs.getBoolean(key, false)) {
                        CheckBoxPreference connectionPref2 = (CheckBoxPreference) findPreference("all_maps");
                        editor.putBoolean("all_maps", false);
                        editor.putBoolean("offline_map", false);
                        editor.putBoolean("particular_maps", false);
                        editor.putBoolean("cycling_maps", false);
                        editor.commit();
                        particularMaps.setChecked(false);
                        connectionPref2.setChecked(false);
                    }
                }
            }


            // The opening key and map_poi_label below both drive mapPoiLabelsOn.
            if (key.equals("opening")) {

                // Whichever of the two keys changed last sets the shared flag.
                checkBox = (CheckBoxPreference) findPreference("opening");
                if (checkBox.isChecked()) {
                    JsGuideV.mapPoiLabelsOn = true;

                } else {
                    JsGuideV.mapPoiLabelsOn = false;
                }
            }

            if (key.equals("map_poi_label")) {

                checkBox = (CheckBoxPreference) findPreference("map_poi_label");

                if (checkBox.isChecked()) {
                    JsGuideV.mapPoiLabelsOn = true;

                } else {
                    JsGuideV.mapPoiLabelsOn = false;
                }
            }


        } catch (Exception e) {
            Log.d("JS", "SettingsActivity PreferenceChange   catch Exception   ");
        }


        // Commits any puts the branches above left pending.
        editor.commit();
        // These reads only feed the log; a key that is not yet stored shows as true.
        Boolean compassP = sharedPreferences.getBoolean("compass", true);
        Boolean allMapsP = sharedPreferences.getBoolean("all_maps", true);
        Boolean offlineMapP = sharedPreferences.getBoolean("offline_map", true);
        Boolean particularMapsP = sharedPreferences.getBoolean("particular_maps", true);
        Boolean cyclingMapP = sharedPreferences.getBoolean("cycling_maps", true);
        Boolean photosP = sharedPreferences.getBoolean("photos", true);
        Boolean sdcard_photosP = sharedPreferences.getBoolean("sdcard_photos", true);
        Boolean see_photosP = sharedPreferences.getBoolean("see_myphotos", true);
        Boolean openingP = sharedPreferences.getBoolean("opening", true);


        Log.d("JS", "Settings____settings___end 1  compass= " + compassP +
                "all_maps= " + allMapsP +
                "offline_map= " + offlineMapP +
                "particular_maps= " + particularMapsP +
                "cycling_map= " + cyclingMapP +
                "photos= " + photosP +
                "sdcard_photos= " + sdcard_photosP +
                "see_myphotos= " + see_photosP +
                "opening= " + openingP);
    }


}
