/*
 * Builds the guide's main menu as a single-choice list of ten fixed rows and reports the tapped
 * row's position to the host activity through OnTourSelectedListener, which is bound in onAttach.
 * populateTitles fills each row's image, title and description from string resources and from
 * shared JsGuideV state: city counts, app level, promo text and version code. The host receives
 * only a position, so it must match the order in which rows are added. onActivityCreated resets
 * JsGuideV.tf2Active, fills the list and styles it.
 */
package com.js.guide.firenze;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class TourTitleFragment extends ListFragment implements ActionBar.TabListener  {

	/**
	 * Extra text appended to the sites row; once set, it stays for later calls to populateTitles
	 * on this instance.
	 */
	private String suffix = ""; 
	private int category = 0;
	private int selectedPosition = 0; 
	private boolean dual=false;
	/**
	 * Resource id from the last getIdentifier lookup, 0 when the name matched no drawable.
	 */
	private int icon = 1;
	private Resources resources;

	OnTourSelectedListener listener;

	
	public void populateTitles() {
		Log.d("JS", "TF1____populateTitles_");
		
		ArrayList< HashMap<String, String> > list = 
			    new ArrayList<HashMap<String, String>>();
		
		// The suffix is added for any system language other than en, it and fr, and for it only
		// when cityIndex is 4.
		if ( (!JsGuideV.systemLanguage.equals("en")) && (!JsGuideV.systemLanguage.equals("it")) && (!JsGuideV.systemLanguage.equals("fr"))) {
			suffix = getString(R.string.clipboard_trans);
		} 
		if ( (JsGuideV.systemLanguage.equals("it")) &&  ((JsGuideV.cityIndex==4))  ) {
			suffix = getString(R.string.clipboard_trans);		
		}

		HashMap<String, String> item1 = new HashMap<String, String>();
		item1.put("titre", getString(R.string.title_sites));
		// cityCounts[cityIndex] supplies counts by slot: [0] districts and [1] sites here, [2]
		// tours in the tours row. With {6, 120, 8} this reads "(6 districts, 120 sites)" in the
		// device language, plus the suffix.
		item1.put("description", getString(R.string.subtitle_sites)+" ("+JsGuideV.cityCounts[JsGuideV.cityIndex][0]+" "+getString(R.string.districts)+", "+JsGuideV.cityCounts[JsGuideV.cityIndex][1]+" "+getString(R.string.sites)+")"+suffix );

        this.resources = getResources();
        String fileName = "monuments_tous_ico";
        // Drawables are per city, looked up by name as cityPrefixes plus the base name.
        // getIdentifier returns 0 when no drawable has that name.
        fileName = JsGuideV.cityPrefixes[JsGuideV.cityIndex] + fileName;
        this.icon = resources.getIdentifier(fileName, "drawable", "com.js.guide.firenze");
    	// SimpleAdapter reads an "img" string as a resource id for the ImageView, so the id is
    	// stored as its decimal text.
    	item1.put("img", String.valueOf(icon)); 	
        list.add(item1);

    	HashMap<String, String> item2 = new HashMap<String, String>();
		item2.put("titre", getString(R.string.title_extras));
		item2.put("description", getString(R.string.subtitle_extras));
		item2.put("img", String.valueOf(R.drawable.ic_extra_ico));  
		list.add(item2);
		
    	HashMap<String, String> item5 = new HashMap<String, String>();
		item5.put("titre", getString(R.string.title_parcours));
		item5.put("description", getString(R.string.subtitle_parcours)+" ("+JsGuideV.cityCounts[JsGuideV.cityIndex][2]+" "+getString(R.string.tours)+")" );
		item5.put("img", String.valueOf(R.drawable.ic_parcours_ico));  
		list.add(item5);
		
		HashMap<String, String> item4 = new HashMap<String, String>();
		item4.put("titre", getString(R.string.title_map));
		item4.put("description", getString(R.string.subtitle_map));
		item4.put("img", String.valueOf(R.drawable.map70_ico));
		list.add(item4);
    	
		HashMap<String, String> item6 = new HashMap<String, String>();
		item6.put("titre", getString(R.string.title_restaus));  
		item6.put("description", getString(R.string.subtitle_restaus));
		item6.put("img", String.valueOf(R.drawable.restaus_ico));   
		list.add(item6);

		HashMap<String, String> item7 = new HashMap<String, String>();
		item7.put("titre", getString(R.string.title_shops));  
		item7.put("description", getString(R.string.subtitle_shops));
		item7.put("img", String.valueOf(R.drawable.shopping_ico));   
		list.add(item7);
		
    	HashMap<String, String> item3 = new HashMap<String, String>();
		item3.put("titre", getString(R.string.title_app_settings));
		
		// Description depends on the version level in use
		switch(JsGuideV.appLevel){
		case 0:
			// The promo text goes on a second line only when remotePriceFlag equals 10; otherwise
			// level 0 shows just the in-use and free strings.
			if(JsGuideV.remotePriceFlag==10) {
					item3.put("description", getString(R.string.version_inuse)+" "+getString(R.string.version_free)+"\n"+JsGuideV.remotePromoText);
			} else {
					item3.put("description", getString(R.string.version_inuse)+" "+getString(R.string.version_free));
			} 		
			break;
		case 1:
			item3.put("description", getString(R.string.version_inuse)+" "+getString(R.string.version_trial_1day_city));
			break;
		case 2:	
			item3.put("description", getString(R.string.version_inuse)+" "+getString(R.string.version_plus_offerte)+" "+getString(R.string.give5stars));
			break;		
		case 3:	
			item3.put("description", getString(R.string.version_inuse)+" "+getString(R.string.version_plus));
			break;
		default:
			// Levels outside 0 to 3 get a single space as the description.
			item3.put("description", " ");
			break;
		}		
		item3.put("img", String.valueOf(R.drawable.ic_settings_ico));
		
		list.add(item3);
		
    	HashMap<String, String> item19 = new HashMap<String, String>();
		item19.put("titre", getString(R.string.title_support_us));
		// A versionCode of "0" shows the plain subtitle; any other, e.g. "3", appends " (Plus:
		// 3)".
		if(JsGuideV.versionCode.equals("0")){
		  item19.put("description", getString(R.string.subtitle_support_us));
		}
		else item19.put("description", getString(R.string.subtitle_support_us)+" (Plus: "+JsGuideV.versionCode+")");
        item19.put("img", String.valueOf(R.drawable.ic_atlas_ico));
		list.add(item19);
    	
		// Separator row
		HashMap<String, String> item23 = new HashMap<String, String>();
		// A blank title and description make this row show only the separator image.
		item23.put("titre", "");
		item23.put("description", "");
		this.resources =  getResources();
        fileName = "ic_selfy_ico";
        this.icon = resources.getIdentifier(fileName, "drawable", "com.js.guide.firenze");
    	item23.put("img", String.valueOf(R.drawable.ic_separateur_ico)); 
		list.add(item23);

    	HashMap<String, String> itemA = new HashMap<String, String>();
		itemA.put("titre", getString(R.string.title_pub_jsguide));
		itemA.put("description", getString(R.string.subtitle_pub_jsguide));
		this.resources =  getResources();
        String fileName1 = "ic_selfy_ico";
        // Unlike the sites icon, this lookup has no city prefix, and it uses the same hardcoded
        // package name.
        this.icon = resources.getIdentifier(fileName1, "drawable", "com.js.guide.firenze");
    	itemA.put("img", String.valueOf(this.icon)); 
		list.add(itemA);

		
		// The from and to arrays pair by index: "img" goes to R.id.img, "titre" to R.id.titre,
		// "description" to R.id.description.
		SimpleAdapter adapter = new SimpleAdapter(this.getActivity(),
        		list,
        		R.layout.affichageitem,
                new String[] { "img", "titre", "description" },
                new int[] { R.id.img, R.id.titre, R.id.description });

        setListAdapter(adapter);
		Log.d("JS", "TF1____populateTitles_end");
	}
	
	
	// In two-pane layout, highlight the selected list item
	public void selectPosition(int position) {
		// The row is checked only in dual mode, but the host is told the position in every case.
		Log.d("JS", "TitleFragTours___selectPosition_"+dual);
		if (dual) {
			ListView listView = getListView();
			listView.setPressed(true);
			listView.setItemChecked(position, true);

	}
			this.listener.onTourSelected(position);
		}	
	
	
	// The container Activity must implement this interface so the frag can deliver messages
    public interface OnTourSelectedListener {
        /** Called when a list item is selected */
        public void onTourSelected(int position);
    }	
    



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    	Log.d("JS", "TF1_____init_"+JsGuideV.menuType+"__"+JsGuideV.choiceCode+"_"+JsGuideV.stepCode+"_"+JsGuideV.siteId+"_"+JsGuideV.tourId+"_");
		// Reset on every creation, before the list is filled.
		JsGuideV.tf2Active = 0;
    	
        populateTitles();
    	
        ListView listView = getListView();
        
    listView.setFocusable(false);
    // Single-choice mode keeps at most one row checked, the one selectPosition marks.
    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE); 
    
	listView.setCacheColorHint(Color.WHITE);
	listView.setBackgroundColor(Color.WHITE);
    		   
    Log.d("JS", "TF_init3____view____ok____");
    }	

	
	
	 @Override
	 public void onAttach(Activity activity) {	     
 		 super.onAttach(activity);
	   
	     try {
	         listener = (OnTourSelectedListener) activity;
	     } catch (ClassCastException e) {
	         throw new ClassCastException(activity.toString() + " must implement OnItemSelectedListener");
	     }
	     
	 }	 	 

	 ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

		    }		 	
	 };
	 	
	@Override
	public void onDestroyView() {
	    super.onDestroyView();
	    ListView listView =getListView();
	    ViewTreeObserver vto = listView.getViewTreeObserver();
	    // Unregisters the listener field from the list's tree observer as the view goes away.
	    vto.removeGlobalOnLayoutListener(globalLayoutListener);
	}
		
	
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
           Log.d("JS", "TF1____on click_");    	
            // The position equals the row's index in populateTitles order, e.g. 2 is the tours row
            // and 9 the last row.
            this.listener.onTourSelected(position);
            this.selectedPosition = position;
    }
    

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the current selection in case we need to recreate the fragment
        outState.putInt("listPosition", selectedPosition);

        outState.putInt("category", category);
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
    	// Selecting a tab only logs the shared state; the list is not refilled.
    	Log.d("JS", "TFT1_onTabSelected___"+JsGuideV.menuType+"__"+JsGuideV.choiceCode+"_"+JsGuideV.stepCode+"_"+JsGuideV.siteId+"_"+JsGuideV.tourId+"_");
    }

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}    	
       
	
}
