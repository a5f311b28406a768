/*
 * Lets the user pick a tour: a row chosen in TitlesFragmentTour is mapped, through
 * DataRepository.getTourEntriesByChoice for the current choiceCode, to a tour id stored in
 * JsGuideV.tourId, and ContentActivityTour opens for it. onCreate restores theme and titlesHidden
 * before inflating main_tours_choix, then saves or loads settings and makes the database ready.
 * toggleVisibleTitles animates the titles pane open or shut, using titlesAnimator to track an
 * animation in flight and titlesHidden to feed the menu label. The menu, notifications, dialog and
 * onNewIntent handling match LesTours, with an extra item for the title toggle.
 */
package com.js.guide.firenze;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.ActionBar;
import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.SearchView;

public class LesToursChoix extends Activity implements TitlesFragmentTour.PositionListener{

	/**
	 * Only read in this class; while false, onPrepareOptionsMenu removes the title toggle item.
	 */
	static boolean sTitlesFlag = false;
 	private int themeResId = -1;
 
    /**
     * Index 0 when the titles are hidden offers "Show Titles", index 1 when shown offers "Hide
     * Titles".
     */
    private String[] titleLabels = { "Show Titles", "Hide Titles" };
 
    /**
     * Non-null while a title animation runs; the end listeners reset it to null.
     */
    private Animator titlesAnimator;
	    
	/**
	 * Set only when an animation finishes, and saved in onSaveInstanceState so onCreate can hide
	 * the pane again.
	 */
	private boolean titlesHidden = false;
	
	
	/**
	 * The row index selects from the "id" column of the tour entries for choiceCode: row 2 picks
	 * the third entry's id, which becomes tourId; an index past the array's end throws
	 * ArrayIndexOutOfBoundsException.
	 */
	@Override
	public void onPositionSelected(int quartier, int placeTour) {
		Log.d("JS","ToursChoix_onItemSelected__choix = "+JsGuideV.choiceCode+"__etape="+JsGuideV.stepCode+"__idTours-1="+placeTour);
		JsGuideV.quartierId = quartier;
		String idPoi = DataRepository.getTourEntriesByChoice(JsGuideV.choiceCode, "id")[placeTour];
		JsGuideV.tourId = Integer.parseInt(idPoi);
     	JsGuideV.menuType = 3;
     	JsGuideV.stepCode = 0;
     	// Runs after tourId, menuType and stepCode are updated for the new tour.
     	JsGuideV.computeTce();
        Log.d("JS","ToursChoix_onItemSelected____choix="+JsGuideV.choiceCode+"__niveauApp="+JsGuideV.appLevel);
		Intent intent = new Intent(this, ContentActivityTour.class);
		Log.d("JS","ToursChoix_onItemSelected_site"+idPoi+"__=___"+JsGuideV.tourId);
		  intent.putExtra("category", JsGuideV.tourId);
		  String nop = null;
		  // The nop extra is null, so the tour screen opens for the whole tour rather than one
		  // site.
		  intent.putExtra("nop", nop);
		  intent.putExtra("position",placeTour);
		  intent.putExtra("theme", themeResId);
  			  startActivity(intent);

		Log.d("JS","LesToursChoix_MA_oIS2_onItemSelected_end frag tce=310");
		}

	PendingIntent createDialogPendingIntent(String text) {
			Intent intent = new Intent("com.js.guide.firenze.action.DIALOG").putExtra(Intent.EXTRA_TEXT, text)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The hash of the text is the request code, so each distinct text gets its own
			// PendingIntent.
			return PendingIntent.getActivity(this, text.hashCode(), intent, 0);
		}
			
