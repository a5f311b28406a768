/*
 * Lists the stops of the tour held in JsGuideV.tourId, which onCreate copies into shownTourId
 * after settings are saved or loaded and the database is made ready. A stop picked in
 * TitlesFragmentTour, or a nop delivered by an intent whose methodName is "OnInfoSelected" (at
 * creation or through onNewIntent), is written into JsGuideV's static fields before
 * ContentActivityPager starts with the tour, nop, position and theme. Menu items switch the theme
 * by recreating the activity, open the camera or settings, post notifications or a dialog, or
 * return to JsGuideV with LOGOUT. The CompassJs service is stopped on pause, stop and destroy and
 * restarted on resume only when compassOnResume is 1.
 */
package com.js.guide.firenze;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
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
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.SearchView;
import android.widget.Toast;

public class LesTours extends Activity implements TitlesFragmentTour.PositionListener{

 	/**
 	 * -1 means no theme chosen; onCreate calls setTheme only for a saved value other than -1, and
 	 * the value travels as the "theme" extra to every activity started here.
 	 */
 	private int themeResId = -1;
    
    /**
     * Nothing in this class sets it to true, so selections always launch ContentActivityPager and
     * onPrepareOptionsMenu always removes the title toggle.
     */
    private boolean inChoiceMode = false;
    
    /**
     * Indexed by titlesHidden: 0 when the titles are hidden, 1 when shown.
     */
    private String[] titleLabels = { "", "" };
 	   	
	/**
	 * Static, so it keeps the last tour shown by any instance; written only in onCreate.
	 */
	public static int shownTourId;
	
	/**
	 * Restored from saved state; when true, onCreate hides titles_frag right after the layout is
	 * set.
	 */
	private boolean titlesHidden = false;	
	
	/**
	 * placeTour is the stop's index within the tour. The node string found at that index is parsed
	 * as the site id, so a non-numeric value throws NumberFormatException before any state beyond
	 * quartierId and stepCode is changed; the site's nop is then looked up and stored in JsGuideV.
	 */
	@Override
	public void onPositionSelected(int quartier, int placeTour) {
		Log.d("JS","Tours_onItemSelected____etape="+JsGuideV.stepCode+"__idTours-1="+placeTour);
		JsGuideV.quartierId = quartier;
		JsGuideV.stepCode = 2;
		String idPoi = DataRepository.getTourNodeAt(JsGuideV.tourId, placeTour);
		JsGuideV.siteId = Integer.parseInt(idPoi);
		Log.d("JS","Tours_onItemSelected_site"+JsGuideV.siteId+"idPoi_"+idPoi);
		String nop = DataRepository.getSiteNopById(idPoi);
		JsGuideV.currentNop = nop;
		Log.d("JS","Tours_onItemSelected_nop"+nop);
 		// The position extra is the raw index, so picking the fourth row sends position 3 along
 		// with the tour id as category.
 		if (!inChoiceMode){
			Intent intent = new Intent(this, ContentActivityPager.class);
			Log.d("JS","Tours_onItemSelected_site_pos"+JsGuideV.siteId+"_____"+placeTour);
			  intent.putExtra("category", JsGuideV.tourId);
			  intent.putExtra("nop", nop);
			  intent.putExtra("position",placeTour);
			  intent.putExtra("theme", themeResId);
			  JsGuideV.currentNop = nop;				 
			startActivity(intent);
  		}
		Log.d("JS","LesTours_MA_oIS2_onItemSelected_end frag tce="+JsGuideV.tceCode);
		}

	/**
	 * A pending intent carrying the dialog action and the given text.
	 */
	PendingIntent createDialogPendingIntent(String text) {
		// onNewIntent reacts to this action by showing its EXTRA_TEXT in a dialog.
		Intent intent = new Intent("com.js.guide.firenze.action.DIALOG").putExtra(Intent.EXTRA_TEXT, text)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The request code is the text's hash, so the two texts used in showNotification get
		// separate PendingIntents instead of one overwriting the other.
		return PendingIntent.getActivity(this, text.hashCode(), intent, 0);
	}
		
