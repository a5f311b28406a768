/*
 * Map screen whose onCreate runs in a fixed order: start the CompassJs service, load the osmdroid
 * configuration, save or load the settings and ready the database, set the theme and layout, then
 * show, hide and label the plugin buttons from the static JsGuideV fields (cityIndex, menuType,
 * sixIndex, sevenIndex, appLevel, remotePriceFlag). One click listener serves the four buttons. It
 * toggles those same static flags and then calls MapFragment.setupMap so the map redraws from
 * them, which makes JsGuideV the shared state between this activity and the fragment. The
 * lifecycle methods stop CompassJs on pause, stop and destroy, and may restart it on resume.
 */
package com.js.guide.firenze;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.osmdroid.config.Configuration;

public class MapActivityF extends Activity {

    /**
     * Theme resource to apply before the layout is inflated; 0 means none. It comes from the
     * "theme" extra or saved state and is written back in onSaveInstanceState.
     */
    private int themeId = 0;
    /**
     * Default shared preferences that hold the "map_warning" counter. Assigned only when the map
     * warning dialog is shown.
     */
    SharedPreferences warningPrefs = null;
    /**
     * Name of a drawable that is resolved at runtime with getIdentifier for the bus button.
     * Replaced in onCreate when cityIndex is 5, 2 or 6.
     */
    String iconName;
    /**
     * Assigned in onCreate before the click listener is attached. The bus branch of the listener
     * reads "warning_press_again" from it, so it has to be set by then.
     */
    SharedPreferences preferences;

    public MapActivityF() {
        MyApplication.getAppContext();
        iconName = "map_rbus_pvelo_ico";
        preferences = null;
        new GregorianCalendar();
    }


    /**
     * Builds the map warning dialog with a single OK button that dismisses it. onCreate shows it
     * while JsGuideV.mapWarnings is at most 1.
     */
    private AlertDialog createMapDialog() {
        return new AlertDialog.Builder(this)
                .setTitle(getString(R.string.ask_map_title))
                .setMessage(getString(R.string.ask_map_msg))
                .setIcon(R.drawable.map_large_ico)
                .setPositiveButton(getString(R.string.ask_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int menuType = JsGuideV.menuType;
                        dialog.dismiss();
                    }
                })