		/**
		 * Always sends category 1 and position 1, whatever tour is current; only siteId and
		 * currentNop are updated in JsGuideV.
		 */
		public void onInfoSelected(String nop) {
			Log.d("JS","LesToursChoix_oIS1_onInfoSelected____");
	        PlaceItem siteEntry = DataRepository.getSiteByNop(nop);
	        JsGuideV.siteId = siteEntry.getId();
 				Intent intent = new Intent(this, ContentActivityTour.class);
  				  intent.putExtra("category", 1);
  				  intent.putExtra("position",1);
				  intent.putExtra("nop", nop);
				  intent.putExtra("theme", themeResId);
				  JsGuideV.currentNop = nop;				 
 				startActivity(intent);
  			Log.d("JS","LesToursChoix_MA_oIS2_onItemSelected_end frag tce=310");		
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	   		Log.d("JS","LesTours_choix__start___");
			JsGuideV.menuType = 3; 
			JsGuideV.stepCode = 0;
		    // The theme must be set before setContentView, which follows, for it to apply to the
		    // inflated layout.
		    if (savedInstanceState != null) {
		       	 // restores the saved theme, if any
                if (savedInstanceState.getInt("theme",-1) != -1) {
                    themeResId = savedInstanceState.getInt("theme");
                    setTheme(themeResId);
                }
                this.titlesHidden = savedInstanceState.getBoolean("titlesHidden");
                }
			setContentView(R.layout.main_tours_choix);
			// Unlike LesTours, settings are handled after the layout is inflated;
			// ensureDatabaseReady still follows either branch.
			AppSettings settings = new AppSettings(MyApplication.getAppContext());
			// Same choice as in LesTours: save when startDelay is 5, otherwise load.
			// ensureDatabaseReady follows either path.
			if ( JsGuideV.startDelay == 5) {
	    	  	settings.saveSettings();
			}
			else {
			 	settings.loadSettings(); 
			}  	  
			DataRepository.ensureDatabaseReady();
	 		ActionBar ab = getActionBar();
	 		ab.setDisplayShowTitleEnabled(true);
 	 		Log.d("JS","LesToursChoix__1________"+sTitlesFlag);
			MapFragment mapFrag = (MapFragment) getFragmentManager().findFragmentById(R.id.map_frag);
 	 		// Keeps the titles pane hidden after recreation when it was hidden before.
 	 		if (this.titlesHidden) {
	            getFragmentManager().beginTransaction()
	                    .hide(getFragmentManager().findFragmentById(R.id.titles_frag)).commit();
	        }

			Log.d("JS","LesToursChoix__13________"+sTitlesFlag);
			ImageView imgView = (ImageView)findViewById(R.id.map);
	        // The map image only logs clicks.
	        imgView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Log.d("JS"," click image Tour Les Tours Choix");
				}
	        	  
	        });
	    
			}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The search item is configured and then removed, so it never shows; the camera item goes
		// when no camera is reported.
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
    public void onSaveInstanceState(Bundle savedInstanceState) {  
      super.onSaveInstanceState(savedInstanceState);  
      // Read back in onCreate.
      savedInstanceState.putInt("theme", themeResId);  
      savedInstanceState.putBoolean("titlesHidden", this.titlesHidden);
    }

    /**
     * Animates the titles pane's bottom edge (portrait) or right edge (landscape) to titles_size
     * pixels or to 0, with alpha going to 1 or 0. The update listener copies each animated value
     * into the height or width of the layout params, so the layout follows the edge; in portrait,
     * showing grows the height from its current value up to titles_size.
     */
    public void toggleVisibleTitles(){
    	Log.d("JS","MA_tVT1_toggleVisibleTitles____");
        final FragmentManager fragmentManager = getFragmentManager();
        final TitlesFragmentTour titlesFragment = (TitlesFragmentTour)fragmentManager.findFragmentById(R.id.titles_frag);
        final View titlesView = titlesFragment.getView();
        final boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // show the titles when they are hidden or an animation is still running
        final boolean show = titlesFragment.isHidden() || titlesAnimator != null;
        if (titlesAnimator != null) {
	      // Cancelling the old animation makes Animator call its end listener; the hide listener's
	      // cancelled flag stops that from hiding the fragment.
	      titlesAnimator.cancel();
        }
 	        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(titlesView,
	            PropertyValuesHolder.ofInt(portrait ? "bottom" : "right",
	                    show ? getResources().getDimensionPixelSize(R.dimen.titles_size) : 0),
	            PropertyValuesHolder.ofFloat("alpha", show ? 1f : 0f)
	        );
	        final ViewGroup.LayoutParams titlesParams = titlesView.getLayoutParams();
	        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
	            @Override
	            public void onAnimationUpdate(ValueAnimator animation) {
	                if (portrait) {
	                    titlesParams.height = (Integer)animation.getAnimatedValue();
	                } 
	                else {
	                    titlesParams.width = (Integer)animation.getAnimatedValue();
	                }
	                titlesView.setLayoutParams(titlesParams);
	            }
	        });
        		// The fragment is shown before the animation so it is visible while growing; when
        		// hiding, it is hidden only at the end so the shrink can be seen.
        		if (show) {
	            fragmentManager.beginTransaction().show(titlesFragment).commit();
	            animator.addListener(new AnimatorListenerAdapter() {
	                @Override
	                public void onAnimationEnd(Animator animation) {
	                    titlesAnimator = null;
	                    titlesHidden = false;
	                    invalidateOptionsMenu();
	               }
	            });
	        } 
	        else {
	            animator.addListener(new AnimatorListenerAdapter() {
	                // Set when a newer toggle cancels this hide, so onAnimationEnd leaves the
	                // fragment and flags alone.
	                boolean cancelled;
	                @Override
	                public void onAnimationCancel(Animator animation) {
	                   cancelled = true;
	                   super.onAnimationCancel(animation);
	                }
	                @Override
	                public void onAnimationEnd(Animator animation) {
	                    if (cancelled) {
	                        return;
	                    }
	                    titlesAnimator = null;
	                    fragmentManager.beginTransaction().hide(titlesFragment).commit();
	                    titlesHidden = true;
	                    invalidateOptionsMenu();
	                }
	            });
	        }
          animator.start();
          // Stored after start, so the next toggle can detect and cancel it.
          titlesAnimator = animator;
          // Reprocesses the launching intent, so one carrying methodName "OnInfoSelected" opens
          // that site again on every toggle.
          onNewIntent(getIntent());
    }
    
     
    public void mapClick2(View view){
    	 Log.d("JS","LesTours__call mapActivity__mapClick____");
    }   
	

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The toggle appears only while sTitlesFlag is true, labelled from titlesHidden.
		if (!sTitlesFlag) {		
            menu.removeItem(R.id.menu_toggleTitles);
        }
		else {
			MenuItem item = menu.findItem(R.id.menu_toggleTitles);
	        item.setTitle(titleLabels[titlesHidden ? 0 : 1]);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Shows the given text with a single OK button that only dismisses; the text lives in the
	 * arguments bundle.
	 */
	public static class LesToursChoixDialogFragment extends DialogFragment {

		public static LesToursChoixDialogFragment newInstance(String text) {
			LesToursChoixDialogFragment f = new LesToursChoixDialogFragment();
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
	@Override
	protected void onNewIntent(Intent intent) {
	Log.d("JS","LesTours_Intent new____");
	// Handles the dialog action from notifications and "OnInfoSelected" requests, the latter
	// calling onInfoSelected with the nop extra.
	if ("com.js.guide.firenze.action.DIALOG".equals(intent.getAction())) {
		showDialog(intent.getStringExtra(Intent.EXTRA_TEXT));
	}
	if (intent.getExtras() != null) {
		if (intent.getExtras().containsKey("methodName")) {
			String methodName = intent.getStringExtra("methodName");
			if (methodName.equals("OnInfoSelected")){
				String nop = intent.getStringExtra("nop");
				Log.d("JS","LesSites_Intent vers onInfoSelected____"+nop);
				onInfoSelected(nop);
			   }
		    } 
		}
}
    /**
     * Posts under id 1, so each call replaces the last: the custom variant uses the RemoteViews
     * layout with a dialog button and scaled large icon, the plain one a title, text and count of
     * 7.
     */
    void showNotification(boolean custom) {
		Resources res = getResources();
		NotificationManager notificationManager = (NotificationManager) getSystemService(
				Context.NOTIFICATION_SERVICE);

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
			builder.setNumber(7)
			.setContentTitle(getString(R.string.app_name))
			.setContentText(getString(R.string.notification_text));
		}

		notificationManager.notify(1, builder.getNotification());
	}
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
     	Log.d("JS","ToursChoix_onOptionsItemSelected__________");
    	Intent cameraIntent;
	    switch (item.getItemId()) {
	    case R.id.action_search:
             Log.d("JS","MA_OIS11_onOptionsItemSelected__________");	 
	      return true;
    	  case R.id.menu_toggleTheme:
       	  // From -1 or Light the theme becomes Dark, from Dark it becomes Light; recreate carries
       	  // it through the saved state.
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
	            
	        case R.id.menu_toggleTitles:
	            // Shown only when onPrepareOptionsMenu keeps the item, that is while sTitlesFlag
	            // is true.
	            toggleVisibleTitles();
	            return true;		    
	        case R.id.menu_preferences:
	            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	            String username = prefs.getString("username", "NA");
	            Boolean updateCheck = prefs.getBoolean("applicationUpdates", false);
	            String downloadType = prefs.getString("downloadType", "1");
                // Opens SettingsActivity.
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
	                intent = new Intent(getApplicationContext(), JsGuideV.class);   
                    // Returns to an existing JsGuideV, finishing activities above it, with LOGOUT
                    // set to true.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
                    intent.putExtra("LOGOUT", true);  
                    startActivity(intent); 
	            return true;
        default:
	            return super.onOptionsItemSelected(item);
	    }
     }
			    
	
    
    /**
     * Adds a new dialog fragment under the "dialog" tag on each call.
     */
    void showDialog(String text) {
    	FragmentTransaction ft = getFragmentManager().beginTransaction();
    	LesToursChoixDialogFragment frag = LesToursChoixDialogFragment.newInstance(text);
    	frag.show(ft, "dialog");
    }
}
