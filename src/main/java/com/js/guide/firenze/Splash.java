/*
 * Records startup values in static fields, checks that the screen is in portrait, reconciles the
 * stored photos preference with the storage permission, and then starts a MapLoadTask with the
 * progress bar. In any other orientation it shows a dialog and goes no further. When the
 * LoadListener callback onFinished is called, it opens JsGuideV and finishes itself. The public
 * static fields, such as prefs and the per-city myPicsOnOff slots, are written here for other
 * classes to read.
 */
package com.js.guide.firenze;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class Splash extends Activity implements MapLoadTask.LoadListener {

    ProgressBar progressBar;

    private static Splash instance;
    public static UserRecord appState;
    static ArrayList<Favorite2> savedFavorites = new ArrayList<>();
    public static int selectedIndex = 0;

    public static int status = 0;

    public static int mode = 4;
    public static String separator = " ";


    public static String counterText = "0";
    public static String currentDateandTime2;

    public static String dbVersion = "1";
    public static String appCode = "1";

    public static int initState = 1;

    public static SharedPreferences prefs=null;


    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }


    static int mapStorageMode = 1;

    /**
     * Each slot holds 1 or 0, copied from the see_myphotos preference. With seven slots,
     * JsGuideV.cityIndex must lie in 0..6 when onCreate writes to it.
     */
    public static int[] myPicsOnOff = {0,0,0,0,0,0,0};// one entry per city index

    public static int permissionGranted=0;  // set to 1 when photos are enabled and the storage permission is available

    /**
     * Builds the dialog but does not show it. Its only button dismisses it; it neither changes the
     * orientation nor resumes startup.
     */
    private AlertDialog createPortraitDialog() {

        Log.d("JS", "JsGuieV_dailog portrait 0_________");
        AlertDialog alert_box = new AlertDialog.Builder(this).setTitle(getString(R.string.portraitmode)).setMessage(getString(R.string.asktochangemode)).setIcon(R.drawable.portrait_ico)
                .setPositiveButton(getString(R.string.ask_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Log.d("JS", "JsGuieV_dailog portrait 1_________");

                                dialog.dismiss();
                            }
                        }).create();
        Log.d("JS", "JsGuieV_dailog portrait 2_________");

        return alert_box;

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getApplicationContext();
        instance = this;

        // The "1" defaults of dbVersion and appCode last only until this point, where the string
        // resources replace them.
        Splash.dbVersion = this.getString(R.string.db_version);
        Splash.appCode = this.getString(R.string.app_code);


        Splash.mode = 4;


        // The pattern gives the day, the month name abbreviated in the default locale, a
        // four-digit year, and the 24-hour hour and minute, all separated by spaces.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH mm");
        currentDateandTime2 = sdf.format(Calendar.getInstance().getTime());

        setContentView(R.layout.splash_screen);

        int orientation = this.getResources().getConfiguration().orientation;
        // Portrait is locked so that a rotation cannot recreate the activity while it loads. Any
        // other orientation shows the dialog and returns, so no progress bar lookup, preference
        // check or MapLoadTask runs.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.d("JS", "JsguideV orientation 0_" + "portrait");
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            createPortraitDialog().show();
            return;
        }

        progressBar = (ProgressBar) findViewById(R.id.activity_splash_progress_bar);

        getIntent().getExtras();

        Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.wait_init), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP, 0, 100);
        toast.getView().setBackgroundColor(Color.parseColor("#c5e1a5"));
        TextView text = (TextView) toast.getView().findViewById(android.R.id.message);
        text.setTextColor(Color.BLACK);
        toast.show();


        SharedPreferences.Editor editorPrefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(Splash.this);
        editorPrefs = prefs.edit();

        Boolean photosOnOffPrefs =  prefs.getBoolean("photos", false);
        // The two SDK tests are complementary, so on every API level the result equals the stored
        // photos flag.
        photosOnOffPrefs = (photosOnOffPrefs && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                || (photosOnOffPrefs && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M);

        if (
                photosOnOffPrefs)
        {
            // Runtime permissions exist only from API 23 (M). On those devices a missing storage
            // permission switches the photos preference off, and commit writes it synchronously so
            // that later reads already see false.
            if (!hasStoragePermission() && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                Log.d("JS", "Splash - Photos and Permission nok");
                editorPrefs.putBoolean("photos", false);
                editorPrefs.commit();
            }
            else {
                //Permission granted or not requested
                Log.d("JS", "Splash - Photos and Permission ok");
                // Reached when the permission is held or the device is below API 23. Nothing here
                // sets it back to 0.
                permissionGranted=1;
            }
        }

        if (prefs.getBoolean("see_myphotos", false)) {
            myPicsOnOff[JsGuideV.cityIndex]=1;
        } else {
            myPicsOnOff[JsGuideV.cityIndex]=0;
        }

        Log.d("JS", "Splash - see_myphotos = "+prefs.getBoolean("see_myphotos", false)+ " myPics_onoff = "+myPicsOnOff[JsGuideV.cityIndex]);

        // Splash is handed to the task both as this and through instance. The empty array means
        // execute passes no parameters.
        MapLoadTask task = new MapLoadTask(progressBar, this,
                MyApplication.getAppContext(),  Splash.instance);
        task.execute(new String[] { });

    }

    /**
     * Finishing removes Splash from the back stack, so pressing back in JsGuideV does not return
     * here.
     */
    private void openMainAndFinish() {
        openMain();
        finish();
    }

    private void openMain() {
        Intent i = new Intent(this, JsGuideV.class);
        startActivity(i);
    }

    @Override
    public void onFinished() {
        openMainAndFinish();
    }

}