	/**
	 * Unlike onPositionSelected, the site comes from its nop and the position extra is fixed at 1.
	 */
	public void onInfoSelected(String nop) {
		Log.d("JS","LesTours_onInfoSelected____");
		JsGuideV.stepCode = 2;
        PlaceItem siteEntry = DataRepository.getSiteByNop(nop);
        JsGuideV.siteId = siteEntry.getId();
 		if (!inChoiceMode) {
			Intent intent = new Intent(this, ContentActivityPager.class);
			Log.d("JS","Tours_onInfoSelected_site_pos"+JsGuideV.siteId+"_____");
				intent.putExtra("category", JsGuideV.tourId);
				intent.putExtra("nop", nop);
				intent.putExtra("position",1);
				intent.putExtra("theme", themeResId);
				JsGuideV.currentNop = nop;
				// restaurantsCount works as a once-only flag: the toast shows while it is 0 and
				// setting it to 1 suppresses it on later calls.
				if (JsGuideV.restaurantsCount ==0) {
				  Toast.makeText(this, getString(R.string.return_map), Toast.LENGTH_LONG).show();
				  JsGuideV.restaurantsCount = 1; //affichage 1 fois
				   }
				startActivity(intent);
			}
		Log.d("JS","LesTours_MA_oIS2_onInfoSelected_end frag tce="+JsGuideV.tceCode);		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("JS","LesTours___start___");
		// Locks the screen to portrait, so the landscape branch of any orientation check never
		// applies here.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  		AppSettings settings = new AppSettings(MyApplication.getAppContext());
		// A startDelay of 5 saves the settings, otherwise they are loaded. Either way,
		// ensureDatabaseReady must finish before PoiDatabase is read, including by the
		// onInfoSelected call further down.
		if ( JsGuideV.startDelay == 5) {
	 	  settings.saveSettings();
		}
		else {
		 	settings.loadSettings(); 
		}  	  						
   		DataRepository.ensureDatabaseReady();
   		shownTourId = JsGuideV.tourId; // the chosen tour, whose stops this screen lists
    	// Marks the app-wide state for this screen: menu type 3, step 1 and the nearby-everything
    	// option off.
    	JsGuideV.menuType = 3; 
		JsGuideV.stepCode = 1;
		JsGuideV.showAllNearby = 0;
 	  
		// setTheme must run before setContentView below for the restored theme to apply to the
		// inflated views.
		if (savedInstanceState != null) {
    		 // restores the saved theme, if any
            if (savedInstanceState.getInt("theme",-1) != -1) {
                themeResId = savedInstanceState.getInt("theme");
                setTheme(themeResId);
            }
            this.titlesHidden = savedInstanceState.getBoolean("titlesHidden");
           }
		setContentView(R.layout.main_tours);
		
		Bundle extras = getIntent().getExtras();

    
		// An intent with methodName "OnInfoSelected" and a nop skips the list and opens that
		// site's content immediately.
		if (extras != null) {
			if (extras.containsKey("methodName")) {
			   String methodName = extras.getString("methodName");
			   if (methodName.equals("OnInfoSelected")){
				   String nop = extras.getString("nop");
				   onInfoSelected(nop);
			   }
			}
		}
		
		ActionBar ab = getActionBar();
 		ab.setDisplayShowTitleEnabled(true);
 	    
 		// Hides the titles pane when the saved state said it was hidden, keeping it hidden across
 		// recreation.
 		if (titlesHidden) {
            getFragmentManager().beginTransaction()
                    .hide(getFragmentManager().findFragmentById(R.id.titles_frag)).commit();
        }
		Log.d("JS","LesTours__13________");
        
		ImageView imgView = (ImageView)findViewById(R.id.map);
        // The map image only logs clicks.
        imgView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Log.d("JS"," click image Tour Les Tours");
			}   
        });
	}
	
	/**
	 * custom selects the RemoteViews layout, with its own dialog button and a scaled large
	 * icon. Otherwise the notification is a plain title and text. Both use id 1, so each call
	 * replaces the previous one, and auto-cancel removes it once the entry is tapped.
	 */
	void showNotification(boolean custom) {
		Resources res = getResources();
		NotificationManager notificationManager = (NotificationManager) getSystemService(
				Context.NOTIFICATION_SERVICE);

		// Tapping the notification body fires the dialog PendingIntent, and auto-cancel removes
		// the entry.
		Notification.Builder builder = new Notification.Builder(this)
		.setSmallIcon(R.drawable.ic_stat_notify_example)
		.setAutoCancel(true)
		.setTicker(getString(R.string.notification_text))
		.setContentIntent(createDialogPendingIntent("Tapped the notification entry."));

		if (custom) {
			RemoteViews rv = new RemoteViews(getPackageName(), R.layout.notification);
			rv.setTextViewText(R.id.notification_title, getString(R.string.app_name));
			rv.setOnClickPendingIntent(R.id.notification_button, createDialogPendingIntent(
			          "Tapped the 'dialog' button in the notification."));

			builder.setContent(rv);

			// The decoded icon is scaled to the platform's large-icon size before being set.
			Bitmap bm = BitmapFactory.decodeResource(res, R.drawable.notification_default_largeicon);
			Bitmap scaled = Bitmap.createScaledBitmap(bm, 
					res.getDimensionPixelSize(android.R.dimen.notification_large_icon_width),
					res.getDimensionPixelSize(android.R.dimen.notification_large_icon_height),
					false);
			// createScaledBitmap hands back bm itself when it already has that size.
			if (scaled != bm) bm.recycle();

			builder.setLargeIcon(scaled);
		}
		else {
			// The plain variant shows a fixed count of 7 beside the title and text.
			builder.setNumber(7)
			.setContentTitle(getString(R.string.app_name))
			.setContentText(getString(R.string.notification_text));
		}

		notificationManager.notify(1, builder.getNotification());
	}

   
	/**
	 * Shows its text, passed in through the arguments bundle so it is available again when the
	 * fragment is recreated, with a single OK button that only dismisses.
	 */
	public static class LesToursDialogFragment extends DialogFragment {

		public static LesToursDialogFragment newInstance(String text) {
			LesToursDialogFragment f = new LesToursDialogFragment();
			Bundle args = new Bundle();
			args.putString("text", text);
			f.setArguments(args);
			return f;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			String text = getArguments().getString("text");
			return new AlertDialog.Builder(getActivity())
			.setTitle("A Dialog of Awesome")
			.setMessage(text)
			.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.create();
		}
	}
	
    /**
     * Each call adds a new fragment under the "dialog" tag.
     */
    void showDialog(String text) {
    	FragmentTransaction ft = getFragmentManager().beginTransaction();
    	LesToursDialogFragment frag = LesToursDialogFragment.newInstance(text);
    	frag.show(ft, "dialog");
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The search view is configured and its item then removed, so no search item appears; the
		// camera item is removed only when the device reports no camera.
		getMenuInflater().inflate(R.menu.main_menu, menu);

		// Setup SearchView
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

		// Hide camera function if no camera available
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			menu.removeItem(R.id.menu_camera);
		}

		menu.removeItem(R.id.action_search);
		return true;
	}

    @Override
    protected void onNewIntent(Intent intent) {
    	Log.d("JS","LesTours_Intent new____");
    	// Handles the dialog action from notifications and the same "OnInfoSelected" request that
    	// onCreate handles, for an instance that is already running.
    	if ("com.js.guide.firenze.action.DIALOG".equals(intent.getAction())) {
    		showDialog(intent.getStringExtra(Intent.EXTRA_TEXT));
    	}
		if (intent.getExtras() != null) {
			if (intent.getExtras().containsKey("methodName")) {
				String methodName = intent.getStringExtra("methodName");
				if (methodName.equals("OnInfoSelected")){
					String nop = intent.getStringExtra("nop");
					Log.d("JS","LesTours_Intent vers onInfoSelected____"+nop);
					onInfoSelected(nop);
				}
			}
		}
    }
    