                .create();
    }

    /**
     * Only coarse location is tested here.
     */
    private boolean hasCoarseLocation(){
        // The refresh button uses this result twice: once to decide whether to prompt, and again
        // on API 23 and up to decide whether to request the permission.
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }
    /**
     * Requests ACCESS_FINE_LOCATION with request code 1, which onRequestPermissionsResult matches.
     * The rationale toast is only an extra; the request is made on both branches.
     */
    private void requestLocationPermission() {
        // Provide an additional rationale to the user if the permission was not granted
        // and the user would benefit from additional context for the use of the permission.
        // For example, if the request has been denied previously.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            Toast.makeText(this, getString(R.string.geolocationasked), Toast.LENGTH_LONG).show();
            Log.d("JS", "Permission not asked   1");
        } else {
            Log.d("JS", "Permission asked   1");
        }
        // Request the permission. The result will be received in onRequestPermissionsResult().
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
    }
    /**
     * The default back handling runs first. Only when returnHomeOnBack is 1 is JsGuideV relaunched with
     * action 1; CLEAR_TOP with SINGLE_TOP brings an existing JsGuideV forward and drops the
     * activities above it instead of stacking a new one. Resetting returnHomeOnBack makes this happen once
     * per setting.
     */
    @Override
    public void onBackPressed(){
        // The default Activity back handling finishes this screen, but the rest of this method
        // still runs in the same call, so the relaunch below happens after it.
        super.onBackPressed();
        if(JsGuideV.returnHomeOnBack==1){
            JsGuideV.returnHomeOnBack=0;
            Log.d("JS","MapActivityF_backPressed");
            Intent i = new Intent(MapActivityF.this,JsGuideV.class);
            i.putExtra("action",1);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
            finish();
        }
    }
    /************************************************************************/
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CompassJs runs while this screen is in front. onPause, onStop and onDestroy stop it
        // again, so a new start is needed each time the screen is created.
        Intent compassIntent = new Intent(MapActivityF.this, CompassJs.class);
        startService(compassIntent);
        /********************************************************************/
        Log.d("JS","MapActivityF_1_tce_"+JsGuideV.menuType+"__"+JsGuideV.choiceCode+"_"+JsGuideV.stepCode+"_"+JsGuideV.siteId+"_"+JsGuideV.tourId+"_");
        Log.d("JS","MapActivityF__0__in____");
        /************** Récup variable ********************/
        final  Context ctx =MyApplication.getAppContext();


        /**************************Base donnée ***************************************/
        if(android.os.Build.VERSION.SDK_INT>android.os.Build.VERSION_CODES.GINGERBREAD){
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // osmdroid reads its configuration from the default shared preferences. This must run
        // before setContentView inflates the map fragment and before setupMap draws the map.
        Configuration.getInstance().load(ctx, PreferenceManager.getDefaultSharedPreferences(ctx));
        /*********  Initialise DB **************************/
        JsGuideV.fiveIndex=0;
        // Built on the application context rather than this activity.
        AppSettings appSettings=new AppSettings(ctx);
        // startDelay 5 saves the navigation settings; any other value reads them back.
        // ensureDatabaseReady follows either way, before any DataRepository query below.
        if(JsGuideV.startDelay ==5){
            appSettings.saveSettings();
        }else{
            appSettings.loadSettings();
        }
        DataRepository.ensureDatabaseReady();
        // sevenIndex is set to 0 whenever it was 1, and also whenever locationPrompted is 0.
        if((JsGuideV.locationPrompted ==0) || (JsGuideV.sevenIndex ==1)){
            JsGuideV.sevenIndex=0;
    }


        /****** Dialog Alerte cycle map  **********/
        if(JsGuideV.mapWarnings<=1) {
            // The warning shows while mapWarnings is at most 1, and each showing increments it and
            // stores it under "map_warning". Starting from 0, it shows on two creations (0 becomes
            // 1, then 1 becomes 2) and never again. commit writes the value synchronously before
            // the dialog opens.
            warningPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor warningPrefsEditor = warningPrefs.edit();
            ++JsGuideV.mapWarnings;
            warningPrefsEditor.putInt("map_warning", JsGuideV.mapWarnings);
            warningPrefsEditor.commit();
            createMapDialog().show();
        }
        /************* récuperation valeur thème ************/
        int themeCompte=JsGuideV.threeIndex;
        // Intent extras take priority over saved state. If extras exist but hold no "theme",
        // getInt gives 0 and no theme is set, even when saved state has one.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            themeId = extras.getInt("theme");
        } else if (savedInstanceState != null) {
            themeId = savedInstanceState.getInt("theme");
        }
        /********************** layout ***************/
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // setTheme has to come before setContentView, or the inflated views would not use the
        // theme.
        if (themeId != 0) {
            setTheme(themeId);
        }
        Log.d("JS","MapActivityF__01__in____");

        setContentView(R.layout.map_activity);
         /************** Appel des boutons (=plugins) ******************/

        Button busButton = (Button) findViewById(R.id.buttonBus);
        Button btZoomLimited = (Button) findViewById(R.id.bt_zoom_limited);
        Button btZoommax = (Button) findViewById(R.id.bt_zoom_max);
        // Lecture de la préférence offline map
       preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Defaults to false when the preference was never set. Because true clears sixIndex here,
        // btZoommax below can only become visible when the offline map is off.
        boolean prefOfflineMap = preferences.getBoolean("offline_map", false);
        // The offline map preference also turns the map-plus flag sixIndex off.
        if (prefOfflineMap == true) {
            btZoomLimited.setVisibility(View.VISIBLE);
            btZoomLimited.setText(getString(R.string.zoom_limited_offline));
            JsGuideV.sixIndex = 0;
        }
        //Bouton bus
        if (JsGuideV.cityIndex != 5 && JsGuideV.cityIndex != 2 && JsGuideV.cityIndex != 6) {
            busButton.setEnabled(false);
            busButton.setVisibility(View.INVISIBLE);
        } else {
            switch (JsGuideV.cityIndex) {
                case 5:
                    iconName = "ic_bus_40_ico";
                    break;
                case 2:
                    iconName = "ic_velo_40_ico";
                    break;
                case 6:
                    iconName = "ic_bus_40_ico";
                    break;
            }
            //Met l'icone pour le bouton bus selon la ville
            busButton.setBackgroundResource(getResources().getIdentifier(iconName, "drawable", getPackageName()));
            busButton.setEnabled(true);
        }
        Button refreshButton = (Button) findViewById(R.id.buttonRefresh);
        /************** Appel des boutons (=plugins) & OnClick *****************/
        Button bt_subway_map=(Button)findViewById(R.id.buttonSubway);
        Button mapPlusButton=(Button)findViewById(R.id.buttonMapPlus);

        // mapOpened is cleared at the end of onCreate, so it sets fiveIndex for only one creation
        // after being raised.
        if(JsGuideV.mapOpened==1) {
            JsGuideV.fiveIndex =1;
        }
        // Shows the map-plus zoom label again when the flag was already on before this screen was
        // created.
        if(JsGuideV.sixIndex==1){
            btZoommax.setVisibility(View.VISIBLE);
        }
        /******** Vérifie s'il y a une station de métro dans cette ville ***********/
        if(JsGuideV.cityIndex ==6){
            bt_subway_map.setEnabled(false);
            bt_subway_map.setVisibility(View.INVISIBLE);
        }
        if(JsGuideV.cityIndex ==1){ bt_subway_map.setBackgroundResource(R.drawable.ic_vaporetto_40_ico); }

           /******** Carte plus pour les fiches sites  ***********/
        if((JsGuideV.menuType==1) || (JsGuideV.menuType==3)){
        	    final String sitePlug = DataRepository.getSiteNopById(String.valueOf(JsGuideV.siteId));
        	    final String sitesMapPlug = PoiDatabase2.getSitesMapPlug(String.valueOf(sitePlug));
                  if(sitesMapPlug.length() > 7)  {
                      Log.d("JS", "MapActivityF__02__in__site__" + JsGuideV.siteId);
                      mapPlusButton.setEnabled(true);
                      mapPlusButton.setVisibility(View.VISIBLE);
                  }
        }
        /******** Carte plus pour les tours  ***********/
        if(JsGuideV.menuType==11){
        	  switch (JsGuideV.cityIndex) {
                case 2:
                    mapPlusButton.setEnabled(true);
                    mapPlusButton.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    mapPlusButton.setEnabled(true);
                    mapPlusButton.setVisibility(View.VISIBLE);
                    break;
            }
        }
        /**************** Texte bouton metro ***************/

        if (JsGuideV.cityIndex == 6) {
            bt_subway_map.setText("Bus Map");

        }
       if (JsGuideV.cityIndex == 1) {
            bt_subway_map.setText("V. Map");
        }
        /************** Texte bouton Bus, si vélo à faire ***************/

        if (JsGuideV.sevenIndex == 1) {
            btZoomLimited.setVisibility(View.VISIBLE);
            switch (JsGuideV.cityIndex) {
                case 2:
                    btZoomLimited.setText(getString(R.string.zoom_limited_cycle));
                    break;
                case 5:
                    btZoomLimited.setText(getString(R.string.zoom_limited_bus));
                    break;

            }
        }


        /********************* Appel Plugins ******************************/
        View.OnClickListener buttonListener = new View.OnClickListener() {
            public void onClick(View v) {
                /*** Rafraichit les Overlays ****/
                MapFragment mapFragment = (MapFragment) getFragmentManager()
                        .findFragmentById(R.id.map_frag);
                switch (v.getId()) {
                    /**** Plugin BUS ******/
                    case R.id.buttonBus:
                        // Blocked only when appLevel is 0 or less and remotePriceFlag is not 10.
                        // Either a positive appLevel or a flag of 10 unlocks it. setupMap still
                        // runs after the toast.
                        if ((JsGuideV.appLevel <= 0) && (JsGuideV.remotePriceFlag != 10)) {
                            String alertText1 = getString(R.string.version_plus_only);
                            Toast toast = Toast.makeText(MapActivityF.this, alertText1, Toast.LENGTH_SHORT);
                            toast.show();
                        } else {
                            // Toggles sevenIndex between 0 and 1. The visibility value 0 is
                            // View.VISIBLE and 4 is View.INVISIBLE, so the zoom-limited label
                            // follows the flag. Case 6 shares the bus text with case 5 here.
                            if (JsGuideV.sevenIndex == 0) {
                                JsGuideV.sevenIndex = 1;
                                btZoomLimited.setVisibility(0);
                                switch (JsGuideV.cityIndex) {
                                    case 2:
                                        btZoomLimited.setText(getString(R.string.zoom_limited_cycle));
                                        break;
                                    case 5:
                                    case 6:
                                        btZoomLimited.setText(getString(R.string.zoom_limited_bus));
                                        break;

                                }
                                // On tours, turning the bus layer on also sets fiveIndex before
                                // the redraw.
                                if (JsGuideV.menuType == 11) {
                                    JsGuideV.fiveIndex = 1;
                                }
                                // This listener only reads "warning_press_again", with 0 as the
                                // default. The toast appears only once the stored count is above
                                // 8.
                                int warningPlusMap = preferences.getInt("warning_press_again", 0);
                                if (warningPlusMap > 8) {
                                    String alertText = getString(R.string.end_map_plus);
                                    Toast toast = Toast.makeText(MapActivityF.this, alertText, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundColor(Color.parseColor("#c5e1a5"));
                                    toast.setGravity(Gravity.TOP, 0, 200);
                                    toast.show();
                                }
                            } else {
                                JsGuideV.sevenIndex = 0;
                                btZoomLimited.setVisibility(4);
                            }
                        }
                        mapFragment.setupMap();
                        break;
                    /**** Plugin MAP Plus ******/
                    case R.id.buttonMapPlus:
                        // Adds 1 to the "unote" column of user "1" on every press. This runs
                        // before the purchase check, so blocked presses are counted too.
                        DataRepository.incrementUserColumn(
                        "1", "unote", 1);
                        /****** Test si la version achetée ***********/
                        if ((JsGuideV.appLevel <= 0) && (JsGuideV.remotePriceFlag != 10)) {
                            String alertText2 = getString(R.string.version_trial_ended);
                            Toast toast = Toast.makeText(MapActivityF.this, alertText2, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundColor(Color.parseColor("#ffab91"));
                            toast.setGravity(Gravity.TOP, 0, 200);
                            toast.show();
                        } else {
                            Log.d("JS", "MapActivity button_mapPlus___0____niveau=_" + JsGuideV.appLevel + "___editMap=  " + JsGuideV.sixIndex + "___intPrice_plus=  " + JsGuideV.remotePriceFlag);
                            // Toggles sixIndex with the same purchase gate as the bus button. The
                            // zoom-max label is shown on and hidden off, using the same 0 and 4
                            // visibility values.
                            if (JsGuideV.sixIndex == 0) {
                                JsGuideV.sixIndex = 1;
                                btZoommax.setVisibility(0);
                                btZoommax.setText(getString(R.string.zoom_max_mapplus));
                                String alertText3 = getString(R.string.end_map_plus);
                                Toast toast1 = Toast.makeText(MapActivityF.this, alertText3, Toast.LENGTH_SHORT);
                                toast1.setGravity(Gravity.TOP, 0, 200);
                                toast1.show();
                            } else {
                                JsGuideV.sixIndex = 0;
                                btZoommax.setVisibility(4);
                            }
                        }
                        Log.d("JS", "MapActivity button_mapPlus_______niveau=_" + JsGuideV.appLevel + "___editMap=  " + JsGuideV.sixIndex + "___intPrice_plus=  " + JsGuideV.remotePriceFlag);
                        mapFragment.setupMap();
                        break;
                    /**** Plugin GEOLOCATION ******/
                    case R.id.buttonRefresh: //Geolocation

                        Log.d("JS", "MapActivity Refresh________" + JsGuideV.currentLatitude + "____" + JsGuideV.currentLongitude);
                        /********** Demande de localisation si pas déjà fait ****************/
                        if (JsGuideV.locationPrompted == 0 || hasCoarseLocation()==false) {
                            if ((Build.VERSION.SDK_INT) >= (Build.VERSION_CODES.M)) { // M = 23
                                if (hasCoarseLocation() == false) {
                                    requestLocationPermission();
                                }
                            }
                            /************* Si il n'a pas de localisation, commence la recherche ********/
                            String alertText4 = getString(R.string.start_geoloc);
                            Toast toast2 = Toast.makeText(MapActivityF.this, alertText4, Toast.LENGTH_LONG);
                            toast2.show();
                            JsGuideV.locationPrompted = 1;
                        }
                        int themeCompte = JsGuideV.threeIndex;
                        // Vérifie si dans les limites de la ville
                        boolean flagRadius = MapFragment.isInCityBounds();
                        if (flagRadius == true) {
                            Splash.counterText = DataRepository.getUserStringColumn("1", 8 );
                            if (Splash.counterText.equals("0")) {
                                /************ Date première présence dans le radius ********/
                                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH mm");
                                String currentDateandTime = sdf.format(Calendar.getInstance().getTime());
                                ContentValues cv1 = new ContentValues();
                                cv1.put("ufirstpresencedate", currentDateandTime);
                                DataRepository.updateUser("1",cv1);
                            }
                        }
                        /*********  Lance le compass *****************/
                        Intent compassIntent = new Intent(MapActivityF.this, CompassJs.class);
                        startService(compassIntent);
                            // Appel pour refresh la carte
                            JsGuideV.fiveIndex = 1;
                            mapFragment.setupMap();
                            break;
                    /**** Plugin PLAN Metro ******/
                    case R.id.buttonSubway:
                        // Unlike the bus and map-plus buttons, this only requires appLevel to be 0
                        // or more and does not look at remotePriceFlag. REORDER_TO_FRONT brings an
                        // existing WebBrowserActivity forward instead of stacking a new one. The
                        // extras subway=1 and nop "dd" go to that screen.
                        if (JsGuideV.appLevel >= 0) {
                            Log.d("JS", "MapActivity button_subway________");
                            if (JsGuideV.cityIndex == 6) {
                                bt_subway_map.setBackgroundResource(R.drawable.metro_plan40_ico);
                            }
                            if (JsGuideV.cityIndex == 1) {
                                bt_subway_map.setBackgroundResource(R.drawable.ic_vaporetto_40_ico);
                            }
                            Intent http = new Intent(MapActivityF.this, WebBrowserActivity.class);
                            http.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            http.addFlags(Intent.FLAG_FROM_BACKGROUND);
                            http.putExtra("subway", 1);
                            http.putExtra("nop", "dd");
                            startActivity(http);
                        } else {
                            String alertText1 = getString(R.string.version_trial_ended);
                            Toast toast = Toast.makeText(MapActivityF.this, alertText1, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.TOP, 0, 200);
                            toast.show();
                        }
                        break;
                }
            }
        };
        /****************** fin Appels Plugins ************************************/
        // Bouton metro

        bt_subway_map.setOnClickListener(buttonListener);
        // Bouton refresh
        refreshButton.setOnClickListener(buttonListener);
        // Bouton map plus
        mapPlusButton.setOnClickListener(buttonListener);
        // Bouton Bus
        busButton.setOnClickListener(buttonListener);
        /******************************* Fin appel des boutons (plugin) ***********************************/
        /*************** Création de la carte **********************************/
        Log.d("JS","MapActivityF__2__in____");
        // Only valid after setContentView has inflated R.id.map_frag. When the fragment is not
        // found, nothing is drawn and only the log line runs.
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map_frag);
        if(mapFragment!=null){
            Log.d("JS","MapActivityF__3__in____");
            mapFragment.setupMap();
        }
        else{
            Log.d("JS","MapActivityF__4__in____");
        }

        // Cleared so the fiveIndex set from mapOpened above applies to this creation only.
        JsGuideV.mapOpened=0;

   }
    /****************** Fin Création Oncreate ***********************/
    @Override
    public void onDestroy(){
        super.onDestroy();
        Log.d("JS", "MapActivityF Destroy ");
        // CompassJs is stopped on pause, stop and destroy. onResume restarts it only when
        // compassOnResume is 1, while the refresh button restarts it unconditionally.
        Intent intent = new Intent(MapActivityF.this, CompassJs.class);
        stopService(intent);
    }
    /****** état pause ********/
    protected void onPause() {
        super.onPause();
        Log.d("JS", "MapActivityF Pause ");
         Intent intent = new Intent(MapActivityF.this, CompassJs.class);

         stopService(intent);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 is the request made by requestLocationPermission. An empty grantResults, as when
        // the request is interrupted, is treated the same as a refusal and shows the pink toast.
        if (requestCode == 1) {//ACCESS_FINE_LOCATION
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("JS", "Permission Granted, Geolocation .");
            } else {
                Toast toast = Toast.makeText(getApplicationContext(), "Geolocation refused", Toast.LENGTH_LONG);
                toast.getView().setBackgroundColor(Color.parseColor("#ffcdd2"));
                TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
                v.setTextColor(Color.BLACK);
                toast.show();
            }

            return;
        }
    }
    /****** état Resume ********/
    protected void onResume() {
        super.onResume();
        Log.d("JS", "MapActivityF Resume ");
        // CompassJs is restarted on resume only when compassOnResume is 1, even though onPause
        // always stops it.
        if(JsGuideV.compassOnResume==1) {
            Intent compassIntent = new Intent(MapActivityF.this, CompassJs.class);
            startService(compassIntent);
        }
    }
    public void onStart(){
         super.onStart();

    }
    public void onStop(){
         super.onStop();
         Log.d("JS", "MapActivityF Stop ");
          Intent intent = new Intent(MapActivityF.this, CompassJs.class);
          stopService(intent);
    }
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate only when the relaunch intent carries no extras.
        outState.putInt("theme", themeId);
    }

}
