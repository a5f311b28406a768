/*
 * Activity that opens one of the guide's extra screens, chosen by the static JsGuideV.choiceCode.
 * onCreate writes shared static state on JsGuideV (menuType, stepCode, currentNop and index
 * flags), logs an analytics event built from that state, and then does one of three things: shows
 * a web fragment container, shows a map layout with Refresh and Subway buttons, or forwards to
 * another activity. The CompassJs service is started for the map screen and stopped in onPause,
 * onStop and onDestroy. onResume restarts it only when compassOnResume is 1. The options menu
 * shows a dialog or notifications, opens the camera and settings, and switches the theme through
 * recreate(), with themeResId kept in the saved instance state.
 */
package com.js.guide.firenze;

import android.Manifest;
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
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Extra1s extends FragmentActivity {
	private Button buttonRefresh;
		private Button buttonSubway;
		 private Button buttonBus;
	private FirebaseAnalytics analyticsTracker;
	/**
	 * Indexed by titlesHidden in onPrepareOptionsMenu: index 0 ("Show Titles") while titles are
	 * hidden, index 1 while they are shown.
	 */
	private String toggleTitleLabels[] = new String[]{"Show Titles","Hide Titles"};
	/**
	 * A value of -1 means no theme has been chosen. onCreate applies a saved theme only when it
	 * differs from -1, and the value is also passed to CameraActivity.
	 */
	private int themeResId = -1;
	/**
	 * While this is false, onPrepareOptionsMenu removes the title toggle item from the menu.
	 */
	private boolean titlesToggleEnabled = false;
	private boolean titlesHidden = false;
	private int actionCode = 0;
	/**
	 * Default analytics names; onCreate replaces both before the event is logged.
	 */
	private String screenEventName = "EXT_0";
	private String eventType = "msg";
	/**
	 * Runtime check of the coarse location grant, used by the choiceCode 14 branch to decide
	 * whether to show the refusal toast.
	 */
	private boolean hasCoarseLocationPermission() {
		return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
				== PackageManager.PERMISSION_GRANTED;
	}
	/**
	 * Only a locationPrompted of 0 is raised to 1. fiveIndex is forced to 1 on every call.
	 */
	public static void resetJsGuideFlags ()
	{
		if (JsGuideV.locationPrompted==0) JsGuideV.locationPrompted=1;
		JsGuideV.fiveIndex=1 ;
		if (JsGuideV.locationPrompted==0) JsGuideV.locationPrompted=1;
		if (JsGuideV.threeIndex==1)  {
		}
	}
	/**
	 * The request code is the message's hashCode, so PendingIntents for different messages stay
	 * separate instead of one reusing the other's extras. Two messages with equal hashes would
	 * share one request code.
	 */
	PendingIntent createDialogPendingIntent(String message) {
		return PendingIntent.getActivity(this, message.hashCode(),
				new Intent("com.js.guide.firenze.action.DIALOG")
						.putExtra(Intent.EXTRA_TEXT, message)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
				0);
	}

	/**
	 * The message travels in the arguments bundle under "text", so it survives when the system
	 * re-creates the fragment. onCreateDialog reads it back from there.
	 */
	public static class ExtraDialogFragment extends DialogFragment {
		public static ExtraDialogFragment newInstance(String message) {
			ExtraDialogFragment frag = new ExtraDialogFragment();
			Bundle args = new Bundle();
			args.putString("text", message);
			frag.setArguments(args);
			return frag;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Relies on newInstance having set the arguments; a fragment built any other way has
			// no arguments bundle.
			String message = getArguments().getString("text");
			return new AlertDialog.Builder(getActivity())
					.setTitle("A Dialog of Awesome")
					.setMessage(message)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.create();
		}
	}

	/**
	 * On API 23 and above, returns early without the extra-commands permission; below 23 no check
	 * is made. Otherwise it sends three GPS provider commands: the aiding data is deleted first,
	 * then XTRA and time injection are forced with an empty bundle.
	 */
	public void resetAgpsData() {
    
     		Log.d("JS","Extra_reset AGPS init");
     		final Context context = getApplicationContext();
     		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
     				ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS) !=
     						PackageManager.PERMISSION_GRANTED) {
     			Log.d("JS","Extra_reset AGPS not permit");
     			return;
     		}
     		LocationManager locationManager =
     				(LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
     		locationManager.sendExtraCommand(LocationManager.GPS_PROVIDER,
     				"delete_aiding_data",null);
     		Bundle bundle = new Bundle();
     		locationManager.sendExtraCommand(LocationManager.GPS_PROVIDER,
     				"force_xtra_injection", bundle);
     		locationManager.sendExtraCommand(LocationManager.GPS_PROVIDER,
     				"force_time_injection", bundle);
     		Log.d("JS","Extra_reset AGPS end");
     	}
	void showDialog(String message) {
		// Uses the framework FragmentManager, which matches the android.app DialogFragment.
		// "dialog" is the tag the fragment is shown under.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		DialogFragment newFragment = ExtraDialogFragment.newInstance(message);
		newFragment.show(ft, "dialog");
	}
	 @Override
	    public void onBackPressed(){
	        // The base call finishes this activity first. When returnHomeOnBack is 1 it is cleared, and the
	        // existing JsGuideV instance is brought to the top with action 1 instead of a new one
	        // being stacked.
	        super.onBackPressed();
	        if (JsGuideV.returnHomeOnBack == 1) {
	            JsGuideV.returnHomeOnBack = 0;
	            Log.d("JS", "Extras_backPressed");
	            Intent thisIntent = new Intent(Extra1s.this, JsGuideV.class);
	            thisIntent.putExtra("action", 1);
	            thisIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	            startActivity(thisIntent);
	        }
	    }	
	/**
	 * With custom true, the notification uses a RemoteViews layout with the app name as title, a
	 * button carrying its own PendingIntent, and a scaled large icon. With false, it uses the
	 * standard title, text and a badge number of 7.
	 */
	void showNotification(boolean custom) {
		final Resources res = getResources();
		final NotificationManager nm = (NotificationManager) getSystemService(
				Context.NOTIFICATION_SERVICE);

		Notification.Builder builder = new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_stat_notify_example)
				.setAutoCancel(true)
				.setTicker(getString(R.string.notification_text))
				.setContentIntent(createDialogPendingIntent("Tapped the notification entry."));

		if (custom) {
			RemoteViews remoteView =
					new RemoteViews(getPackageName(), R.layout.notification);
			remoteView.setTextViewText(R.id.notification_title, getString(R.string.app_name));
			remoteView.setOnClickPendingIntent(R.id.notification_button,
					createDialogPendingIntent("Tapped the 'dialog' button in the notification."));
			builder.setContent(remoteView);

			Bitmap largeIcon = BitmapFactory.decodeResource(
					res, R.drawable.notification_default_largeicon);
			// The platform's large-icon dimensions come back in pixels, so the bitmap is scaled to
			// the device's exact size.
			int iconHeight = res.getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
			int iconWidth = res.getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
			Bitmap scaledIcon = Bitmap.createScaledBitmap(largeIcon, iconWidth, iconHeight, false);
			// The unscaled bitmap is released once the scaled copy exists; only scaledIcon is
			// handed to the builder. At the icon size already, createScaledBitmap returns
			// largeIcon itself, which is then kept.
			if (scaledIcon != largeIcon) largeIcon.recycle();
			builder.setLargeIcon(scaledIcon);
		} else {
			builder.setNumber(7)
					.setContentTitle(getString(R.string.app_name))
					.setContentText(getString(R.string.notification_text));
		}

		Notification notification = builder.getNotification();

		// The fixed id 1 makes each call replace the notification shown before it.
		nm.notify(1, notification);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Forces fiveIndex to 1 and rebuilds the map through setupMap(). It is attached only in
		// the choiceCode 3 branch, where the map_activity layout holds map_frag.
		View.OnClickListener refreshListener= new Button.OnClickListener() {
			public void onClick(View v) {
				Log.d("JS","Extras__________click Refresh");
    		     	JsGuideV.fiveIndex=1;
    		     	FragmentManager fragmentManager = getFragmentManager();
    		     	MapFragment mapFragment = (MapFragment) getFragmentManager()
    		     			.findFragmentById(R.id.map_frag);
    		     	mapFragment = (MapFragment) fragmentManager.findFragmentById(R.id.map_frag);
    		     	mapFragment.setupMap();
			}
		};
		// Does the same as the choiceCode 5 branch: sets choiceCode to 5 and opens
		// WebBrowserActivity with "subway" 3. REORDER_TO_FRONT brings an existing instance forward
		// instead of stacking a new one.
		View.OnClickListener subwayListener= new Button.OnClickListener() {
			public void onClick(View v) {
				Log.d("JS","Extras__________click Subway");
				JsGuideV.choiceCode=5;
    			Intent thisIntent = new Intent(Extra1s.this,WebBrowserActivity.class);
               thisIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
               thisIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
               thisIntent.putExtra("subway", 3);
    			startActivity(thisIntent);
			}
		};


		super.onCreate(savedInstanceState);
		Log.d("JS","Extras___start___choix="+JsGuideV.choiceCode);
		// When the task already has a root and this launch came from the launcher's MAIN intent,
		// finishing avoids putting a second copy of the app on top of the running task.
		if (!isTaskRoot()) {
			Intent intent = getIntent();
			String action = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null &&
					action.equals(Intent.ACTION_MAIN)) {
				Log.d("JS","Main Activity is not the root." +
						"  Finishing Main Activity instead of launching.");
				finish();
				return;
			}
		}
		analyticsTracker = FirebaseAnalytics.getInstance(this);
		Bundle extras = getIntent().getExtras();

		// Runs before the extras are read, so fiveIndex is 1 even when the action-1 path leaves at
		// once.
		resetJsGuideFlags ();
		if (extras != null) {
			// A missing "action" extra reads as 0. A value of 1 goes straight back to JsGuideV and
			// finishes this screen before any content view is set or the analytics event is logged.
			actionCode =  extras.getInt("action");		if (actionCode==1)
				{
				Intent thisIntent = new Intent(Extra1s.this, JsGuideV.class);
				startActivity(thisIntent);
				finish();
 				return;
				}
		}
		Log.d("JS","Extras___start___choix="+JsGuideV.choiceCode);
		// These shared values are set before the analytics event below, so the event always
		// reports menuType 5 and stepCode 0.
		JsGuideV.menuType=5;
		JsGuideV.stepCode=0;
		JsGuideV.currentNop=null;
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if (!isTaskRoot()) {
			Intent intent = getIntent();
			String action = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null &&
					action.equals(Intent.ACTION_MAIN)) {
				Log.w("JS","Main Activity is not the root.  " +
						"Finishing Main Activity instead of launching.");
				finish();
				return;
			}
		}

		// The theme must be set before any setContentView call in the switch below, otherwise the
		// restored theme would not apply to this screen's views.
		if (savedInstanceState != null) {
			int savedTheme = savedInstanceState.getInt("theme", -1);
			if (savedTheme != -1) {
				setTheme(themeResId = savedInstanceState.getInt("theme"));
			}
			titlesHidden = savedInstanceState.getBoolean("titlesHidden");
		}
		Log.d("JS", "Extras___x_type=_" + JsGuideV.menuType + "_choix=" + JsGuideV.choiceCode + "_etap="+JsGuideV.stepCode+"_site="+JsGuideV.siteId+"_tour="+JsGuideV.tourId+"_ses="+JsGuideV.quartierId);
		// Worked example: with choiceCode 3, siteId 12 and tourId 4, screenEventName is "EXT_0_3"
		// and eventType is "5__3_0_12_4_lang= " followed by systemLanguage.
		screenEventName = "EXT_0_"+JsGuideV.choiceCode;
		eventType = JsGuideV.menuType + "__"+JsGuideV.choiceCode+"_"+JsGuideV.stepCode+"_"+JsGuideV.siteId +"_"+JsGuideV.tourId+"_lang= "+JsGuideV.systemLanguage;
		Log.d("JS","f"+screenEventName+" f_type "+eventType );
		JsGuideV.logSelectContent (null, screenEventName, eventType, analyticsTracker);

 		    // Codes 1, 2, 8, 12, 14, 15 and 19 load the web fragment container, 3 shows the map,
 		    // and 5, 6, 17 and 20 forward to another activity. Any other code sets no content
 		    // view. Only case 6 returns, so every other path goes on to the action bar call.
 		    switch (JsGuideV.choiceCode) {
    		    case 1:
    		    case 2:
            {
      			{
   				// web_frag1 is declared in the web_frag_container layout and is looked up through
   				// the support manager because it is a support fragment.
   				setContentView(R.layout.web_frag_container);
   				WebViewFragment  fragment  = (WebViewFragment)
   						getSupportFragmentManager().findFragmentById(R.id.web_frag1);
   				fragment.loadGuidePage();
        				}
            }
            break;
            case 3:
            {
    		    		// Both indexes are cleared before the map is set up.
    		    		JsGuideV.sixIndex =0;
    		    		JsGuideV.sevenIndex =0; 
                       setContentView(R.layout.map_activity);
                       buttonRefresh = (Button) findViewById(R.id.buttonRefresh);
                       buttonRefresh.setOnClickListener(refreshListener);
                       buttonSubway = (Button) findViewById(R.id.buttonSubway);
                       buttonSubway.setOnClickListener(subwayListener);
                       // This screen never uses the bus button, so it is disabled and hidden but
                       // still takes up its place in the layout.
                       buttonBus = (Button) findViewById(R.id.buttonBus);
                		 buttonBus.setEnabled(false);
                		 buttonBus.setVisibility(View.INVISIBLE);
 
                		   // Only cityIndex 6 and 1 relabel the button; any other city keeps the
                		   // text from the layout.
                		   if (JsGuideV.cityIndex==6) buttonSubway.setText("Bus Map");
                		   if (JsGuideV.cityIndex==1) buttonSubway.setText("Vaporetti Map");
      				resetJsGuideFlags ();
      		        	// Started here for the map screen only; pause, stop and destroy each stop
      		        	// it again.
      		        	startService(new Intent(this, CompassJs.class));

       				MapFragment mapFragment =
       						(MapFragment) getFragmentManager().findFragmentById(R.id.map_frag);
                    	
                       	// setupMap() runs only when the layout actually produced map_frag.
                       	if (mapFragment!=null) {
           				Log.d("JS","extra__3__in____");
                       		    mapFragment.setupMap();
                       	}

       			}
            break;
            
        		   case 5:
        		   {
        			   Intent thisIntent;

        			   // This branch sets no content view; it only opens the browser, and this
        			   // activity stays behind it.
        			   thisIntent = new Intent(Extra1s.this,WebBrowserActivity.class);
        			   thisIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        			   thisIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
        			   thisIntent.putExtra("subway", 3);
        			   startActivity(thisIntent);
        		   }
        			   break;
            
        		   case 6:
          	   {
            	    // NEW_TASK with SINGLE_TOP reuses a Favorite instance already on top. The
            	    // return skips the action bar call.
            	    Intent thisIntent = new Intent(Extra1s.this,Favorite.class);
            	    thisIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            	    thisIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	    thisIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            	    startActivity(thisIntent);
            	    return;
          	   }

        		     case 8:
        		    case 12:
        		    {
        		    	setContentView(R.layout.web_frag_container);
        		    	WebViewFragment fragment  = (WebViewFragment)
        		    			getSupportFragmentManager().findFragmentById(R.id.web_frag1);
        		    	fragment.loadGuidePage();
        		    }

        		    break;
   			   
		      case 14:
		      {
		    	 { 
		    		 // The AGPS reset runs first. On API 23 and above, a missing coarse permission
		    		 // only shows a toast. In every case the web container is loaded afterwards.
		    		 resetAgpsData();
		    		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
		    			 {
		    			 if  (!hasCoarseLocationPermission()) 
		    					 {
		    					 Log.d("JS","Extras geo loc refused____"+hasCoarseLocationPermission());
		    					 Toast.makeText (this,getString(R.string.geolocationrefused),
    					Toast.LENGTH_LONG).show();
		    					 }	    	  
		    			  else
		    			  {
		    		    	  if (JsGuideV.threeIndex==1) {
		    		    		  }
		    			  }
		    			 }
		    		 Log.d("JS","Extras case 14 agps ok____"+hasCoarseLocationPermission());
		    			 setContentView(R.layout.web_frag_container);
	    			WebViewFragment webViewFrag  = (WebViewFragment)
   		    			getSupportFragmentManager().findFragmentById(R.id.web_frag1);
		    			webViewFrag.loadGuidePage();
		    
		    		 }
		      }
                 break;
       		 case 17:
    	 	{
    	 		// Opens Weather with the same flags as the Favorite branch but breaks instead of
    	 		// returning.
    	 		Intent weatherIntent = new Intent(Extra1s.this,Weather.class);
    	 		weatherIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    	 		weatherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	 		weatherIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	 		startActivity(weatherIntent);
    	 	}
                 break;
       		 case 15:
       		 case 19:
       		 {
     		    		setContentView(R.layout.web_frag_container);
      		    	WebViewFragment fragment  = (WebViewFragment)
      		    			getSupportFragmentManager().findFragmentById(R.id.web_frag1);
      		    	fragment.loadGuidePage();
       		 }
                 break;
       		 case 20:
       		 {
             	// sixIndex 2 is set for the map screen, and param1 carries menuType, which is 5 at
             	// this point.
             	JsGuideV.sixIndex=2;
              		Intent mapIntent = new Intent (Extra1s.this, MapActivityF.class);
                 	mapIntent.putExtra("param1",JsGuideV.menuType); 
              	startActivity(mapIntent);
       		 }
                 	break;
	    		    }

        // Reached after every branch except case 6 and the early finish() paths.
        getActionBar().setDisplayShowTitleEnabled(true);
	}
	


	@Override
	protected void onResume() {
	    super.onResume();
		Log.d("JS","Extra1s Resume ");
	    // onPause always stops the compass, so it comes back on resume only while compassOnResume
	    // is 1.
	    if (JsGuideV.compassOnResume==1)
         	startService(new Intent(this, CompassJs.class));
	}
	@Override
	protected void onPause() {
	    super.onPause();
		Log.d("JS","Extra1s Pause ");
        stopService(new Intent(this, CompassJs.class));
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("JS","Extra1s __destroy___");
        stopService(new Intent(this, CompassJs.class));
	    Log.d("JS", "MapActivityF_backPressed");
	    FragmentManager manager = getFragmentManager();
	    // Pops one framework back-stack entry per counted entry; popBackStack() is asynchronous
	    // and only queues each pop.
	    int backStackCount = manager.getBackStackEntryCount();

	    for (int i = 0; i < backStackCount; i++) {
	      manager.popBackStack();
	    }
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		// Devices without a camera feature lose the camera item.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			menu.removeItem(R.id.menu_camera);
		}
		// The search item is removed after its SearchView is configured, so it never appears in
		// this screen's menu.
		menu.removeItem(R.id.action_search);

		return true;
	}
	 @Override
	    public void onStop() {
		 super.onStop();
			Log.d("JS","Extra1s Stop ");
	     stopService(new Intent(this, CompassJs.class));
	 }
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		if (!titlesToggleEnabled) {
			menu.removeItem(R.id.menu_toggleTitles);
		} else {
			menu.findItem(R.id.menu_toggleTitles).setTitle(
					toggleTitleLabels[titlesHidden ? 0 : 1]);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
 
		Log.d("JS","Extras_onOptionsItemSelected__________");
		switch (item.getItemId()) {
			case R.id.action_search:
				Log.d("JS","MA_OIS11_onOptionsItemSelected__________");
				return true;

			// CLEAR_TOP drops the activities above JsGuideV, and the LOGOUT extra is delivered to
			// it.
			case R.id.menu_stopApp:
    				Log.d("JS","JsGuieV_Menu_onOptionsItemSelected___stop_______onStop");
    				Intent thisIntent = new Intent(getApplicationContext(), JsGuideV.class);
    				thisIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    				thisIntent.putExtra("LOGOUT", true);
    				startActivity(thisIntent);
		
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

			case R.id.menu_camera:
				Intent showCameraIntent = new Intent(this, CameraActivity.class);
				// Passes -1 when the theme has never been toggled.
				showCameraIntent.putExtra("theme", themeResId);
				startActivity(showCameraIntent);
				return true;

			case R.id.menu_toggleTheme:
				// Any value other than Dark, including the initial -1, becomes Dark. recreate()
				// saves themeResId in onSaveInstanceState, and onCreate applies it.
				if (themeResId == R.style.AppTheme_Dark) {
					themeResId = R.style.AppTheme_Light;
				} else {
					themeResId = R.style.AppTheme_Dark;
				}
				recreate();
				return true;

			case R.id.menu_preferences:
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				String username = prefs.getString ("username", "NA");
				boolean updates = prefs.getBoolean ("applicationUpdates", false);
				String downloadType = prefs.getString ("downloadType", "1");

				Intent showSettingsIntent = new Intent(this, SettingsActivity.class);
				startActivity(showSettingsIntent);
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Same keys that onCreate reads back when the activity is re-created.
		savedInstanceState.putInt("theme", themeResId);
		savedInstanceState.putBoolean("titlesHidden", titlesHidden);
	}
}