@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	Log.d("JS","LesTours_onOptionsItemSelected__________");
    	Intent cameraIntent;
	    switch (item.getItemId()) {
		        case R.id.action_search:
		            Log.d("JS","MA_OIS11_onOptionsItemSelected__________");
		            return true;
    		  // From -1 or Light the theme becomes Dark, and from Dark it becomes Light; recreate
    		  // then saves themeResId in onSaveInstanceState and onCreate applies it.
    		  case R.id.menu_toggleTheme:
    			  if (themeResId == R.style.AppTheme_Dark) {
    					themeResId = R.style.AppTheme_Light;
    				}
    				else {
    					themeResId = R.style.AppTheme_Dark;
    				}
    					recreate();
		            return true;
		
		        case R.id.menu_camera:
		            cameraIntent = new Intent(this, CameraActivity.class);
	                cameraIntent.putExtra("theme", themeResId);
			        startActivity(cameraIntent);
		            return true;
		            
		        // Opens SettingsActivity.
		        case R.id.menu_preferences:
		            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		            String username = prefs.getString("username", "NA");
		            Boolean updateCheck = prefs.getBoolean("applicationUpdates", false);
		            String downloadType = prefs.getString("downloadType", "1");
	                Intent intent = new Intent(this, SettingsActivity.class);
		 	        startActivity(intent);
		            return true;
		            
		        case R.id.menu_showCustomNotification:
					showNotification(true);
					
		            return true;
		        case R.id.menu_showStandardNotification:
					showNotification(false);
		            return true;	
		        case R.id.menu_showDialog:
					showDialog("This is indeed an awesome dialog.");
  		            return true;
		        case R.id.menu_stopApp:
  		            Log.d("JS","JsGuieV_Menu_onOptionsItemSelected___stop_______onStop");
                    // FLAG_ACTIVITY_CLEAR_TOP brings an existing JsGuideV to the front and
                    // finishes the activities above it, with LOGOUT set to true.
                    intent = new Intent(getApplicationContext(), JsGuideV.class);   
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
                    intent.putExtra("LOGOUT", true);  
                    startActivity(intent); 
 		            return true;		        		            	            
           default:
	            return super.onOptionsItemSelected(item);
	    }
}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// With inChoiceMode false, the title toggle item is always removed here.
		if (!inChoiceMode) {
            menu.removeItem(R.id.menu_toggleTitles);
        }
		else {
			MenuItem item = menu.findItem(R.id.menu_toggleTitles);
	        item.setTitle(titleLabels[titlesHidden ? 0 : 1]);
		}
		return super.onPrepareOptionsMenu(menu);
	}
    
