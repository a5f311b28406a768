package com.js.guide.firenze;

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
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.SearchView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Activity that shows shop categories in a ViewPager and opens ContentActivityPager for the chosen
 * shop. Most of its state is shared through static fields of JsGuideV.
 */
public class LesShops extends FragmentActivity implements  TitlesFragment.OnItemChosenListener {
  	private String[] titleLabels = {"", ""};
	private int theme = -1;
	private boolean hasTitles = false;
	private boolean titlesHidden = false;
  	public ViewPager viewPager;
    public int currentPage = 0;

  @Override
 public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.d("JS", "LesShops___start___");
    JsGuideV.menuType = 4;
    JsGuideV.stepCode = 0;
    JsGuideV.showAllNearby = 0;
    JsGuideV.currentNop = null;
    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
// charge les paramètres utilisateurs
    AppSettings settings = new AppSettings(MyApplication.getAppContext());
    // A startDelay of 5 writes the current settings. Any other value reads the stored ones.
    if (JsGuideV.startDelay == 5) {settings.saveSettings();} else {settings.loadSettings();}
  	 DataRepository.ensureDatabaseReady();
  	 if (savedInstanceState != null) {
		  // -1 means no theme was chosen. setTheme runs before setContentView so the restored
		  // theme applies to the layout.
		  if (savedInstanceState.getInt("theme", -1) != -1) {
		    setTheme(theme = savedInstanceState.getInt("theme"));
		  }
		  titlesHidden = savedInstanceState.getBoolean("titlesHidden");
   }
  	 setContentView(R.layout.main_sites_pager);
    ActionBar ab = getActionBar();
    ab.setDisplayShowTitleEnabled(true);
    DataRepository.getCategories("shops");
    // When backPressCount is 1, the counters are reset and control goes back to JsGuideV. The
    // early return means the pager is never set up in that case, so the screen finishes.
    if (JsGuideV.backPressCount == 1) {
        Log.d("JS", "Les Sites____getCategories(sites) error 1");
        JsGuideV.menuType = 4;
        JsGuideV.choiceCode = 1;
        JsGuideV.stepCode = 0;
        JsGuideV.backPressCount = 0;
        Intent intent = new Intent(this, JsGuideV.class);
        startActivity(intent);
        finish();
        return;
    } else {
       // menuType was set to 4 above, so unless a call in between changes it, only the shops
       // branches below apply. categoryPageCount is the category count for choiceCode 0 or 1, and 1 for
       // choiceCode 2 or more. For example, 6 shop categories with choiceCode 1 gives categoryPageCount 6.
       if (JsGuideV.menuType == 1 && JsGuideV.choiceCode != 2) {
           JsGuideV.categoryPageCount = DataRepository.getCategories("sites").length;
       }
       if (JsGuideV.menuType == 1 && JsGuideV.choiceCode == 2) {
           JsGuideV.categoryPageCount = 1;
       }
       if (JsGuideV.menuType == 2 && JsGuideV.choiceCode <= 1) {
           JsGuideV.categoryPageCount = DataRepository.getCategories("restaus").length;
       }
       if (JsGuideV.menuType == 2 && JsGuideV.choiceCode >= 2) {
           JsGuideV.categoryPageCount = 1;
       }
       if (JsGuideV.menuType == 4 && JsGuideV.choiceCode <= 1) {
           JsGuideV.categoryPageCount = DataRepository.getCategories("shops").length;
       }
       if (JsGuideV.menuType == 4 && JsGuideV.choiceCode >= 2) {
           JsGuideV.categoryPageCount = 1;
       }
   }
// charger les données dans le viewpager
    PagerAdapter adapter = new ChoicePagerAdapter(getSupportFragmentManager());
    viewPager = (ViewPager) findViewById(R.id.viewpager);
		adapter.notifyDataSetChanged();
		viewPager.setAdapter(adapter);
		Log.d("JS", "LesShops__start_03___");
    viewPager.setCurrentItem(0);
    currentPage = viewPager.getCurrentItem();
 }

  public void mapClick(View v) {
    Log.d("JS", "LesShops__call mapActivity__mapClick____");
  }

	/** Called when the user has selected an item in the list of titles. */
  @Override
  public void onChoiceMade(int item, int position) {
    JsGuideV.computeTce();
   // This logs quartierId before it is updated below, so it shows the previous page.
   Log.d("JS", "LesShops_onItemSelected____tce= " + JsGuideV.tceCode + "__" + JsGuideV.quartierId);
   JsGuideV.stepCode = 1;
    currentPage = viewPager.getCurrentItem();
    JsGuideV.quartierId = currentPage;
    String nop;
			// The proxi mode (choiceCode 2) finds the shop by the name at position in
			// JsGuideV.pageList. Every other mode finds it by page, position and choice code.
			if (JsGuideV.choiceCode != 2) {
		 		nop = DataRepository.getShopNopByChoice(currentPage,position,JsGuideV.choiceCode);
		  	JsGuideV.pagerItems = DataRepository.getShopNfrsByChoice(JsGuideV.quartierId, JsGuideV.choiceCode);
		  } else nop = null;
		  // proxi
		  if (JsGuideV.choiceCode == 2) {
      // position must be a valid index into JsGuideV.pageList.
      String nfr = JsGuideV.pageList.get(position);
      String [] proximityNfrs = JsGuideV.pageList.toArray(new String[JsGuideV.pageList.size()]);
      Log.d("JS", "LesShops_onItemSelected__list="+JsGuideV.pageList+"nfr="+ nfr+"_pos_="+position);
			nop = DataRepository.getShopNopByNfr(nfr);
		  }
    // trouver le site correspondant à position
    JsGuideV.siteId = DataRepository.getShopByNop(nop).getId();
    JsGuideV.currentNop = nop;
    Log.d("JS", "LesShops_onItemSelected_nop =" + nop + "currentPage = " + currentPage);
    Intent intent = new Intent(this, ContentActivityPager.class);
	  intent.putExtra("category",currentPage); // quartier
		intent.putExtra("position",position);
    intent.putExtra("nop",nop);
    intent.putExtra("theme", theme);
    // proxi
    if (JsGuideV.choiceCode == 2) {
        intent.putExtra("proxi_nfrItems", JsGuideV.nearbyNfrs);
    }

    if (JsGuideV.choiceCode != 2) {
        intent.putExtra("proxi_nfrItems", JsGuideV.pagerItems);
    }
    JsGuideV.currentNop = nop;
    startActivity(intent);
  }

  /** Opens the content pager for the shop with the given nop. */
  public void onInfoSelected(String nop) {
    Log.d("JS", "MA_oIS1_onInfoSelected____");
    JsGuideV.siteId = DataRepository.getShopByNop(nop).getId();
    // stepCode is raised from 0 to 1. Any other value is left as it is.
    if (JsGuideV.stepCode == 0) {
        JsGuideV.stepCode = 1;
    }
    currentPage = viewPager.getCurrentItem();
    JsGuideV.quartierId = currentPage;
    // The list is rebuilt from the current page so that it matches the "category" extra sent
    // below.
    JsGuideV.pagerItems = DataRepository.getShopNfrsByChoice(currentPage, JsGuideV.choiceCode);
    Intent intent = new Intent(this, ContentActivityPager.class);
    if (JsGuideV.choiceCode == 2) {
        intent.putExtra("proxi_nfrItems", JsGuideV.nearbyNfrs);
    }
    if (JsGuideV.choiceCode != 2) {
        intent.putExtra("proxi_nfrItems", JsGuideV.pagerItems);
    }
    intent.putExtra("category", currentPage);
    // This path always opens at the first entry.
    intent.putExtra("position", 0);
    intent.putExtra("nop", nop);
    intent.putExtra("theme", theme);
    JsGuideV.currentNop = nop;
    Log.d("JS", "LesSites_onInfoSelected__cat_" + currentPage + "___nop__" + nop + "items" + JsGuideV.nearbyNfrs);
    startActivity(intent);
    Log.d("JS", "Sites_onInfoSelected_items_" + JsGuideV.pagerItems);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Toggle titles item
    if (!hasTitles) {
      // Don't display this menu item if we don't use the titles
      menu.removeItem(R.id.menu_toggleTitles);
    } else {
      MenuItem item = menu.findItem(R.id.menu_toggleTitles);
      // Index 0 is used while titles are hidden, index 1 otherwise.
      item.setTitle(titleLabels[titlesHidden ? 0 : 1]);
    }

    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
  	   getMenuInflater().inflate(R.menu.main_menu, menu);
       SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
       SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
       // The search view is wired up before its item is removed below, so search never appears in
       // this menu.
       searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
       PackageManager pm = getPackageManager();
      // The camera entry is offered only on devices that have a camera.
      if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
         menu.removeItem(R.id.menu_camera);
     }
     menu.removeItem(R.id.action_search);
     return true;
    }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.d("JS", "Shops Destroy ");
    stopService(new Intent(this, CompassJs.class));
  }

  @Override
  protected void onNewIntent(Intent intent) {
    // This action string must match the one built in buildDialogIntent, or tapping the
    // notification will not show the dialog.
    if ("com.js.paris.poi.action.DIALOG".equals(intent.getAction())) {
      showDialog(intent.getStringExtra(Intent.EXTRA_TEXT));
    }
    // The extras and the key are checked before the value is compared. The match with
    // "OnInfoSelected" is case-sensitive.
    if (intent.getExtras() != null && intent.getExtras().containsKey("methodName")
        && intent.getStringExtra("methodName").equals("OnInfoSelected")) {
      String nop = intent.getStringExtra("nop");
      Log.d("JS", "LesShops_Intent vers onInfoSelected____" + nop);
      onInfoSelected(nop);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
      Log.d("JS", "LesShops_onOptionsItemSelected__________blah blah");
      switch (item.getItemId()) {
          case R.id.map:
              Log.d("JS", "LesShops__call mapActivity__in onOptionsItemsSelected____");
              return true;
          case R.id.action_search:
              Log.d("JS", "MA_OIS11_onOptionsItemSelected__________blah blah");
              return true;

          case R.id.menu_camera:
              Intent cameraIntent = new Intent(this, CameraActivity.class);
              cameraIntent.putExtra("theme", theme);
              startActivity(cameraIntent);
              return true;

          case R.id.menu_toggleTheme:
              // Recreate the activity so that the new theme is applied
              theme = (theme == R.style.AppTheme_Dark ? R.style.AppTheme_Light : R.style.AppTheme_Dark);
              recreate();
              return true;

          case R.id.menu_stopApp:
              Log.d("JS", "JsGuieV_Menu_onOptionsItemSelected___stop_______onStop");
              Intent homeIntent = new Intent(getApplicationContext(), JsGuideV.class);
              // CLEAR_TOP removes the activities above JsGuideV, and the LOGOUT extra is passed to
              // it.
              homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              homeIntent.putExtra("LOGOUT", true);
              startActivity(homeIntent);
              return true;
          case R.id.menu_preferences:
              SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
              String loginName = prefs.getString("username", "NA");
              Boolean appUpdates = prefs.getBoolean("applicationUpdates", false);
              String downloadType = prefs.getString("downloadType", "1");
              startActivity(new Intent(this, SettingsActivity.class));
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

          default:
              return super.onOptionsItemSelected(item);
      }
  }

  @Override
  protected void onPause() {
    super.onPause();
    Log.d("JS", "Shops Pause ");
    // The compass service is stopped on pause, stop and destroy. onResume restarts it only when
    // compassOnResume is 1.
    stopService(new Intent(this, CompassJs.class));
  }

  @Override
  protected void onResume() {
    super.onResume();
    Log.d("JS", "Shops Resume ");
    // With compassOnResume at any value other than 1, the service stays stopped after resuming.
    if (JsGuideV.compassOnResume == 1) {
      startService(new Intent(this, CompassJs.class));
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    Log.d("JS", "Shops Stop ");
    stopService(new Intent(this, CompassJs.class));
  }

  /** Creates the message dialog for the given text and shows it. */
  void showDialog(String message) {
    getSupportFragmentManager().beginTransaction();
    MessageDialogFragment.newInstance(message).show(getFragmentManager(), "dialog");
  }

  public static class MessageDialogFragment extends DialogFragment {
    public static MessageDialogFragment newInstance(String message) {
      MessageDialogFragment f = new MessageDialogFragment();
      Bundle args = new Bundle();
      args.putString("text", message);
      f.setArguments(args);
      return f;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      String message = getArguments().getString("text");
      return new AlertDialog.Builder(getActivity()).setTitle("A Dialog of Awesome").setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
        }
      }).create();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // -1 is saved when no theme has been chosen, and onCreate then leaves the default theme.
    outState.putInt("theme", theme);
    outState.putBoolean("titlesHidden", titlesHidden);
  }

  /** Builds the intent that reopens this activity with a dialog showing the given message. */
  PendingIntent buildDialogIntent(String message) {
    // The message hash is the request code, so different messages get separate PendingIntents.
    // Extras alone do not make PendingIntents distinct. No activity declares the action, so the
    // intent names this one, and SINGLE_TOP hands it to onNewIntent while this screen is on top.
    return PendingIntent.getActivity(this, message.hashCode(), new Intent("com.js.paris.poi.action.DIALOG").setClass(this, LesShops.class).putExtra(Intent.EXTRA_TEXT,
        message).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
  }

  /** Shows either a standard or a custom-layout notification. */
  void showNotification(boolean custom) {
    Resources res = getResources();
    final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    Notification.Builder builder = new Notification.Builder(this).setSmallIcon(R.drawable.ic_stat_notify_example).setAutoCancel(true).setTicker(getString(R.string.notification_text)).setContentIntent(buildDialogIntent("Tapped the notification entry."));
    if (custom) {
      RemoteViews remoteV;
      remoteV = new RemoteViews(getPackageName(), R.layout.notification);
      remoteV.setTextViewText(R.id.notification_title, getString(R.string.app_name));
      remoteV.setOnClickPendingIntent(R.id.notification_button, buildDialogIntent("Tapped the 'dialog' button in the notification."));
      builder.setContent(remoteV);
      // Create and set the notification's largeIcon.
      Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.notification_default_largeicon);
      // The large icon is scaled to the platform's notification large-icon size.
      Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, res.getDimensionPixelSize(android.R.dimen.notification_large_icon_width), res.getDimensionPixelSize(android.R.dimen.notification_large_icon_height), false);
      // createScaledBitmap hands back bitmap itself when it already has that size.
      if (bitmapResized != bitmap) bitmap.recycle();
      builder.setLargeIcon(bitmapResized);
    }
    else { builder.setNumber(7).setContentTitle(getString(R.string.app_name)).setContentText(getString(R.string.notification_text));
    }

// The id is fixed, so each new notification replaces the previous one instead of stacking.
  notificationManager.notify(1, builder.getNotification());
  }
}
