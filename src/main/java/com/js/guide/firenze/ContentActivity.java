/*
 * Hosts a ContentFragment declared in the content_activity layout and points it at the current
 * site. A theme resource id comes from the launching intent's extras or, failing those, from saved
 * state, and is applied before the layout is inflated. When extras are present,
 * JsGuideV.currentNop is handed to the fragment's showSite. On destroy the static
 * ContentFragment.speech object is shut down.
 */
package com.js.guide.firenze;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

public class ContentActivity extends FragmentActivity {

    private int theme = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        int choiceCode = JsGuideV.choiceCode;

        Bundle extras = getIntent().getExtras();
        if (extras != null)
            theme = extras.getInt("theme");
        else if (savedInstanceState != null)
            theme = savedInstanceState.getInt("theme");
        // setTheme only affects views inflated after it, so it has to come before setContentView;
        // 0, which getInt returns for a missing key, keeps the manifest theme.
        if (theme != 0)
            setTheme(theme);

            Log.d("JS", "CA__start_01__");
        setContentView(R.layout.content_activity);
            Log.d("JS", "CA__start_02__");
        if (extras != null) {
            Log.d("JS", "CA__start_10 extras =! null__");
            int category =  extras.getInt("category");
            int position =  extras.getInt("position");

            String nop = JsGuideV.currentNop;

            Log.d("JS", "CA__start_1__" + category +"_______" + position +nop);
            Bundle args = new Bundle();
            args.putString("nop",nop);
            ContentFragment topFragment = (ContentFragment)getSupportFragmentManager().findFragmentById(R.id.content_frag);

            topFragment.showSite(nop);
                }

    }

    @Override
    protected void onDestroy()
    {
        if(ContentFragment.speech!=null) {
            ContentFragment.speech.shutdown();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("theme", theme);
    }


}
