/*
 * Shows the site categories in a ViewPager, one page per category or a single page in proximity
 * mode, and opens the chosen item in ContentActivityPager. When an item is chosen, it resolves the
 * item's nop through DataRepository, writes the selection into static JsGuideV fields that other
 * screens read, and passes the category, position, nop, theme and item list as intent extras. The
 * options menu switches the theme through recreate(), slides the titles fragment in or out, and
 * shows a demo dialog or notification. Taps on the notification come back as an intent that
 * onNewIntent turns into the same dialog. onNewIntent also dispatches "OnInfoSelected" and
 * "Relaunch" requests. The compass service is started in onResume when enabled and stopped in
 * onPause, onStop and onDestroy.
 */
package com.js.guide.firenze;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Arrays;

/**
 * Pager of site categories; selecting an item opens its content in ContentActivityPager.
 */
public class LesSites extends FragmentActivity
        implements TitlesFragment.OnItemChosenListener {

    /**
     * Alert dialog whose message travels in the fragment arguments under "text", so the framework
     * can rebuild the dialog with its message after the fragment is recreated.
     */
    public static class AwesomeDialogFragment extends DialogFragment {

        /**
         * Build instances only through this factory: onCreateDialog reads the message from
         * getArguments(), which is null for a fragment made with the bare constructor.
         */
        public static AwesomeDialogFragment newInstance(String message) {
            AwesomeDialogFragment frag = new AwesomeDialogFragment();

            Bundle args = new Bundle();
            args.putString("text", message);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String message = getArguments().getString("text");

            return (new AlertDialog.Builder(getActivity()))
                    .setTitle("A Dialog of Awesome")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {

                                // The handler is empty because an AlertDialog button already
                                // dismisses the dialog.
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                }
                            })
                    .create();
        }
    }


    /**
     * Style resource id given to setTheme and forwarded to launched screens under "theme". It is
     * static, so it keeps its value across instances and recreate(). Both -1 (unset) and 0 mean no
     * style is applied.
     */
    private static int theme = -1;
    /**
     * Label for the toggle-titles menu item: index 1 is used while the titles are visible, index 0
     * while they are hidden.
     */
    private String[] toggleTitleLabels = {"", ""};
    /**
     * Set only when an animation in toggleVisibleTitles ends. It is saved in onSaveInstanceState
     * and read back in onCreate.
     */
    private boolean titlesHidden = false;
    /**
     * Holds the titles animation while it runs, otherwise null. A non-null value makes the next
     * toggle cancel it and animate open.
     */
    private Animator titleAnimator;
    /**
     * While false, onPrepareOptionsMenu removes the toggle-titles item from the menu.
     */
    static boolean titlesEnabled = false;

    /**
     * The choice parameter is not read. The mode comes from JsGuideV.choiceCode, where 2 means
     * proximity.
     */
    @Override
    public void onChoiceMade(int choice, int position) {
        // The chosen row becomes a nop, then a site id. The nop and the list that the content
        // pager swipes through, proximityNfrs in mode 2 or categoryNfrs otherwise, are written to
        // JsGuideV and to the intent.
        Log.d("JS", "LesSites_onItemSelected____" + choice + "_________" + position);

        // Unlike onInfoSelected, which only raises stepCode from 0, this path always sets it to 1
        // and clears showAllNearby.
        JsGuideV.stepCode = 1;
        JsGuideV.showAllNearby = 0;
        // the current page is the category index
        currentPage = viewPager.getCurrentItem();
        // quartierId mirrors the page index. In proximity mode there is a single page, so both are
        // 0.
        JsGuideV.quartierId = currentPage;   //get category number, 0-N

        String nop = null;
        // In list modes, position is read within the current category page, and categoryNfrs is
        // refreshed for that page so the content pager gets the matching list.
        if (JsGuideV.choiceCode != 2) {
            // get the NOP, in order to get the item by key
            nop = DataRepository.getSiteNopByChoice(currentPage, position, JsGuideV.choiceCode);
            JsGuideV.categoryNfrs = DataRepository.getSiteNfrsByChoice(currentPage, JsGuideV.choiceCode);

        }
        // In proximity mode, position indexes proximityNfrList. Otherwise it is resolved within
        // the current category by getSiteNopByChoice.
        if (JsGuideV.choiceCode == 2) { // proximity
            // Here position is used directly as an index into JsGuideV.pageList, so a row at
            // position 2 picks the third name in that list.
            String nfr = JsGuideV.pageList.get(position);
            // The whole list is copied to an array, so later swipes and the compass work from this
            // snapshot rather than the live list.
            String[] proximityNfrs = JsGuideV.pageList.toArray(new String[JsGuideV.pageList.size()]);
            nop = DataRepository.getSiteNopByNfrSafe(nfr);
            Log.d("JS", "LesSites_onItemSelected__list=" + JsGuideV.pageList + "nop=" + nop + "_pos_=" + position);
            JsGuideV.proximityNfrs = proximityNfrs;
        }
        // The two branches above test choiceCode == 2 and != 2, so exactly one of them has set nop
        // before the site lookup.
        JsGuideV.siteId = DataRepository.getSiteByNop(nop).getId();
        JsGuideV.currentNop = nop;
        Log.d("JS", "LesSites_onItemSelected_nop =" + nop + "currentPage = " + currentPage);
        // Launch Item Card Activity, given the item Nop
        final Intent intent = new Intent(this, ContentActivityPager.class);
        // pass the category int id to the intent
        intent.putExtra("category", currentPage);
        intent.putExtra("position", position);
        intent.putExtra("nop", nop);
        // The theme is forwarded as it stands, including the unset -1.
        intent.putExtra("theme", theme);
        Log.d("JS", "sites onItemSelected_choix=__" + JsGuideV.choiceCode + "___items__" + Arrays.toString(JsGuideV.proximityNfrs));
        // These four checks act as one if/else on choiceCode. Mode 2 uses proximityNfrs for both
        // the "proxi_nfrItems" extra and siteNames, other modes use categoryNfrs for both, so the
        // swipe list and the compass names always match.
        if (JsGuideV.choiceCode == 2) {
            intent.putExtra("proxi_nfrItems", JsGuideV.proximityNfrs);
        }
        if (JsGuideV.choiceCode != 2) {
            intent.putExtra("proxi_nfrItems", JsGuideV.categoryNfrs);  // list of items for Swipe Pager
        }
        if (JsGuideV.choiceCode == 2) {   // passing data for compass
            JsGuideV.siteNames = JsGuideV.proximityNfrs;
        }
        if (JsGuideV.choiceCode != 2) {   // passing data for compass
            JsGuideV.siteNames = JsGuideV.categoryNfrs;
        }

        JsGuideV.currentNop = nop;
        startActivity(intent);
    }

    // Show an item in a new Activity
    public void onInfoSelected(String nop) {
        // Opens a known nop rather than a list row. onNewIntent reaches this method when an intent
        // carries methodName "OnInfoSelected".
        Log.d("JS", "Sites_onInfoSelected____");
        JsGuideV.siteId = DataRepository.getSiteByNop(nop).getId();
        // stepCode is only raised from 0 to 1. Any other value is kept.
        if (JsGuideV.stepCode == 0) {
            JsGuideV.stepCode = 1;
        }
        // the current page is the category index
        currentPage = viewPager.getCurrentItem();
        JsGuideV.quartierId = currentPage;   //get category number, 0-N

        // categoryNfrs is refreshed even in proximity mode. In that mode the intent carries
        // proximityNfrs instead, as an earlier onChoiceMade left it.
        JsGuideV.categoryNfrs = DataRepository.getSiteNfrsByChoice(currentPage, JsGuideV.choiceCode);
        final Intent intent = new Intent(this, ContentActivityPager.class);
        if (JsGuideV.choiceCode == 2)
            intent.putExtra("proxi_nfrItems", JsGuideV.proximityNfrs);

        if (JsGuideV.choiceCode != 2)
            intent.putExtra("proxi_nfrItems", JsGuideV.categoryNfrs);  // list of items for Swipe Pager

        intent.putExtra("category", currentPage);   //pass the category int id to the intent
        // Position is always 0 here; it is not the nop's index in the list.
        intent.putExtra("position", 0);
        intent.putExtra("nop", nop);
        intent.putExtra("theme", theme);
        JsGuideV.currentNop = nop;
        Log.d("JS", "LesSites_onInfoSelected__cat_" + currentPage + "___nop__" + nop + "items" + JsGuideV.proximityNfrs);
        startActivity(intent);
        Log.d("JS", "Sites_onInfoSelected_items_" + JsGuideV.categoryNfrs);
    }

    // PendingIntent to show a dialog
    PendingIntent createDialogIntent(String text) {
        // This action string is the one onNewIntent checks for. The request code is
        // text.hashCode(), so two different texts give two separate PendingIntents instead of one
        // reusing the other's extras, since extras are ignored when PendingIntents are matched.
        String action = "com.js.guide.firenze.action.DIALOG";
        return PendingIntent.getActivity(this, text.hashCode(),
                new Intent(action).putExtra(Intent.EXTRA_TEXT, text)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);
    }

    // Builds the dialog fragment and shows it
    void showDialog(String text) {
        // The dialog is shown through getFragmentManager() because AwesomeDialogFragment extends
        // the framework DialogFragment, not the support one. It is added under the tag "dialog".
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction();
        AwesomeDialogFragment frag = AwesomeDialogFragment.newInstance(text);
        frag.show(getFragmentManager(), "dialog");
    }

    /**
     * With custom true, the notification uses the RemoteViews layout with its own dialog button
     * and a scaled large icon. With false, it uses the standard title and text with a count of 7.
     * Both variants open the dialog when tapped.
     */
    void showNotification(boolean custom) {
        Resources res = getResources();
        NotificationManager nm =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder b = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_notify_example)
                .setAutoCancel(true)
                .setTicker(getString(R.string.notification_text))
                .setContentIntent(createDialogIntent("Tapped the notification entry."));

        if (custom) {
            RemoteViews rv = new RemoteViews(getPackageName(), R.layout.notification);
            rv.setTextViewText(R.id.notification_title, getString(R.string.app_name));
            rv.setOnClickPendingIntent(R.id.notification_button,
                    createDialogIntent("Tapped the 'dialog' button in the notification."));
            b.setContent(rv);

            // Create a scaled bitmap for remote views in notifications
            Bitmap originalIcon = BitmapFactory
                    .decodeResource(res, R.drawable.notification_default_largeicon);
            // The icon is scaled to the system's large-icon size, with filtering off.
            Bitmap scaledIcon = Bitmap.createScaledBitmap(originalIcon,
                    res.getDimensionPixelSize(android.R.dimen.notification_large_icon_width),
                    res.getDimensionPixelSize(android.R.dimen.notification_large_icon_height),
                    false);
            // createScaledBitmap hands back originalIcon itself when it already has that size.
            if (scaledIcon != originalIcon) originalIcon.recycle();
            b.setLargeIcon(scaledIcon);
        } else {
            b.setNumber(7)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.notification_text));
        }

        // The id is always 1, so each call replaces the notification posted before it.
        nm.notify(1, b.getNotification());
    }

    /**
     * Animates the titles fragment open or closed: its bottom edge in portrait,
     * its right edge in landscape, together with its alpha.
     */
    public void toggleVisibleTitles() {
        // Direction is chosen from the current state. Visible and idle means close. Hidden means
        // open. In the middle of a close, fragment.isHidden() is still false but titleAnimator is
        // set, so the close is cancelled and the fragment opens again.
        Log.d("JS", "MA_tVT1_toggleVisibleTitles____blah blah");
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final Fragment fragment = fragmentManager.findFragmentById(R.id.titles_frag);
        final View view = fragment.getView();
        final boolean portrait = (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT);
        final boolean animationOpen = fragment.isHidden() || titleAnimator != null;


        if (titleAnimator != null) {
            // The old animator is cancelled before titleAnimator is reassigned at the end. That
            // way, when an old opening listener clears the field in its onAnimationEnd, it cannot
            // wipe the new reference.
            titleAnimator.cancel();
        }


        // Create Animators for the titles fragment, with animation depending on orientation
        final ObjectAnimator animator = ObjectAnimator
                .ofPropertyValuesHolder(view,
                        PropertyValuesHolder.ofInt(portrait ? "bottom" : "right",
                                animationOpen ? getResources()
                                        .getDimensionPixelSize(R.dimen.titles_size) : 0),
                        PropertyValuesHolder.ofFloat("alpha", animationOpen ? 1.0f : 0.0f));


        // Update height/width as the layout animation occurs
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        // getAnimatedValue() with no name returns the first holder's value, which is the int edge
        // from ofInt, hence the Integer cast. Writing it into the layout params resizes the
        // layout, not just the view bounds. For example, a portrait open moves the height toward
        // titles_size pixels.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if (portrait) {
                    params.height = (Integer) valueAnimator.getAnimatedValue();
                } else {
                    params.width = (Integer) valueAnimator.getAnimatedValue();
                }
                view.setLayoutParams(params);
            }
        });


        // Opening: show the fragment first, then animate it in
        if (animationOpen) {
            // The fragment must be shown before the animation starts, otherwise it would grow
            // while still hidden.
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.show(fragment);
            transaction.commit();

            animator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Clean up after animation is complete
                    titleAnimator = null;
                    // invalidateOptionsMenu makes onPrepareOptionsMenu relabel the toggle from the
                    // new titlesHidden.
                    titlesHidden = false;
                    invalidateOptionsMenu();
                }
            });
        }
        // The opposite of the above, animate closing the titles fragment
        else {
            animator.addListener(new AnimatorListenerAdapter() {
                // Each close listener has its own flag. onAnimationEnd also fires after a cancel,
                // and without the flag a reversed close would still hide the fragment.
                boolean cancelled;

                @Override
                public void onAnimationCancel(Animator animator) {
                    cancelled = true;
                    super.onAnimationCancel(animator);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (cancelled) {
                        return;
                    }
                    // Clean up after animation is complete
                    titleAnimator = null;
                    // The hide is committed only at the end of the animation, so the fragment
                    // stays visible while it shrinks.
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.hide(fragment);
                    transaction.commit();
                    titlesHidden = true;
                    invalidateOptionsMenu();
                }
            });

        }

        // Start the animation
        animator.start();
        // Stored so a toggle during the animation can cancel it and pick the open direction.
        titleAnimator = animator;
        // This re-runs the launch intent's handling. If the activity was started with methodName
        // "OnInfoSelected" or "Relaunch", toggling the titles repeats that action.
        onNewIntent(getIntent());
    }

    /**
     * Index of the page the pager shows, read again from viewPager before each use.
     */
    public int currentPage = 0;
    /**
     * Page to open first, taken from the "askForPage" extra or from a Relaunch request.
     */
    private int askForPage = 0;
    // Pager
    public ViewPager viewPager;


    public void mapClick(View view) {

    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        Log.d("JS", "LesSites0___start__choix _" + JsGuideV.choiceCode);

        Bundle extras = getIntent().getExtras();
        // These defaults select the sites menu and reset the step and nearby flags on every
        // creation.
        JsGuideV.menuType = 1;   // sites=1
        JsGuideV.stepCode = 0;
        JsGuideV.showAllNearby = 0;
        // The theme saved before a rebuild (the theme toggle's recreate) takes precedence over the
        // launch extras. A missing "theme" extra reads as 0.
        if (extras != null) {
            theme = extras.getInt("theme");

            try {
                askForPage = extras.getInt("askForPage");
                Log.d("JS", "sites bundle" + askForPage);
            } catch (ClassCastException e) {
                askForPage = 0;
            }
        }
        if (savedState != null) {
            // A bundle saved by recreate() carries the toggled theme, so it overrides the launch
            // extra.
            theme = savedState.getInt("theme");
        }

        // change style as desired; 0 and the unset -1 name no style
        if (theme != 0 && theme != -1) {
            // setTheme must run before setContentView, because the views are inflated with the
            // theme that is active at that moment.
            setTheme(theme);
        }

        setContentView(R.layout.main_sites_pager);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Save or restore the user settings
        AppSettings loader = new AppSettings(MyApplication.getAppContext());
        Log.d("JS", "LesSites__start_01_choix_" + JsGuideV.choiceCode);
        // When JsGuideV.startDelay is 5 the current settings are saved; any other value loads the
        // stored ones.
        if (JsGuideV.startDelay == 5)
            loader.saveSettings();
        else
            loader.loadSettings();

        DataRepository.ensureDatabaseReady();
        // menuType was set to 1 above. This restores the defaults if the settings load left it at
        // 0.
        if (JsGuideV.menuType == 0) {
            JsGuideV.menuType = 1;
            JsGuideV.choiceCode = 1;
            JsGuideV.stepCode = 0;
        }

        // Cleared so that no item counts as selected until a new choice is made.
        JsGuideV.currentNop = null;

        if (null != savedState) {
            int newTheme = savedState.getInt("theme", -1);
            if (newTheme != -1) {
                setTheme(newTheme = theme = savedState.getInt("theme"));
            }
            // Restored from the flag written in onSaveInstanceState.
            titlesHidden = savedState.getBoolean("titlesHidden");
        }

        Log.d("JS", "LesSitesPager__1________" + JsGuideV.choiceCode);

        // Set up the action bar
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(R.drawable.logo);


        // load the site categories; on error go home (JsGuideV)
        DataRepository.getCategories("sites");

        // On a category load error, setup stops here and JsGuideV is started, so no pager is
        // built; this screen closes rather than stay behind without one.
        if (JsGuideV.backPressCount == 1) {
            // backPressCount == 1 is read as the category-load error signal.
            Log.d("JS", "Les Sites____getCategories(sites) error 1");
            JsGuideV.menuType = 1;
            JsGuideV.choiceCode = 1;
            JsGuideV.stepCode = 0;
            startActivity(new Intent(this, JsGuideV.class));
            finish();
            return;
        }
        // sites
        if (JsGuideV.menuType == 1 && JsGuideV.choiceCode != 2) {
            // The page count depends on menuType and choiceCode. List modes get one page per
            // category, for example six site categories give six pages, while proximity and the
            // other modes get a single page. Sites test choiceCode != 2; restaurants and shops
            // test <= 1 and >= 2.
            JsGuideV.categoryPageCount = DataRepository.getCategories("sites").length;  // tot cats for index
        }
        if (JsGuideV.menuType == 1 && JsGuideV.choiceCode == 2) { // proximity
            JsGuideV.categoryPageCount = 1;
        }

        // restaurants
        if (JsGuideV.menuType == 2 && JsGuideV.choiceCode <= 1) {
            JsGuideV.categoryPageCount = DataRepository.getCategories("restaus").length;
        }

        if (JsGuideV.menuType == 2 && JsGuideV.choiceCode >= 2) {
            JsGuideV.categoryPageCount = 1;
        }

        // shops
        if (JsGuideV.menuType == 4 && JsGuideV.choiceCode <= 1) {
            JsGuideV.categoryPageCount = DataRepository.getCategories("shops").length;
        }

        if (JsGuideV.menuType == 4 && JsGuideV.choiceCode >= 2) {
            JsGuideV.categoryPageCount = 1;
        }


        // Initialize the ViewPager and set an adapter
        PagerAdapter adapter = new ChoicePagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        adapter.notifyDataSetChanged();
        // The adapter is attached before setCurrentItem, so the requested page exists when it is
        // selected.
        viewPager.setAdapter(adapter);
        Log.d("JS", "LesSites__start_03___");

        // ViewPager clamps an out-of-range index, so an askForPage of 9 with 4 pages opens the
        // last page. currentPage then follows the page actually shown.
        viewPager.setCurrentItem(askForPage);
        currentPage = viewPager.getCurrentItem();
    }

    // from menu/main_menu.xml
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The camera item is dropped on devices without a camera, and search is kept only while
        // choiceCode is 1. The SearchView uses this activity's searchable configuration.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem menuItemSearch = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) menuItemSearch.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            menu.removeItem(R.id.menu_camera);
        }
        if (JsGuideV.choiceCode != 1) {
            menu.removeItem(R.id.action_search);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("JS", "Sites Destroy ");
        // The compass is started only in onResume and stopped here, in onPause and in onStop, so
        // it runs only while this screen is in the foreground.
        stopService(new Intent(LesSites.this, CompassJs.class));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("JS", "LesSites_Intent new____");

        // Intents from the notification PendingIntents arrive here and show their text in the
        // dialog.
        if ("com.js.guide.firenze.action.DIALOG".equals(intent.getAction())) {
            showDialog(intent.getStringExtra(Intent.EXTRA_TEXT));
        }

        if (intent.getExtras() != null) {
            if (intent.getExtras().containsKey("methodName")) {
                Log.d("JS", "LesSites_Intent new___1_");
                // methodName selects the request: "OnInfoSelected" opens the given nop, and
                // "Relaunch" restarts this screen on a requested page.
                if (intent.getStringExtra("methodName").equals("OnInfoSelected")) {
                    String nop = intent.getStringExtra("nop");
                    Log.d("JS", "LesSites_Intent vers onInfoSelected____" + nop);
                    onInfoSelected(nop);
                }
                if (intent.getStringExtra("methodName").equals("Relaunch")) {
                    String nop = intent.getStringExtra("nop");
                    askForPage = intent.getIntExtra("askForPage", 0);
                    Log.d("JS", "LesSites_Intent vers Relaunch__TypeChoix__" + JsGuideV.menuType + "__choix=" + JsGuideV.choiceCode + "___nop=" + nop);
                    // Relaunch the same activity with the same intent data; this is different from simple recreate()
                    Intent relaunchIntent = getIntent();
                    relaunchIntent.putExtra("askForPage", askForPage);
                    finish();
                    startActivity(relaunchIntent);
                }
            }
        }
    }

    // from menu/main_menu.xml
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Log.d("JS", "MA_OIS10_onOptionsItemSelected__________blah blah");

        // Handle presses on the action bar items
        switch (menuItem.getItemId()) {

            case R.id.action_search:
                Log.d("JS", "MA_OIS11_onOptionsItemSelected__________blah blah");
                // Returning true leaves the action view to expand the SearchView.
                return true;

            case R.id.menu_preferences:
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                final String user = sharedPrefs.getString("username", "NA");
                final boolean updates = sharedPrefs.getBoolean("applicationUpdates", false);
                final String type = sharedPrefs.getString("downloadType", "1");
                // Opens the settings screen.
                startActivity(new Intent(this, SettingsActivity.class));
                return true;

            case R.id.map:
                // The map item only logs and consumes the press.
                Log.d("JS", "LesSites__call mapActivity__in onOptionsItemsSelected____");
                return true;

            case R.id.menu_camera:
                Intent intentCamera = new Intent(this, CameraActivity.class);
                // The camera screen gets the same theme value.
                intentCamera.putExtra("theme", theme);
                startActivity(intentCamera);
                return true;

            case R.id.menu_toggleTheme:
                // Any theme other than Dark, including the unset -1 and 0, switches to Dark.
                // recreate() passes the new value through onSaveInstanceState, and onCreate
                // applies it before inflating the layout.
                if (theme == R.style.AppTheme_Dark) {
                    theme = R.style.AppTheme_Light;
                } else {
                    theme = R.style.AppTheme_Dark;
                }
                recreate();
                return true;

            case R.id.menu_toggleTitles:
                toggleVisibleTitles();
                return true;

            case R.id.menu_showDialog:
                showDialog("This is indeed an awesome dialog.");
                return true;

            case R.id.menu_showStandardNotification:
                showNotification(false);
                return true;

            case R.id.menu_showCustomNotification:
                showNotification(true);
                return true;

            case R.id.menu_stopApp:
                Log.d("JS", "JsGuieV_Menu_onOptionsItemSelected___stop_______onStop");
                final Intent homeIntent = new Intent(getApplicationContext(), JsGuideV.class);
                // With CLEAR_TOP, activities above an existing JsGuideV in the task are finished.
                // The "LOGOUT" extra is left for JsGuideV to act on.
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                homeIntent.putExtra("LOGOUT", true);
                startActivity(homeIntent);

                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // This runs again after each invalidateOptionsMenu, so the label follows titlesHidden:
        // visible titles use label 1, hidden titles use label 0.
        if (!titlesEnabled) {
            menu.removeItem(R.id.menu_toggleTitles);
        } else {
            menu.findItem(R.id.menu_toggleTitles).setTitle(toggleTitleLabels[!titlesHidden ? 1 : 0]);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("JS", "Sites Pause ");
        stopService(new Intent(LesSites.this, CompassJs.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("JS", "Sites Resume ");
        if (JsGuideV.compassEnabled == 1) {  // compass
            // The compass service runs only when JsGuideV.compassEnabled is 1.
            startService(new Intent(LesSites.this, CompassJs.class));
        }
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Both values are read back in onCreate after a recreate() or a process restart.
        savedInstanceState.putInt("theme", theme);
        savedInstanceState.putBoolean("titlesHidden", titlesHidden);
    }

    // stop the Compass service
    @Override
    public void onStop() {
        super.onStop();
        Log.d("JS", "Sites Stop ");
        stopService(new Intent(LesSites.this, CompassJs.class));
    }

}
