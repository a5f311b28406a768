/*
 * Shows restaurant categories as pages of a portrait ViewPager and, when an entry is picked, opens
 * ContentActivityPager for it. Picks and info requests write the chosen district, nop, site id and
 * related lists into JsGuideV's static fields, which DataRepository lookups fill and later screens
 * read. onChoiceMade and showInfo both read viewPager, which is only assigned near the end of
 * onCreate. onCreate must first save or load the settings and call ensureDatabaseReady before any
 * category is queried. The options menu posts notifications whose taps send a dialog action, which
 * onNewIntent turns into a message dialog. onNewIntent also routes an "OnInfoSelected" request to
 * showInfo, and the compass service is started on resume and stopped on pause, stop and destroy.
 */
package com.js.guide.firenze;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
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
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * Implements TitlesFragment.OnItemChosenListener so that a choice in the titles list arrives in
 * onChoiceMade as a category and a position within the current page's list.
 */
public class LesRestaus extends FragmentActivity implements    
TitlesFragment.OnItemChosenListener  {
	
	
	/**
	 * Its current item is taken as the district index (quartierId) whenever an entry is chosen or
	 * info is shown.
	 */
	public ViewPager viewPager;
	/**
	 * Refreshed from viewPager.getCurrentItem() before each use, so it tracks the page the user is
	 * on when a choice is made.
	 */
	public int currentPage = 0;

	/**
	 * Indexed by !titlesHidden ? 1 : 0, so while titles are shown the toggle reads "Hide Titles",
	 * and while they are hidden it reads "Show Titles".
	 */
	private String[] titleLabels = { "Show Titles", "Hide Titles" };
	/**
	 * A style resource id, or -1 when unset; 0 and -1 both skip setTheme. The value is passed to
	 * every child activity and saved across rebuilds.
	 */
	private int theme = -1;
	/**
	 * While false, onPrepareOptionsMenu removes the title toggle from the menu.
	 */
	private boolean titlesEnabled = false;
	/**
	 * Restored from the saved state in onCreate and used only to pick the toggle label.
	 */
	private boolean titlesHidden = false;	

	/**
	 * Resolves the chosen entry's nop and opens ContentActivityPager for it. When choiceCode is 2
	 * the nop comes from JsGuideV.pageList at the given position, and otherwise from
	 * DataRepository by district, position and choice code. The suppression covers the raw List
	 * used in the choiceCode 2 branch.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onChoiceMade(int category, int position) {

		Log.d("JS", "LesRestaus_onItemSelected____tce= " + JsGuideV.tceCode	+ "__"	+ JsGuideV.quartierId);

		// The content screen is always entered with stepCode 1 from here, whereas showInfo only
		// raises it from 0.
		JsGuideV.stepCode = 1;
		// the current page is the district index
		currentPage = viewPager.getCurrentItem();
		JsGuideV.quartierId = currentPage;

		String[] proximityNfrs = null;
		String nop = null;
		      // Outside choiceCode 2, pagerItems is refreshed for this district and choice, and it
		      // later becomes the proxi_nfrItems extra.
		      if (JsGuideV.choiceCode != 2) {
		    	  nop = DataRepository.getRestNopByChoice(currentPage, position, JsGuideV.choiceCode);	
		    	  JsGuideV.pagerItems = DataRepository.getRestNfrsByPref(currentPage, JsGuideV.choiceCode);
		      }
		 // position indexes pageList directly, so a position past its end makes get throw
		 // IndexOutOfBoundsException. For example, position 3 picks the fourth nfr.
		 if ( JsGuideV.choiceCode == 2) {
		 
		               String nfr = JsGuideV.pageList.get(position);
		               List list = JsGuideV.pageList;
		              proximityNfrs = (String[]) list.toArray(new String[list.size()]);
		              nop = DataRepository.getRestNopByNfr(nfr);
		              Log.d("JS", "LesRestaus_onItemSelected__list="+list	+ "nop=" + nop + "_pos_="	+ position);
		  }
		 
		// Both branches above set nop before this lookup, and siteId becomes the id of the
		// restaurant that nop names.
		JsGuideV.siteId = DataRepository.getRestByNop(nop).getId();
		JsGuideV.currentNop = nop;
		Log.d("JS","LesSites_onItemSelected_nop ="+ nop	+ "currentPage = " + currentPage);
		
	
		Intent intent = new Intent(this, ContentActivityPager.class);
		intent.putExtra("category", currentPage);
		intent.putExtra("position", position);
		intent.putExtra("nop", nop);
		intent.putExtra("theme", theme);
	
		// The two opposite checks pick exactly one source for proxi_nfrItems: nearbyNfrs in
		// proximity mode, or the district's pagerItems otherwise.
		if (JsGuideV.choiceCode == 2) {
			intent.putExtra("proxi_nfrItems", JsGuideV.nearbyNfrs);
		}
		if (JsGuideV.choiceCode != 2) {
          intent.putExtra("proxi_nfrItems", JsGuideV.pagerItems);
		       }
		JsGuideV.currentNop = nop;
		

		startActivity(intent);
	}	
	
	/**
	 * Creates a PendingIntent that relaunches this activity with the dialog
	 * action and the given text.
	 */
	PendingIntent createDialogIntent(final String text) {
	    // The request code is the text's hash, so each notification text gets its own
	    // PendingIntent. With flags 0, an existing match with the same action and code is reused
	    // along with its old extras.
	    return PendingIntent.getActivity(this, text.hashCode(),
	            new Intent("com.js.guide.firenze.action.DIALOG")
	                .putExtra(Intent.EXTRA_TEXT, text)
	                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);
	}	
		/**
		 * Opens ContentActivityPager at position 0 for a given nop, as onNewIntent requests.
		 * Unlike onChoiceMade it refreshes pagerItems even in proximity mode, but then sends
		 * nearbyNfrs as proxi_nfrItems.
		 */
		public void showInfo(String nop ) {  
		      Log.d("JS","Restaus_onInfoSelected____");
	    	JsGuideV.siteId = DataRepository.getRestByNop(nop).getId();
	    	// Only a stepCode of 0 is raised to 1, and any other value is kept.
	    	if (JsGuideV.stepCode == 0 )  { JsGuideV.stepCode = 1; }    
	     	currentPage = viewPager.getCurrentItem();
			JsGuideV.quartierId = currentPage;
			JsGuideV.pagerItems = DataRepository.getRestNfrsByPref(currentPage, JsGuideV.choiceCode);
			Intent intent = new Intent(this, ContentActivityPager.class);
			if (JsGuideV.choiceCode == 2) {
				intent.putExtra("proxi_nfrItems", JsGuideV.nearbyNfrs);
			}
			if (JsGuideV.choiceCode != 2) {
	            intent.putExtra("proxi_nfrItems", JsGuideV.pagerItems);
			       }			
			intent.putExtra("category", currentPage);
			intent.putExtra("position", 0);
			intent.putExtra("nop", nop);
			intent.putExtra("theme", theme);
			JsGuideV.currentNop = nop;
			Log.d("JS", "LesSites_onInfoSelected__cat_"	+ currentPage+ "___nop__"	+ nop + "items" +JsGuideV.nearbyNfrs);
			startActivity(intent);
		Log.d("JS", "Restaus_onInfoSelected_items_" + JsGuideV.pagerItems);	
	}	
	

	/**
	 * A dialog fragment displaying the text passed to it.
	 */
	public static class MessageDialogFragment extends DialogFragment {
	   
	    /**
	     * Create an instance of the Dialog with the given message.
	     */
	    public static MessageDialogFragment newInstance(String text) {
	    	// The text travels in the arguments bundle, so it is still there when the system
	    	// recreates the fragment.
	    	MessageDialogFragment fragment = new MessageDialogFragment();
	        Bundle b = new Bundle();
	        b.putString("text", text);
	        fragment.setArguments(b);
	        return fragment;
	    }
 
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        // Reads the "text" key set by newInstance, and getArguments() is null for a fragment
	        // built without newInstance.
	        String text = getArguments().getString("text");
	 
	        return new AlertDialog.Builder(getActivity())
	                .setTitle("A Dialog of Awesome")
	                .setMessage(text)
	                .setPositiveButton(android.R.string.ok,
	                        new DialogInterface.OnClickListener() {
	                            // The empty listener leaves the OK button with only its default
	                            // action of dismissing the dialog.
	                            @Override
	                            public void onClick(DialogInterface dialog, int which) {
	                            }
	                })
	                .create();
	    }
 
	}
   /**
	* Shows a Dialog with some text.
    */
 	void showDialog(String message) {
	 	getSupportFragmentManager().beginTransaction();

         MessageDialogFragment dialog = MessageDialogFragment.newInstance(message);
         // Uses the platform fragment manager, which is the kind that the android.app
         // DialogFragment here works with.
         dialog.show(getFragmentManager(), "dialog");
    }

	/**
	 * Posts a notification with a ticker, auto-cancel and a tap intent carrying the dialog action.
	 * With useCustomView, a RemoteViews layout gets a title, a second dialog intent on its button
	 * and a scaled large icon. Without it, the builder gets the number 7, a title and a text.
	 */
	void showNotification(boolean useCustomView) {
	    Resources res = getResources();
		android.app.NotificationManager notificationManager =	    (android.app.NotificationManager) getSystemService(NOTIFICATION_SERVICE);		
				android.app.Notification.Builder builder =
		                new android.app.Notification.Builder(this)
		                .setSmallIcon(R.drawable.ic_stat_notify_example)
		                .setAutoCancel(true)
		                .setTicker(getString(R.string.notification_text))
		                .setContentIntent(
		                        createDialogIntent("Tapped the notification entry."));

	         if (useCustomView) {
		            // Use a custom view.
	        	      RemoteViews view = new RemoteViews(getPackageName(),
		                R.layout.notification);
		            view.setTextViewText(R.id.notification_title, getString(R.string.app_name));
		            view.setOnClickPendingIntent(R.id.notification_button,
		                    createDialogIntent("Tapped the 'dialog' button in the notification."));
		            builder.setContent(view);
		     // Set the large icon.
		            Bitmap icon = BitmapFactory.decodeResource(res,
		                    R.drawable.notification_default_largeicon);
		            // The icon is scaled to the system's large icon size without filtering.
		            Bitmap largeIcon = Bitmap.createScaledBitmap(icon,
		                    res.getDimensionPixelSize(android.R.dimen.notification_large_icon_width),
		                    res.getDimensionPixelSize(android.R.dimen.notification_large_icon_height),
		                    false);
		            // createScaledBitmap hands back icon itself when it already has that size.
		            if (largeIcon != icon) icon.recycle();
		                builder.setLargeIcon(largeIcon);
		            } else {
		    	            builder.setNumber(7)
					                .setContentTitle(getString(R.string.app_name))
					                .setContentText(getString(R.string.notification_text));
				        	  }
		           // The fixed id 1 makes each call replace the notification posted before.
		           notificationManager.notify(1, builder.getNotification());
		}

    /**
     * Switches the shared state to proximity mode (menuType 2, choiceCode 2, stepCode 0) before
     * opening MapActivityF with menuType as param1. Later choices then take their nop from
     * pageList.
     */
    public void mapClick(View v) {
        Log.d("JS", "LesRestaus__call mapActivity__mapClick____");
        JsGuideV.menuType = 2;
        JsGuideV.choiceCode = 2;
        JsGuideV.stepCode = 0;
		String text = this.getString(R.string.restaus_proxi);
		  int duration = Toast.LENGTH_SHORT;
		  Toast toast = Toast.makeText(this, text, duration);
		  toast.show();
			   Intent mapIntent = new Intent(this, MapActivityF.class);
			   mapIntent.putExtra("param1",JsGuideV.menuType );
			   startActivity(mapIntent);
	  Log.d("JS", "LesRestaus_return mapActivity______");
    }
	@Override
    public void onCreate(final Bundle savedInstanceState) {
		   super.onCreate(savedInstanceState);
		   Log.d("JS","LesRestaus0___start___");
			Bundle extras = getIntent().getExtras();
	        // menuType is forced to 2 here, which decides the categoryPageCount branch below.
	        JsGuideV.menuType = 2;
	        JsGuideV.showAllNearby =0;
	        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			AppSettings settings = new AppSettings(MyApplication.getAppContext());
			// A startDelay of 5 stores the settings, otherwise they are reloaded. Either path is
			// followed by ensureDatabaseReady, which must run before the getCategories calls below.
			if (JsGuideV.startDelay == 5)
				settings.saveSettings();
			else
				settings.loadSettings();
			DataRepository.ensureDatabaseReady();
          // Check if we were passed a theme value; the one saved before a rebuild (the theme
          // toggle's recreate) replaces it
		      if (extras != null) {
	        	// getInt returns 0 when "theme" is absent. The check below treats 0 and the unset -1
	        	// as no theme override.
	        	theme = extras.getInt("theme");
			  } 
		    if (savedInstanceState != null) {
		          	theme = savedInstanceState.getInt("theme");
		    	}
		      // The theme is applied before setContentView so that the layout is inflated with
		      // that style.
		      if (theme != 0 && theme != -1) { setTheme( theme); }
		      
		    Log.d("JS", "LesRestaus__start_01__");	      
        setContentView(R.layout.main_sites_pager);
        
			// Each build of the screen starts with no current restaurant and stepCode 0.
			JsGuideV.stepCode = 0;
			JsGuideV.currentNop = null;
				

		   if (savedInstanceState != null ) {
	        	   if (savedInstanceState.getInt("theme", -1) != -1) {
		            theme = savedInstanceState.getInt("theme");
	        	    setTheme(theme);
	        	   }
	       // A missing key gives false, so titles count as shown on a fresh start.
	       titlesHidden = savedInstanceState.getBoolean("titlesHidden");
	        }
			Log.d("JS", "LesRestausPager__1________" + titlesEnabled);
			ActionBar bar = getActionBar();
			bar.setDisplayShowTitleEnabled(true);	  
		
			String[] itemTitles =  DataRepository.getCategories("restaus");
			 // Leaves for JsGuideV before the pager is built, so viewPager stays unset in this
			 // instance, which therefore finishes.
			 if ( JsGuideV.backPressCount == 1) { Log.d("JS","Les restaus____getCategories(sites) error 1");
				JsGuideV.menuType = 1; JsGuideV.choiceCode = 1; JsGuideV.stepCode= 0;JsGuideV.backPressCount=0;
		           	startActivity(new Intent( this, JsGuideV.class ));
		           	finish();
		           	return;
		    }
			// categoryPageCount is the category count of the active menu, or 1 when choiceCode is 2 or
			// more. menuType was set to 2 above, so only the menuType 2 cases take effect here.
			// For example, choiceCode 0 or 1 gives the number of "restaus" categories.
			if ( JsGuideV.menuType == 1 && JsGuideV.choiceCode != 2 ) 
			        JsGuideV.categoryPageCount = DataRepository.getCategories("sites").length;
			if ( JsGuideV.menuType == 1 && JsGuideV.choiceCode == 2 ) JsGuideV.categoryPageCount = 1;
			if ( JsGuideV.menuType == 2 && JsGuideV.choiceCode <= 1 ) 
				JsGuideV.categoryPageCount = DataRepository.getCategories("restaus").length;
				if ( JsGuideV.menuType == 2 && JsGuideV.choiceCode >= 2 ) JsGuideV.categoryPageCount = 1;
		     
			if ( JsGuideV.menuType == 4 && JsGuideV.choiceCode <= 1 ) 
				JsGuideV.categoryPageCount = DataRepository.getCategories("shops").length;
				if ( JsGuideV.menuType == 4 && JsGuideV.choiceCode >= 2 ) JsGuideV.categoryPageCount = 1;
			// Scrolling view pager of the categories
			   PagerAdapter pagerAdapter =
		                new ChoicePagerAdapter(getSupportFragmentManager() );
                // From here on viewPager is set, which onChoiceMade and showInfo require.
                viewPager = (ViewPager) findViewById(R.id.viewpager);
		        pagerAdapter.notifyDataSetChanged();
		        viewPager.setAdapter(pagerAdapter);                            
                Log.d("JS", "LesRestaus__start_03___");
		        // The pager opens on the first category, and currentPage starts at 0.
		        viewPager.setCurrentItem(0);
		              currentPage = viewPager.getCurrentItem(); // get currentPage
	} // ****--- End of onCreate ---****
	@Override
	protected void onResume() {
	    super.onResume();
	    Log.d("JS","Restaus Resume ");
    	// The compass service starts only when compassOnResume is 1. It is stopped in pause, stop
    	// and destroy whatever that flag is, and stopping a service that isn't running does
    	// nothing.
    	if (JsGuideV.compassOnResume == 1 ) {
	    	Intent svc = new Intent(this, CompassJs.class);
	        startService(svc);
			} 
	}	

	@Override
	protected void onPause() {
	    super.onPause();
	    Log.d("JS","Restaus Pause ");
   		Intent svc = new Intent(this, CompassJs.class);
        stopService(svc);
	}	

	@Override
	public void onStop() {
	    super.onStop();
	    Log.d("JS","Restaus Stop ");
  		Intent svc = new Intent(this, CompassJs.class);
        stopService(svc);
	}
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    Log.d("JS","Restaus Destroy ");
  		Intent svc = new Intent(this, CompassJs.class);
        stopService(svc);
	}
	/**
	 * Handles two kinds of intent that may arrive together: the dialog action from a notification
	 * tap, shown as a message dialog, and a "methodName" extra of "OnInfoSelected" with a nop,
	 * which goes to showInfo.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
	    if ("com.js.guide.firenze.action.DIALOG".equals(intent.getAction())) {
	        showDialog(intent.getStringExtra(Intent.EXTRA_TEXT));
	    }
	    if  (intent.getExtras() !=null && intent.getExtras().containsKey("methodName")){
 			   String method = intent.getStringExtra("methodName");
	    if (method.equals("OnInfoSelected")) {
		      String nop = intent.getStringExtra("nop");
		      Log.d("JS","LesRestaus_Intent vers onInfoSelected____"+ nop);
		      showInfo(nop); 
	    }
     }
	}
	/**
	 * For example, with titlesEnabled true and titlesHidden false, the index is 1 and the item
	 * reads "Hide Titles".
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    // Only offer the title toggle when titles are enabled.
	    if (!titlesEnabled) {
	        menu.removeItem(R.id.menu_toggleTitles);
	    } else {
	        MenuItem item = menu.findItem(R.id.menu_toggleTitles);
	        // Set proper title depending on whether we're currently hiding
	        // titles.
	        item.setTitle(titleLabels[!titlesHidden ? 1 : 0]);
        }
	    // Call up to the super class so that it can do its part.
	    return super.onPrepareOptionsMenu(menu);
	}
	
    /**
     * Wires the SearchView to this activity's searchable configuration and drops the camera item
     * on devices without a camera. Returning true makes the menu show.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
	    // Associate searchable configuration with the SearchView
		SearchManager searchManager =
		           (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		       SearchView searchView =
		           (SearchView) menu.findItem(R.id.action_search).getActionView();
		       searchView.setSearchableInfo(
		               searchManager.getSearchableInfo(getComponentName()));
		
          // Disable camera in menuBar if none available
          if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
              menu.removeItem(R.id.menu_camera);
          }
  
        menu.removeItem(R.id.action_search);

        return true;
    }
    @Override 
   public boolean onOptionsItemSelected(MenuItem item) {
         Log.d("JS","LesRestaus_onOptionsItemSelected__________blah blah");
     // Handle item selection
        switch (item.getItemId()) {
        case R.id.map:
		 Log.d("JS", "LesRestaus__call mapActivity__in onOptionsItemsSelected____");
          return true;
        case R.id.menu_showStandardNotification:
            showNotification(false);
            return true;
        case R.id.menu_showCustomNotification:
            showNotification(true);
            return true;
        case R.id.menu_showDialog:
            showDialog("This is indeed an awesome dialog.");
            return true;
        case R.id.menu_camera:
            Intent cameraAct = new Intent(this, CameraActivity.class);								
			cameraAct.putExtra("theme", theme);
			startActivity(cameraAct);
        	return true;
        // Any theme other than dark, including the unset -1, switches to dark. recreate() then
        // rebuilds the activity, and onSaveInstanceState stores the new theme, which onCreate
        // reads back from the saved state.
        case R.id.menu_toggleTheme:
            if (theme == R.style.AppTheme_Dark) {
                theme = R.style.AppTheme_Light;
            } else {
                theme = R.style.AppTheme_Dark;
            }
            recreate();
            return true;
            
        case R.id.menu_preferences:
            // Get the latest preferences
                  SharedPreferences sharedPreferences
                    = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                  String username = sharedPreferences.getString("username", "NA");
                  boolean checkBoxPrf = sharedPreferences.getBoolean("applicationUpdates", false);
                  String listPrf = sharedPreferences.getString("downloadType", "1");
               // Launch Preference activity
                   startActivity(new Intent(this, SettingsActivity.class));
                   return true;
            
        // Restarts JsGuideV with FLAG_ACTIVITY_CLEAR_TOP and LOGOUT true. If JsGuideV is already
        // in the task, the activities above it, this one included, are finished.
        case R.id.menu_stopApp:
        	Log.d("JS", "JsGuieV_Menu_onOptionsItemSelected___stop_______onStop");
				Intent intent = new Intent(getApplicationContext(),JsGuideV.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("LOGOUT", true);				
				startActivity(intent);
        		return true; // consumed 
        case R.id.action_search: // SearchView
            Log.d("JS", "MA_OIS11_onOptionsItemSelected__________blah blah");
            return true;
        default:
        	return super.onOptionsItemSelected(item);
        }
    }
	/**
	 * Stores theme and titlesHidden, which onCreate reads back from the saved state when the
	 * activity is rebuilt.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    outState.putInt("theme", theme);
	    outState.putBoolean("titlesHidden", titlesHidden);
 
	}
}