@Override
   public void onDestroy() {
	super.onDestroy();
 	Log.d("JS","Tours Destroy ");
  	 // The compass service is stopped in onPause, onStop and here.
  	 stopService(new Intent(LesTours.this,CompassJs.class));        
}
    
@Override
    protected void onPause() {
    super.onPause();
    Log.d("JS","Tours Pause ");
    stopService(new Intent(LesTours.this,CompassJs.class));
		       
}
     
@Override
    protected void onResume() {
    super.onResume();
	Log.d("JS","Tours Resume ");
    // The compass service is restarted on resume only when JsGuideV.compassOnResume is 1, pairing
    // with the stop in onPause.
    if (JsGuideV.compassOnResume == 1) {
        startService(new Intent(LesTours.this,CompassJs.class));
   }
		       
}
        
@Override
    public void onStop()
    {
    super.onStop();
    Log.d("JS","Tours Stop ");
    stopService(new Intent(LesTours.this,CompassJs.class));

		       
}    

@Override
public void onSaveInstanceState(Bundle savedInstanceState) {
  super.onSaveInstanceState(savedInstanceState);
  // Keys read back in onCreate.
  savedInstanceState.putInt("theme", themeResId);
  savedInstanceState.putBoolean("titlesHidden", this.titlesHidden);
}

/**
 * Only logs.
 */
public void mapClick2(View view){
	 Log.d("JS"," LesSites__call mapActivity__mapClick____");
}
    
}
