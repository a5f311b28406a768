/*
 * Portrait-only host for the framework-fragment ContentFragmentTour declared in
 * content_activity_tour. It applies a theme id from extras or saved state before inflating, then
 * saves or loads settings and readies the database, and only after that, when extras exist, passes
 * their category and position with JsGuideV.currentNop to the fragment's updateContent.
 */
package com.js.guide.firenze;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

public class ContentActivityTour extends Activity {
    private int theme = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        int choiceCode = JsGuideV.choiceCode;

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        Bundle extras = getIntent().getExtras();
        if (extras != null)
            theme = extras.getInt("theme");
        else if (savedInstanceState != null)
            theme = savedInstanceState.getInt("theme");
        // setTheme has to come before setContentView to affect the inflated views; theme 0 means
        // neither bundle supplied one.
        if (theme != 0)
            setTheme(theme);

            Log.d("JS", "CAT__start_01__");
        setContentView(R.layout.content_activity_tour);
        Log.d("JS", "CAT__start_02__");

        AppSettings settings = new AppSettings(MyApplication.getAppContext());
        if (JsGuideV.startDelay == 5) {
            settings.saveSettings();
        } else {
            settings.loadSettings();
        }

        DataRepository.ensureDatabaseReady();

        if (extras != null) {
            Log.d("JS", "CAT__start_10 extras =! null__");
            int category = extras.getInt("category");
            int position = extras.getInt("position");
            String nodeNopId = JsGuideV.currentNop;

            Log.d("JS", "CAT__start_1__" + category +"_______" + position +nodeNopId);
            // A platform Activity, so the fragment comes from getFragmentManager; it exists only
            // once setContentView has inflated the layout.
            ContentFragmentTour topFragment = (ContentFragmentTour)getFragmentManager().findFragmentById(R.id.content_frag_tour);

            Log.d("JS", "CAT__start_02__");
            topFragment.updateContent(category,position,nodeNopId);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("theme", theme);
    }


}
