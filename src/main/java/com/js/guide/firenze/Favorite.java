/*
 * Runs the favorites screen: onCreate puts a FavoriteTitleFragment into the favorite_container
 * layout and wires four buttons through one shared click listener. The map and delete buttons read
 * the checked favorites from DataRepository and either show a toast, when that call returns null,
 * or start MapActivityF or Extra1s. The add button swaps in an AddFavoriteFragment. The close
 * button and the back key both clear the back stack and return to JsGuideV. The options menu shows
 * a dialog or a notification, switches the theme through recreate() and the saved "theme" value,
 * or opens CameraActivity, while the lifecycle callbacks start and stop the CompassJs service.
 */
package com.js.guide.firenze;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

/**
 * Implements the title fragment's selection callback, but the buttons read the checked favorites
 * from DataRepository rather than from that callback.
 */
public class Favorite extends FragmentActivity
        implements FavoriteTitleFragment.OnFavoriteSelectedListener {

    /**
     * Holds the transaction built in onCreate, and is set only when that method adds the title
     * fragment.
     */
    FragmentTransaction transaction = null;

    Button buttonMap;
    Button buttonClose;
    Button buttonDelete;
    Button buttonAdd;

    /**
     * Holds the last result of DataRepository.getFavoriteIdChecked from the map or delete button,
     * and is null until one of them is pressed.
     */
    private String[] selectedItems = null;


    /**
     * The compass service runs only while this screen is in the foreground. It is stopped in
     * onPause, onStop and onDestroy, and restarted in onResume only when JsGuideV.compassOnResume is
     * 1.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d("JS", "Favorite Pause ");
        stopService(new Intent(this, CompassJs.class));

    }

    PendingIntent createContentIntent(String message) {
        // The request code is the message's hash, so each distinct text gets its own PendingIntent.
        // With flags 0, an existing match keeps its original extras, so two texts with equal
        // hashes would share the first one's text.
        return PendingIntent.getActivity(Favorite.this, message.hashCode(),
                new Intent("com.js.guide.firenze.action.DIALOG")
                        .putExtra(Intent.EXTRA_TEXT, message)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                0);
    }

    /**
     * Uses the framework FragmentManager because AwesomeDialogFragment extends
     * android.app.DialogFragment; show() adds the fragment under the tag "dialog" and commits the
     * transaction itself.
     */
    void showDialog(String message) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        DialogFragment newFragment = AwesomeDialogFragment.newInstance(message);
            newFragment.show(ft, "dialog");

    }

    /**
     * Posts one notification whose tap opens the DIALOG action with a fixed text. The custom
     * branch adds a layout whose button carries a second PendingIntent with different text, and
     * the plain branch sets the title, the text and a count.
     */
    void showNotification( boolean withCustomLayout) {
        Resources res = getResources();
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder builder = new Notification.Builder(Favorite.this)
                .setSmallIcon(R.drawable.ic_stat_notify_example)
                .setAutoCancel(true)
                .setTicker(getString(R.string.notification_text))
                .setContentIntent(createContentIntent("Tapped the notification entry."));

        if (withCustomLayout) {

            RemoteViews notificationView = new RemoteViews(getPackageName(), R.layout.notification);
            notificationView.setTextViewText(R.id.notification_title, getString(R.string.app_name));
            notificationView.setOnClickPendingIntent(R.id.notification_button, createContentIntent("Tapped the 'dialog' button in the notification."));

            builder.setContent(notificationView);

            Bitmap largeIcon = BitmapFactory.decodeResource(res, R.drawable.notification_default_largeicon);

            // Scales to the system's large-icon width and height so the icon fits the expanded
            // view, with filtering off.
            Bitmap scaledIcon = Bitmap.createScaledBitmap(largeIcon,
                    res.getDimensionPixelSize(android.R.dimen.notification_large_icon_width),
                    res.getDimensionPixelSize(android.R.dimen.notification_large_icon_height), false);
            // Recycle the initial bitmap, as we are no longer using it; createScaledBitmap hands
            // back largeIcon itself when it already has that size.
            if (scaledIcon != largeIcon) largeIcon.recycle();
            // Set extended view's large icon picture
            builder.setLargeIcon(scaledIcon);


        } else {
            // The count 7 is shown on the plain entry only; the custom layout has no field for it.
            builder.setNumber(7)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.notification_text));
        }

        // A fixed id of 1 means a later call replaces the earlier notification rather than adding
        // a second one.
        nm.notify(1, builder.getNotification());

    }

    /**
     * Static and built through newInstance so the framework can recreate it with the no-argument
     * constructor; the message travels in the arguments Bundle under "text", so it survives that
     * recreation.
     */
    public static class AwesomeDialogFragment extends DialogFragment {
        public static AwesomeDialogFragment newInstance(String message) {
            AwesomeDialogFragment fragment = new AwesomeDialogFragment();
            Bundle args = new Bundle();
            args.putString("text", message);
            fragment.setArguments(args);
            return fragment;
        }


        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            String message = getArguments().getString("text");
            return new AlertDialog.Builder(getActivity())
                    .setTitle("A Dialog of Awesome")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        // The empty handler still gives the dialog an OK button, and pressing it
                        // closes the dialog.
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    })
                    .create();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("JS", "Favorite Resume ");
        // The shared flag is checked on every resume, so a change made elsewhere takes effect the
        // next time this screen comes to the front.
        if (JsGuideV.compassOnResume == 1) {
            startService(new Intent(this, CompassJs.class));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("JS", "Favorite Stop ");
        stopService(new Intent(this, CompassJs.class));
    }

    /**
     * Replaces the default back behaviour by not calling super; it does the same steps as the
     * close button.
     */
    @Override
    public void onBackPressed() {
        Log.d("JS", "Favorite_backPressed");
        FragmentManager fm = getFragmentManager();
        // popBackStack is asynchronous, so the entry count stays fixed during the loop and one pop
        // is queued for each entry present when the loop starts.
        for(int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            fm.popBackStack();
        }
        Intent homeIntent = new Intent(Favorite.this, JsGuideV.class);
        homeIntent.putExtra("action", 1);
        // With CLEAR_TOP and SINGLE_TOP, an existing JsGuideV in the task is brought forward, the
        // activities above it are removed, and it receives this intent rather than being created
        // again.
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Favorite.this.startActivity(homeIntent);
        Favorite.this.finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("JS","Favorite___start___");


        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            // When the launcher starts this activity but the task already has other activities
            // below it, it finishes at once, so no second copy is stacked on top.
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                Log.d("JS", "Main Activity is not the root.  Finishing Main Activity instead of launching.");
                finish();
                return;
            }
        }
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // These shared static fields tell other screens where the user is; menuType 5 is what the
        // map button later passes as "param1".
        JsGuideV.menuType = 5;
        JsGuideV.choiceCode = 6;
        JsGuideV.stepCode = 0;




        // setTheme must run before setContentView, because views inflated afterwards keep the old
        // style; -1 means no theme was chosen, so the default is kept.
        if (savedInstanceState != null && savedInstanceState.getInt("theme", -1) != -1) {
            setTheme(theme = savedInstanceState.getInt("theme"));
        }
        setContentView(R.layout.favorite_main);
        TextView textView_cf = (TextView) findViewById(R.id.textView_favorite2);
        textView_cf.setText(getString(R.string.ownfav_explain));
        textView_cf.setMovementMethod(new ScrollingMovementMethod());
        // Ticks left from a former use are cleared; a rebuilt screen keeps its list and ticks.
        if (savedInstanceState == null) {
            DataRepository.resetFavoritesFormerUse();
        }
