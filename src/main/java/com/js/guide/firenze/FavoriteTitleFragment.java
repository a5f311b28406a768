/*
 * Shows the favorites from DataRepository as a multiple-choice list and reports taps to the host
 * activity through OnFavoriteSelectedListener, which is bound in onAttach. onActivityCreated
 * restores the saved row and category, fills the list through populateFavorites and sets up the
 * ListView. A tap flips the favorite's flag in DataRepository and passes category and row on. As
 * an action bar tab listener, selecting a tab shows that tab's district map and refills the list
 * with the tab position as the new category.
 */
package com.js.guide.firenze;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.content.ClipData;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class FavoriteTitleFragment extends ListFragment implements ActionBar.TabListener  {

	/**
	 * Index of the shown tab or district; it is sent with each selection and kept across
	 * recreation under "category".
	 */
	private int category = 0;
	/**
	 * Row last tapped, kept across recreation under "listPosition".
	 */
	private int selectedIndex = 0;
	/**
	 * Holds 3 until onActivityCreated copies JsGuideV.choiceCode into it.
	 */
	private int choiceCode = 3;
	private boolean dual=false;
	
	/**
	 * Host activity, set in onAttach; selectFavorite dereferences it, so that method must not run
	 * before the fragment is attached.
	 */
	OnFavoriteSelectedListener listener;

	
	/**
	 * choiceCode is only logged. catId becomes both this fragment's category and the global
	 * quartierId.
	 */
	public void populateFavorites(int catId, int choiceCode) {
		JsGuideV.quartierId=catId;
		Log.d("JS", "populateTitles______"+choiceCode);

		// Each label returned becomes one row: a map whose single key "choice" the adapter binds
		// to R.id.choice, so row i shows entries[i].
		String[] entries = DataRepository.renumberFavorites(); 
		int taille = entries.length;
		Log.d("JS", "TitleFragFav2____getEntry__" + Arrays.toString(entries));

        ArrayList< HashMap<String, String> > list = 
                new ArrayList<HashMap<String, String>>();       		
		for ( int i = 0; i < taille; i++) {
			getResources();
			HashMap<String, String> item = new HashMap<String, String>();
				
			item.put("choice", entries[i]); 
	
			Log.d("JS", "TitleFragfav2____fin create map");
			list.add( item );			
		}
		Log.d("JS", "TitleFrag2____create listitem ok");
		
		// onListItemClick casts each row view to CheckedTextView, so the root of this item layout
		// must be one.
		SimpleAdapter adapter = new SimpleAdapter(this.getActivity(),
        		list,
        		R.layout.affiche_item_entries_favorite,
                new String[] { "choice" },
                new int[] { R.id.choice });
		this.setListAdapter(adapter);
		Log.d("JS", "TitleFragfav2____adapter ok_");
		category = catId;
		JsGuideV.quartierId=catId;
	}
	

	
	/**
	 * Passes the current category and the given row to the host; the list itself is not changed
	 * here.
	 */
	public void selectFavorite(int index) {
		getListView();
		Log.d("JS", "TitleFragfav____select pos_"+index);
		getActivity();
		this.listener.onFavoriteSelected(category, index);
	}
	

	
	   @Override
	    public void onActivityCreated(Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);
	    	Log.d("JS", "TF___les parcours__init_"+JsGuideV.menuType+"__"+JsGuideV.choiceCode+"_"+JsGuideV.stepCode+"_"+JsGuideV.siteId+"_"+JsGuideV.tourId+"_"+JsGuideV.quartierId);
	        Log.d("JS", "TF___init_____dual?_______"+dual);
	        setHasOptionsMenu(true);
	        // A recreated fragment takes back the selection and category it saved.
	        if (savedInstanceState != null) {
	        	selectedIndex = savedInstanceState.getInt("listPosition", 0);
	        	category = savedInstanceState.getInt("category", 0);
	        }

	    	// Copied before populateFavorites so the list is built with the global value, not the
	    	// field's starting 3.
	    	this.choiceCode = JsGuideV.choiceCode ;
	        Log.d("JS", "TF___init_____xxxx_______"+JsGuideV.menuType);
	        Log.d("JS", "TF___init___populate_______"+JsGuideV.menuType);
			// Uses the restored category, so a recreated fragment refills the same district's list
			// and sets quartierId to it again.
			populateFavorites(category, choiceCode);	    	
			Log.d("JS", "TF___end___populate_______"+JsGuideV.menuType);
			ListView listView = getListView();
			
			Log.d("JS", "TF___getlistview__done_____"+JsGuideV.menuType);
		    listView.setFocusable(false);
		    // Multiple-choice mode lets several rows stay checked together, one check per favorite
		    // flag.
		    listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		    listView.setCacheColorHint(Color.WHITE);
		    listView.setBackgroundColor(Color.WHITE);		
		    
		    
		    Log.d("JS", "TF_init3____view____ok____");
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

			Log.d("JS", "TF_init4____mdual________");

		    // Returning true marks each long press as handled, so nothing else reacts to it.
		    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
		        @Override
		        public boolean onItemLongClick(AdapterView<?> parent , 
		                                       View view, int position, long id) 
		        {
		        	return true;
		        }
		    });	
		// In dual mode the handler above is replaced by one that drags the row: category 2 and row
		// 5 give the clip text "2||5", with the row's own text as the clip label.
		if (dual) {
	    	listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);   
			Log.d("JS", "TF_init4____mdual________");
		    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
		        @Override
		        public boolean onItemLongClick(AdapterView<?> parent , 
		                                       View view, int position, long id) 
		        {	               
		        	// Drag the item, carrying "category||position"
		      	  					ClipData data = ClipData.newPlainText((String) ((TextView) view).getText(),String.format(
		                            "%d||%d",  
		                        	category,
		                        	position));
					                View.DragShadowBuilder shadowBuilder;
					                shadowBuilder = new View.DragShadowBuilder(view); 
					                // The local state is null and the flags 0, so a drop target
					                // learns only what the clip data carries.
					                view.startDrag(data, shadowBuilder, null, 0);
		          
		          return true;
		        }
		    });	   			
		}
		   
		
		// Only in dual mode is the restored row reported to the host right away.
		if(dual) selectFavorite(selectedIndex);
		   
	    Log.d("JS", "TF_init5____mdual________"+dual);
	    }	
	
	
	
	 @Override
	 public void onAttach(Activity activity) {	     
	     super.onAttach(activity);	   
	     try {
	         // The host must implement OnFavoriteSelectedListener; otherwise attaching fails with
	         // a ClassCastException.
	         listener = (OnFavoriteSelectedListener) activity;
	     } catch (ClassCastException e) {
	         throw new ClassCastException(activity.toString() + " must implement OnItemSelectedListener");
	     }    
	 }	 	 

	 
	 
	 /**
	  * Keeps the list below the action bar by setting its top margin to the bar's height, or to 0
	  * while the bar is hidden; the cast requires the list's layout params to be FrameLayout
	  * params.
	  */
	 ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				Log.d("JS", "TF___onGlobalLayout__________");
	        	int height = getActivity().getActionBar().getHeight();	
				// Keep the list below the action bar
		    	ListView listView =getListView();
		    	
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) 
						listView.getLayoutParams();

                // Setting layout params starts another layout pass that calls this listener again;
                // comparing first avoids that extra pass when the margin is already right.
                if(params.topMargin!=height){
                	params.topMargin = height;
                	listView.setLayoutParams(params);
                } 
		       
                // A hidden bar overrides the step above, so the list starts at the top.
                if(!getActivity().getActionBar().isShowing()) {
                	params.topMargin = 0;
                	listView.setLayoutParams(params);
			   		    
                }		    	    
		    }		 	
	 };
	 	
	 
		@Override
		public void onDestroyView() {
		    super.onDestroyView();
		    ListView listView =getListView();
		    ViewTreeObserver vto = listView.getViewTreeObserver();
		    // Detaches the field's listener so it no longer fires for a destroyed view.
		    vto.removeGlobalOnLayoutListener(globalLayoutListener);
		}
	 
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Log.d("JS", "TitleFragfav____on click_");
    	
        getActivity();
        String.valueOf(id);
        Long.toString(id);
        
        CheckedTextView checked = (CheckedTextView) v;
        
        // A checked row stores flag 0 for that favorite and makes its id the current
        // JsGuideV.siteId; an unchecked row stores flag 1 and leaves siteId as it was.
        if (checked.isChecked() == true) {
            l.setItemChecked(position, true);
            checked.setChecked(true);
            // The row position is turned into the favorite's nfr, the key the other DataRepository
            // calls take.
            String currentNfr = DataRepository.getFavoriteNfrAt(position);

   			DataRepository.setFavoriteChecked(currentNfr, 0); 	
   			int favoriteId = DataRepository.getFavoriteIdByNfr(currentNfr);
           	JsGuideV.siteId = favoriteId;
        } else { 
            l.setItemChecked(position, false);
            checked.setChecked(false);            
            String currentNfr = DataRepository.getFavoriteNfrAt(position);
   			DataRepository.setFavoriteChecked(currentNfr, 1); 	        	

        }

        Log.d("JS", "TitleFragfav____Click pos_"+position);
        // Recorded before notifying the host, so a later save keeps this row.
        selectedIndex = position;
        selectFavorite(position);
        super.onListItemClick(l, v, position, id);
    }
	
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys written here are the ones onActivityCreated reads back.
        super.onSaveInstanceState(outState);

        // Save the current selection in case we need to recreate the fragment
        outState.putInt("listPosition", selectedIndex);

        outState.putInt("category", category);
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
    	Log.d("JS", "TF_onTabSelected_to_populateTitles_"+JsGuideV.menuType+"__"+JsGuideV.choiceCode+"_"+JsGuideV.stepCode+"_"+JsGuideV.siteId+"_"+JsGuideV.tourId+"_");
    	// The list is refilled on the fragment found at R.id.titles_frag, which may be a different
    	// instance from this tab listener.
    	FavoriteTitleFragment titleFrag = (FavoriteTitleFragment) getFragmentManager().findFragmentById(R.id.titles_frag);
    	
    	if (dual) {
    		Log.d("JS", "TF_onTabSelected_to_populateTitles_dual");
			titleFrag.selectFavorite(0);
			Log.d("JS", "TF_onTabSelected_to_populateTitles_"+tab.getPosition());
    	}
    	
		Log.d("JS", "TF_fav tab"+tab.getPosition()+"_____ "+this.choiceCode);
    	ImageView mapImage = (ImageView) getActivity().findViewById(R.id.map);
    	// For tab 2 the name becomes the city prefix followed by "map_sestiere_2".
    	String fileName = "map_sestiere_"+tab.getPosition();
		fileName = JsGuideV.cityPrefixes[JsGuideV.cityIndex]+fileName;	    
		// getIdentifier returns 0 when no drawable has that name, and getDrawable(0) then throws
		// Resources.NotFoundException.
		int icon = getResources().getIdentifier(fileName, "drawable", getActivity().getPackageName());
	    mapImage.setImageDrawable(getResources().getDrawable(icon));
	    
    	
		Log.d("JS", "TF_fav tab"+tab.getPosition()+"_____ "+this.choiceCode);

   		// The tab position becomes the category and JsGuideV.quartierId for the refilled list.
   		titleFrag.populateFavorites(tab.getPosition(),this.choiceCode);  
		Log.d("JS", "TFFonTabSelected_to_populateTitlesfavNodes");
  
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

	
	 
    // The container Activity must implement this interface so the frag can deliver messages
    public interface OnFavoriteSelectedListener {
        /** Called when a list item is selected */
        public void onFavoriteSelected(int category, int position);
    }	 

}