/**
 * attention --> bach stack !!
 */
        FragmentManager fm = getFragmentManager();


        // A rebuilt screen gets its fragment back from the saved state, so a new one is added only
        // to an empty container.
        if (fm.findFragmentById(R.id.favorite_container) == null) {

            // Create a new fragment to show
            FavoriteTitleFragment titleFragment = new FavoriteTitleFragment();


            // Start the fragment transaction
            transaction = fm.beginTransaction();
            // Add the fragment into the container
            transaction.add(R.id.favorite_container, titleFragment);

            // The initial add goes on the back stack, and this is the entry that the close and
            // back paths pop.
            transaction.addToBackStack(null);

            transaction.commit();
        }


        buttonMap = (Button) this.findViewById(R.id.button_map);
        buttonClose = (Button) this.findViewById(R.id.button_close);
        buttonDelete = (Button) this.findViewById(R.id.button_delete);
        buttonAdd = (Button) this.findViewById(R.id.button_add);


        final int threeIndex = JsGuideV.threeIndex;


        // One listener serves all four buttons and branches on the clicked view's id.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                switch (view.getId()) {

                    case R.id.button_map:


                        selectedItems = DataRepository.getFavoriteIdChecked();

                        if (selectedItems == null) {
                            // Reached when getFavoriteIdChecked returns null; the activity stays
                            // on this screen and only the log line follows.
                            Toast.makeText(Favorite.this, "Choisir un POI et un seul", Toast.LENGTH_LONG).show();

                        } else {
                            // returnHomeOnBack is set only on the path that opens the map.
                            JsGuideV.returnHomeOnBack = 1;
                            Intent intent = new Intent(Favorite.this, MapActivityF.class);
                            intent.putExtra("param1", JsGuideV.menuType);
                            Favorite.this.startActivity(intent);
                        }
                        Log.d("JS", "CF_onMapItemSelected_2___" + JsGuideV.menuType + "__" + JsGuideV.choiceCode + "_" + JsGuideV.stepCode + "_" + JsGuideV.siteId + "_" + JsGuideV.tourId + "_");
                        break;

                    case R.id.button_delete:
                        Log.d("JS", "Favorite_del");

                        selectedItems = DataRepository.getFavoriteIdChecked();
                        if (selectedItems == null) {
                            Toast.makeText(Favorite.this, getString(R.string.chooseOnlyOne), Toast.LENGTH_LONG).show();
                        } else {
                            // The checked entries are removed before Extra1s starts; this activity
                            // is not finished, so it remains below Extra1s.
                            DataRepository.deleteCheckedFavorites();
                            Intent intent = new Intent(Favorite.this, Extra1s.class);
                            Favorite.this.startActivity(intent);
                        }
                        break;

                    case R.id.button_add:
                        // button add... fragmentset page...
                        buttonAdd.setVisibility(View.GONE);
                        buttonMap.setVisibility(View.GONE);
                        buttonDelete.setVisibility(View.GONE);

                        AddFavoriteFragment addFragment = new AddFavoriteFragment();
                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.favorite_container, addFragment);
                        fragmentTransaction.commit();
                        Log.d("JS","Favorite_add");

                        break;


                    case R.id.button_close:
                        FragmentManager fm = getFragmentManager();
                        for(int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                            fm.popBackStack();
                        }
                        Intent homeIntent = new Intent(Favorite.this, JsGuideV.class);
                        homeIntent.putExtra("action", 1);
                        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        Favorite.this.startActivity(homeIntent);
                        Favorite.this.finish();
                        break;
                }
            }
        };


        buttonMap.setOnClickListener(onClickListener);
        buttonClose.setOnClickListener(onClickListener);
        buttonDelete.setOnClickListener(onClickListener);
        buttonAdd.setOnClickListener(onClickListener);


    }


    /**
     * Left empty; no state changes when a title is picked.
     */
    @Override
    public void onFavoriteSelected(int index, int catId) {

    }

    private String[] toggleTitles = { "", "" };



    /**
     * The resource id of the chosen style, or -1 when none has been chosen; it is saved across
     * recreation and passed to the camera screen.
     */
    private int theme = -1;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("theme", theme);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);

        // Links the SearchView to this activity's searchable configuration, found through its
        // component name.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // Some hardware doesn't have cameras so don't show the option if the camera does not exist
        PackageManager packageManager = getPackageManager();
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            menu.removeItem(R.id.menu_camera);
        }
        menu.removeItem(R.id.action_search);

        // Returning true makes the inflated menu visible.
        return true;
    }

    private boolean titlesHidden = false;
    private boolean hasTitles = false;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Toggle titles option (removed if there are no titles)
        if (!hasTitles) {
            // The toggle entry is removed whenever hasTitles is false. Otherwise its title is
            // toggleTitles[0] when titlesHidden is true and toggleTitles[1] when it is false.
            menu.removeItem(R.id.menu_toggleTitles);
        } else {
            MenuItem menuItem = menu.findItem(R.id.menu_toggleTitles);
            menuItem.setTitle(toggleTitles[titlesHidden ? 0 : 1]);
        }
        // Calling super keeps the default preparation, and its result decides whether the menu is
        // shown.
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("JS", "Favorite Destroy ");
        stopService(new Intent(this, CompassJs.class));
    }

    /**
     * Each handled item returns true to stop further dispatch, and any unknown id falls through to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Log.d("JS", "Favorite_onOptionsItemSelected__________");
        switch (item.getItemId()) {
            case R.id.action_search: {
                Log.d("JS", "MA_OIS11_onOptionsItemSelected__________");
                // The search entry is consumed here without any further action.
                return true;
            }
            case R.id.menu_showDialog:
                showDialog("This is indeed an awesome dialog.");
                return true;
            case R.id.menu_showStandardNotification:
                showNotification(false);
                return true;
            case R.id.menu_showCustomNotification:
                showNotification(true);
                return true;
            case R.id.menu_toggleTheme:
                // theme starts at -1, so the first toggle picks the dark style and later toggles
                // alternate. recreate() saves the new value in onSaveInstanceState, and onCreate
                // applies it.
                if (theme ==R.style.AppTheme_Dark) {
                    theme = R.style.AppTheme_Light;
                } else {
                    theme = R.style.AppTheme_Dark;
                }
                recreate();
                return true;
            case R.id.menu_camera:
                Intent intent = new Intent(this, CameraActivity.class);
                // The current theme id, or -1 when none has been chosen, is sent under the key
                // "theme".
                intent.putExtra("theme", theme);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
