/*
 * Fills a single-choice list with one of several row kinds: tours, the stops of one tour, sites or
 * restaurants. The kind is chosen from the static JsGuideV state (menuType, choiceCode, stepCode,
 * tourId), not from arguments. Each populate method turns DataRepository results into one HashMap
 * per row, and a SimpleAdapter binds its keys to view ids; icons are resolved from resource names.
 * onAttach must run first so listener is set, then onActivityCreated prepares settings and the
 * database, builds the action bar tab, layers a background map into R.id.map and fills the list.
 * Clicks report through PositionListener, tab selection repopulates the fragment held in
 * R.id.titles_frag, and JsGuideV fields carry state to and from the activities started here.
 */
package com.js.guide.firenze;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.content.ClipData;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class TitlesFragmentTour extends ListFragment implements ActionBar.TabListener {

	/**
	 * Holds the row names of the last restaurant or tour list built here (populateRestTitles,
	 * populateRestChoice, populateTourTitles); populateTitles and populateTourNodes leave it
	 * unchanged. Being static it is shared by every instance, and since it comes from
	 * Arrays.asList it is fixed-size and backed by the DataRepository array.
	 */
	public static List<String> titleList; 
	/**
	 * Set in onAttach from the host activity; selectPosition and onListItemClick dereference it,
	 * so they must not run before the fragment is attached.
	 */
	PositionListener listener;
	/**
	 * Index of the category (tab) whose rows are shown; sent with every position to the listener
	 * and saved with listPosition so a rebuilt fragment can reselect the same tab.
	 */
	private int category = 0;
	/**
	 * Last clicked row, saved in onSaveInstanceState and reselected in dual mode after a rebuild.
	 */
	private int listPosition = 0;
	/**
	 * Level passed to the site and restaurant queries and the choice passed to populateTourTitles;
	 * onActivityCreated replaces the default 3 with JsGuideV.choiceCode.
	 */
	private int choiceLevel = 3;
	/**
	 * Gates the checked-row highlight in selectPosition, the drag long-click and the row reselect
	 * at the end of onActivityCreated.
	 */
	private boolean dualMode = false;

	/**
	 * Registered on the list's ViewTreeObserver in onActivityCreated and removed in onDestroyView,
	 * so this same instance must be kept for the removal to find it.
	 */
	ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
		}
	};

	/**
	 * Builds site rows for category choice at the given level: ico gets an icon id found by name
	 * (city prefix + site nop + "_ico"), nom the site name, preference one of two marker
	 * drawables. JsGuideV.quartierId is set both before and after the list is built, and category
	 * only after the adapter is set.
	 */
	public void populateTitles(int choice,int level) {
		JsGuideV.quartierId = choice;
		Resources resources;
		Log.d("JS", "populateTitles______"+level);
		// An empty result still installs an adapter, which gives an empty list.
		String [] items = DataRepository.getSiteNfrsByChoice(choice,level);
		int nombre = items.length;
		Log.d("JS", "TitleFrag2____getEntry__"+Arrays.toString(items));
		List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();

		for (int i = 0; i < nombre; i++) {
			resources = getResources();
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("nom", items[i]);
			String siteNop = DataRepository.getSiteNopByNfrSafe(items[i]);
			String siteIco = JsGuideV.cityPrefixes[JsGuideV.cityIndex]+siteNop+"_ico";
			// getIdentifier returns 0 when no drawable has the built name, so a nop without an
			// icon gives the row the id 0.
			hm.put("ico", String.valueOf(resources.getIdentifier(siteIco,"drawable","com.js.guide.firenze")));
			int pref = DataRepository.getSitePrefByNop(siteNop);
			// A preference of 0 selects choix_petit_ico; any other value keeps carre_blanc_ico.
			hm.put("preference", String.valueOf(R.drawable.carre_blanc_ico));
			if (pref == 0){
				hm.put("preference", String.valueOf(R.drawable.choix_petit_ico));
			}
			aList.add(hm);
		}
		Log.d("JS", "TitleFrag2____create listitem ok");
		// from and to are parallel: the i-th map key fills the view with the i-th id in
		// affiche_item_entries.
		String[] from = {"ico","nom","preference"};
		int[] to = {R.id.ico,R.id.nom,R.id.preference};

		SimpleAdapter adapter = new SimpleAdapter(getActivity() , aList, R.layout.affiche_item_entries, from, to);
		setListAdapter(adapter);
		Log.d("JS", "TitleFrag2____adapter ok_");	
		category = choice;
		JsGuideV.quartierId = choice;
	}

	/**
	 * Restaurant counterpart of populateTitles: icons are named after the restaurant type, and a
	 * prix column shows the price level as repeated currency symbols.
	 */
	public void populateRestTitles(int choice,int level) {
		Resources resources;
		Log.d("JS", "populateTitlesRest__"+choice+"____"+level);
		String [] items = DataRepository.getRestNfrsByChoice(choice,level);
		int nombre = items.length;
		Log.d("JS", "TitleFrag2____getEntry__"+Arrays.toString(items));
		titleList = Arrays.asList(items);
		List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();

		for (int i = 0; i < nombre; i++) {
			resources = getResources();
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("nom", items[i]);
			String restType = DataRepository.getRestTypeByNfr(items[i]);
			String siteIco = JsGuideV.cityPrefixes[JsGuideV.cityIndex]+restType+"_ico";
			hm.put("ico", String.valueOf(resources.getIdentifier(siteIco,"drawable","com.js.guide.firenze")));

			int price = DataRepository.getRestPriceByNfr(items[i]);
			Log.d("JS", "TitleFrag2____adapter ok_"+price);	
			// Price levels 1 to 4 repeat JsGuideV.currencySymbol that many times (level 3 gives
			// three symbols); any other value keeps this literal default.
			String priceSymbols = "€";
			if (price == 1){ priceSymbols = JsGuideV.currencySymbol;}
			if (price == 2){ priceSymbols = JsGuideV.currencySymbol+JsGuideV.currencySymbol;}
			if (price == 3){ priceSymbols = JsGuideV.currencySymbol+JsGuideV.currencySymbol+JsGuideV.currencySymbol;}
			if (price == 4){ priceSymbols = JsGuideV.currencySymbol+JsGuideV.currencySymbol+JsGuideV.currencySymbol+JsGuideV.currencySymbol;}

			hm.put("prix", priceSymbols);

			int pref = DataRepository.getRestPrefByNfr(items[i]);
			hm.put("preference", String.valueOf(R.drawable.carre_blanc_ico));
			if (pref == 0){hm.put("preference", String.valueOf(R.drawable.choix_petit_ico));}
			aList.add(hm);
		}
		Log.d("JS", "TitleFrag2____create listitem ok");
		String[] from = {"ico","nom","prix","preference"};
		int[] to = {R.id.ico,R.id.nom,R.id.prix,R.id.preference};

		SimpleAdapter adapter = new SimpleAdapter(getActivity() , aList, R.layout.affiche_item_entries, from, to);

		setListAdapter(adapter);
		Log.d("JS", "TitleFrag2____adapter ok_");	

		category = choice;
		JsGuideV.quartierId = choice;
	}

	/**
	 * Lists restaurants near JsGuideV.currentLatitude and currentLongitude for the budget in
	 * choice, within rayon as passed to getRestNfrsNearby. Rows are built as in
	 * populateRestTitles, but category and quartierId are left unchanged.
	 */
	public void populateRestChoice(int choice) {
		Log.d("JS", "populateTitlesRestProxi______"+choice);
		Resources resources;

		int rayon = 200;

		// The current position must already be stored in JsGuideV before this call, since it is
		// read here and not passed in.
		String [] items = DataRepository.getRestNfrsNearby(choice, JsGuideV.currentLatitude, JsGuideV.currentLongitude, rayon);
		int nombre = items.length;
		Log.d("JS", "TitleFragRest____getRestChoice__"+nombre);	
		Log.d("JS", "TitleFragRest____getRestChoice_clear_");	
		titleList = Arrays.asList(items);
		Log.d("JS", "TitleFragRest____getRestChoice__"+ titleList);
		List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();

		for (int i = 0; i < nombre; i++) {
			resources = getResources();
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("nom", items[i]);
			String restType = DataRepository.getRestTypeByNfr(items[i]);
			String siteIco = JsGuideV.cityPrefixes[JsGuideV.cityIndex]+restType+"_ico";
			hm.put("ico", String.valueOf(resources.getIdentifier(siteIco,"drawable","com.js.guide.firenze")));
			int price = DataRepository.getRestPriceByNfr(items[i]);
			String priceSymbols = "€";
			if (price == 1){ priceSymbols = JsGuideV.currencySymbol;}
			if (price == 2){ priceSymbols = JsGuideV.currencySymbol+JsGuideV.currencySymbol;}
			if (price == 3){ priceSymbols = JsGuideV.currencySymbol+JsGuideV.currencySymbol+JsGuideV.currencySymbol;}
			if (price == 4){ priceSymbols = JsGuideV.currencySymbol+JsGuideV.currencySymbol+JsGuideV.currencySymbol+JsGuideV.currencySymbol;}
			hm.put("prix", priceSymbols);
			int pref = DataRepository.getRestPrefByNfr(items[i]);
			hm.put("preference", String.valueOf(R.drawable.carre_blanc_ico));
			if (pref == 0){hm.put("preference", String.valueOf(R.drawable.choix_petit_ico));}
			aList.add(hm);
		}
		Log.d("JS", "TitleFrag2____create listitem ok");
		String[] from = {"ico","nom","prix","preference"};
		int[] to = {R.id.ico,R.id.nom,R.id.prix,R.id.preference};

		SimpleAdapter adapter = new SimpleAdapter(getActivity() , aList, R.layout.affiche_item_entries, from, to);

		setListAdapter(adapter);
		Log.d("JS", "TitleFrag2____adapter ok_");	
	}

	/**
	 * Lists the stops of the tour in JsGuideV.tourId; choice only appears in the log. getTourNodes
	 * returns stop ids, so each id is first turned into a site name, and that name drives the
	 * icon, frequency and preference lookups.
	 */
	public void populateTourNodes(int choice) {
		Resources resources ;
		Log.d("JS", "populateTitlesTourNodes______"+choice+"__"+JsGuideV.menuType+"__"+JsGuideV.choiceCode+"_"+JsGuideV.stepCode+"_"+JsGuideV.siteId+"_"+JsGuideV.tourId+"_");
		String [] items = DataRepository.getTourNodes(JsGuideV.tourId);
		int nombre = items.length;
		Log.d("JS", "TitleFragToursNodes____getEntry__"+Arrays.toString(items));
		List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
		Log.d("JS", "populateTitlesTourNodes______"+JsGuideV.tourId);
		for (int i = 0; i < nombre; i++) {
			resources = getResources();
			HashMap<String, String> hm = new HashMap<String, String>();
			Log.d("JS", "populateTitlesTourNodes__getNfrById init____"+JsGuideV.tourId);
			String siteNf = DataRepository.getSiteNfrById(items[i]);
			// The shown name is NFD-normalized with each \x92 character replaced by an apostrophe;
			// the later lookups use siteNf, which is not normalized.
			hm.put("nom", Normalizer.normalize(DataRepository.getSiteNfrById(items[i]), Normalizer.Form.NFD).replaceAll("\\x92", "'"));
			String siteNop = DataRepository.getSiteNopByNfrSafe(siteNf);
			String siteIco = JsGuideV.cityPrefixes[JsGuideV.cityIndex]+siteNop+"_ico";
			hm.put("ico", String.valueOf(resources.getIdentifier(siteIco,"drawable","com.js.guide.firenze")));
			Log.d("JS", "populateTitlesTourNodes__getFreqByNfr init____"+items[i]);
			int freq = DataRepository.getSiteFreqByNfr(siteNf);
			// Frequency 1, 2 and 3 select the green, orange and red node markers; any other value
			// keeps carre_blanc_ico.
			hm.put("freq", String.valueOf(R.drawable.carre_blanc_ico));
			if (freq == 1){hm.put("freq", String.valueOf(R.drawable.marker_node_green));}
			if (freq == 2){hm.put("freq", String.valueOf(R.drawable.marker_node_orange));}
			if (freq == 3){hm.put("freq", String.valueOf(R.drawable.marker_node_red));}
			int pref = DataRepository.getSitePrefByNop(siteNop);
			hm.put("preference", String.valueOf(R.drawable.carre_blanc_ico));
			if (pref == 0){hm.put("preference", String.valueOf(R.drawable.choix_petit_ico));}
			aList.add(hm);

		}
		Log.d("JS", "TitleFrag2____create listitem ok");
		String[] from = {"ico","nom","freq","preference"};
		int[] to = {R.id.ico,R.id.nom,R.id.freq,R.id.preference};

		// Stop rows use affiche_item_entries_sites, which must hold the freq view id.
		SimpleAdapter adapter = new SimpleAdapter(getActivity() , aList, R.layout.affiche_item_entries_sites, from, to);

		setListAdapter(adapter);
		Log.d("JS", "TitleFrag2____adapter ok_");
	}

	/**
	 * Lists the tours for a duration choice. Three queries on the same choice return names, ids
	 * and comments, and row i reads index i of each, so the three arrays must match in length and
	 * order.
	 */
	public void populateTourTitles(int choice) {
		Resources resources;
		Log.d("JS", "populateTitlesTours______"+choice);
		String [] items = DataRepository.getTourEntriesByChoice(choice, "nfr");
		String [] tourIds = DataRepository.getTourEntriesByChoice(choice, "id");
		String [] items_comment = DataRepository.getTourEntriesByChoice(choice, "comment");
		Log.d("JS", "TitleFragTours___populateTitlesTours_1_"+JsGuideV.backPressCount);	
		// A pending back press (backPressCount 1) resets the tour state to tour 1, step 0 and
		// choice 1, clears the counter and opens LesToursChoix instead of building the list,
		// leaving the current adapter in place.
		if (JsGuideV.backPressCount == 1){
			JsGuideV.tourId = 1;
			Log.d("JS", "TitleFrag2____populateTitlesTours error 1");	
			JsGuideV.menuType = 3;
			JsGuideV.choiceCode = 1;
			JsGuideV.stepCode = 0;
			JsGuideV.backPressCount = 0;
			Intent toursIntent = new Intent(getActivity(), LesToursChoix.class);
			startActivity(toursIntent);	
			return;
		}
		int nombre = items.length;
		Log.d("JS", "TitleFragTours____getEntry__"+JsGuideV.backPressCount);		
		// The same list object is also stored in JsGuideV.pageList, so both hold these names in
		// row order.
		JsGuideV.pageList = titleList = Arrays.asList(items);
		List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();

		for (int i = 0; i < nombre; i++) {
			resources = getResources();
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("nom", items[i]);
			// Overwrites the raw name stored on the line above with the normalized one.
			hm.put("nom", Normalizer.normalize(items[i], Normalizer.Form.NFD).replaceAll("\\x92", "'"));
			String tourNop = DataRepository.getTourNopByNtour(items[i]);
			// Tour icons use a fixed t prefix plus the tour nop and no city prefix; nop 4 gives
			// t4_ico.
			String tourIco = "t"+tourNop+"_ico";
			hm.put("ico", String.valueOf(resources.getIdentifier(tourIco,"drawable","com.js.guide.firenze")));
			hm.put("subtitle", items_comment[i]);
			// Column 14 of the tour row must parse as an integer, and 0 marks the tour with
			// choix_petit_ico. A non-numeric id or value throws NumberFormatException.
			String itemValue = DataRepository.getTourColumn(Integer.parseInt(tourIds[i]),14);
			int value = Integer.parseInt(itemValue);
			hm.put("preference", String.valueOf(R.drawable.carre_blanc_ico));
			if (value == 0){
				hm.put("preference", String.valueOf(R.drawable.choix_petit_ico));
			}
			aList.add(hm);
		}
		Log.d("JS", "TitleFrag2____create listitem ok");
		String[] from = {"ico","nom","subtitle","preference"};
		int[] to = {R.id.ico,R.id.nom,R.id.subtitle,R.id.preference};

		SimpleAdapter adapter = new SimpleAdapter(getActivity() , aList, R.layout.affiche_item_tours, from, to);

		setListAdapter(adapter);
		Log.d("JS", "TitleFrag2____adapter ok_");	
		// Moving to step 1 marks the tour list as shown; onActivityCreated reads stepCode before
		// this call, and its long-click check runs after it.
		JsGuideV.stepCode = 1;
	}

	/**
	 * Marks row index as checked in dual mode, then reports (category, index) to the listener in
	 * every mode.
	 */
	public void selectPosition(int index) {
		Log.d("JS", "TitleFragTours___selectPosition_"+dualMode);	
		if (dualMode){
			ListView lv = getListView();
			lv.setPressed(true);
			lv.setItemChecked(index, true);
		}
		listener.onPositionSelected(category,index);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A startDelay of 5 writes the current settings; any other value reads them back.
		AppSettings appSettings = new AppSettings(MyApplication.getAppContext());
		if (JsGuideV.startDelay == 5){
			appSettings.saveSettings();
		}else{
			appSettings.loadSettings();
		}

		// Must run before the DataRepository queries below and in the populate methods.
		DataRepository.ensureDatabaseReady();

		ActionBar actionBarSup;
		// Styling errors, such as a missing action bar, are printed and skipped so the setup below
		// still runs.
		try{
			actionBarSup = this.getActivity().getActionBar();
			actionBarSup.setDisplayUseLogoEnabled(true);
			actionBarSup.setDisplayShowHomeEnabled(true);
			actionBarSup.setIcon(R.drawable.logo);
			actionBarSup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffeeb7")));
			String title = this.getString(R.string.app_name)+" - Guide";
			actionBarSup.setTitle(title);
			actionBarSup.setDisplayShowTitleEnabled(true);
		}catch (Exception e){
			e.printStackTrace();
		}

		// this screen only handles tours: fall back to the tour state
		if (JsGuideV.menuType != 3){ 
			Log.d("JS", "TFT_____init_bug"+JsGuideV.menuType+"__"+JsGuideV.choiceCode+"_"+JsGuideV.stepCode+"_"+JsGuideV.siteId+"_"+JsGuideV.tourId+"_");
			JsGuideV.menuType = 3;
			JsGuideV.stepCode = 0;
			JsGuideV.choiceCode = 4;
			JsGuideV.showAllNearby = 0;
		}
		Log.d("JS", "TFTour_____init_"+JsGuideV.menuType+"__"+JsGuideV.choiceCode+"_"+JsGuideV.stepCode+"_"+JsGuideV.siteId+"_"+JsGuideV.tourId+"_");
		// Add Tabs
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		// Tab navigation makes the action bar show the tabs added below, and each of them reports
		// to this fragment's TabListener methods.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		setHasOptionsMenu(true);
		// Copied once here, so later changes to choiceCode do not reach choiceLevel.
		choiceLevel = JsGuideV.choiceCode;
		Log.d("JS", "TF___init_____xxxx_______"+JsGuideV.menuType);

		// Site directory: one tab per category except the last, so five categories give four tabs.
		if (JsGuideV.menuType == 1){
			String[] quartiers = DataRepository.getCategories("sites");
			for (int i = 0; i < (quartiers.length)-1; i++)
			{
				Log.d("JS", "TF_initDirectory___boucle__"+i+"___"+quartiers.length);
				actionBar.addTab(actionBar.newTab().setText(quartiers[i]).setTabListener( this ));		
				Log.d("JS", "TF_initDirectory____fin____"+i+"______"+quartiers[i]);
			}
			JsGuideV.quartierId = category;
		}

		// Tour screen: a single tab, labelled with the duration choice at step 0 or with the
		// tour's name at a later step.
		if (JsGuideV.menuType == 3){
			category = 0;
			Log.d("JS", "TF___les parcours__in _"+JsGuideV.menuType+"__"+JsGuideV.choiceCode+"_"+JsGuideV.stepCode+"_"+JsGuideV.siteId+"_"+JsGuideV.tourId+"_");
			if (JsGuideV.stepCode == 0){
				String choixString = null;
				// Choice codes 1 to 5 pick the label appended to the tab text.
				switch (JsGuideV.choiceCode){
				case 0: break;
				case 1: choixString = this.getString(R.string.very_short); break;
				case 2: choixString = this.getString(R.string.short_stay);  break;
				case 3: choixString = this.getString(R.string.medium); break;
				case 4: choixString = this.getString(R.string.long_stay);break;
				case 5: choixString = this.getString(R.string.preferred); break;
				}

				actionBar.addTab(actionBar.newTab().setText(this.getString(R.string.parcours_choix)+" "+choixString).setTabListener( this ));		
			}else{
				Log.d("JS", "TFT___1"+JsGuideV.tourId);
				String title = DataRepository.getTourNameById(JsGuideV.tourId);
				// A pending back press here resets to the step 0 list for choice 4, clears the
				// counter and starts JsGuideV, returning before any background, list or listener
				// is set up.
				if (JsGuideV.backPressCount == 1){
					Log.d("JS", "TitleFrag2____populateTitlesTours error 1");	
					JsGuideV.menuType = 3;
					JsGuideV.choiceCode = 4;
					JsGuideV.stepCode = 0;
					JsGuideV.backPressCount = 0;
					Intent homeIntent = new Intent(getActivity(), JsGuideV.class);
					startActivity(homeIntent);	
					return;
				}

				title = Normalizer.normalize(title,Normalizer.Form.NFD).replaceAll("\\x92", "'");
				actionBar.addTab(actionBar.newTab().setText(this.getString(R.string.tour_number)+title).setTabListener( this ));		
			}
		}
		
		// Restaurants: category tabs for choice 0 or 1, one nearby tab for choice 2 or more.
		if (JsGuideV.menuType == 2){
			if (JsGuideV.choiceCode <= 1){
				String[] quartiers = DataRepository.getCategories("restaus");
				for (int i = 0; i < (quartiers.length)-1; i++)
				{
					Log.d("JS", "TF_initDirectory___boucle__"+i+"___"+quartiers.length);
					actionBar.addTab(actionBar.newTab().setText(quartiers[i]).setTabListener( this ));		
					Log.d("JS", "TF_initDirectory____fin____"+i+"______"+quartiers[i]);
				}
			}
			if (JsGuideV.choiceCode >= 2){
				actionBar.addTab(actionBar.newTab().setText("Sites de restauration \ufffd proximit\ufffd").setTabListener( this ));		
			}
		}
		// Restore saved state
		if (savedInstanceState != null) {
			// Restores the category and row from a previous instance and selects the tab at that
			// category index.
			category = savedInstanceState.getInt("category");
			listPosition = savedInstanceState.getInt("listPosition");
			actionBar.selectTab(actionBar.getTabAt(category));
		}

		// Site mode: the map layers the city's district map with the category label (category 2
		// uses category_text_2), then the list is filled.
		if (JsGuideV.menuType == 1){
			JsGuideV.quartierId = category;
			// background image section
			ImageView img = (ImageView) getActivity().findViewById(R.id.map);
			Resources res = getResources();

			int image_id = res.getIdentifier(JsGuideV.cityPrefixes[JsGuideV.cityIndex]+"map_sestieri", "drawable", getActivity().getPackageName()); 
			int image_text_id = res.getIdentifier( "category_text_"+category, "drawable", getActivity().getPackageName()); 

			Drawable[] array = new Drawable[3];
			array[0] = res.getDrawable(image_id);
			array[1] = res.getDrawable(image_text_id);

			LayerDrawable background = new LayerDrawable(array);
			img.setImageDrawable(background);
			populateTitles(category,choiceLevel);
		}

		// Restaurant mode for choice 0 or 1 builds the same two-layer map as site mode before
		// filling the restaurant list.
		if (JsGuideV.menuType == 2){
			if (JsGuideV.choiceCode <= 1){
				JsGuideV.quartierId = category;
				// background image section
				ImageView img = (ImageView) getActivity().findViewById(R.id.map);
				Resources res = getResources();
				Drawable back = null;
				Drawable district = null;

				int image_id = res.getIdentifier(JsGuideV.cityPrefixes[JsGuideV.cityIndex]+"map_sestieri", "drawable", getActivity().getPackageName()); 
				int image_text_id = res.getIdentifier( "category_text_"+category, "drawable", getActivity().getPackageName()); 

				back = res.getDrawable(image_id);
				district = res.getDrawable(image_text_id);
				Drawable[] array = new Drawable[2];
				array[0] = back;
				array[1] = district;

				LayerDrawable background = new LayerDrawable(array);
				img.setImageDrawable(background);
				populateRestTitles(category,choiceLevel);
			}
			// Nearby restaurants use choiceCode as the budget passed to populateRestChoice.
			if (JsGuideV.choiceCode >= 2){
				ImageView img = (ImageView) getActivity().findViewById(R.id.map);
				Resources res = getResources();
				int image_id = res.getIdentifier(JsGuideV.cityPrefixes[JsGuideV.cityIndex]+"map_sestiere_click", "drawable", getActivity().getPackageName()); 
				img.setImageDrawable(res.getDrawable(image_id));

				Log.d("JS", "TF_init____view___choix>=1_____"+category);	
				int budget = JsGuideV.choiceCode;
				populateRestChoice(budget);
			}
		}


		// Step 0 lists the tours, a later step the stops of JsGuideV.tourId (read before
		// populateTourTitles moves the step to 1).
		final boolean tourRows = JsGuideV.stepCode == 0;
		if (JsGuideV.menuType == 3){
			Log.d("JS", "TF_init____listTours____"+JsGuideV.menuType+"__"+JsGuideV.choiceCode+"_"+JsGuideV.stepCode+"_"+JsGuideV.siteId+"_"+JsGuideV.tourId+"_");
			if (JsGuideV.stepCode == 0){
				// background image section
				ImageView img = (ImageView) getActivity().findViewById(R.id.map);
				Resources res = getResources();
				// Step 0 shows the map named after the choice; choiceCode 3 uses the city prefix +
				// map_tours_all_3.
				int image_id = res.getIdentifier(JsGuideV.cityPrefixes[JsGuideV.cityIndex]+"map_tours_all_"+JsGuideV.choiceCode, "drawable", getActivity().getPackageName()); 
				Drawable[] array = new Drawable[1];
				array[0] = res.getDrawable(image_id);
				LayerDrawable background = new LayerDrawable(array);
				img.setImageDrawable(background);
				populateTourTitles(choiceLevel);
			}else{
				// background image section
				ImageView img = (ImageView) getActivity().findViewById(R.id.map);
				Resources res = getResources();
				int image_idb = res.getIdentifier(JsGuideV.cityPrefixes[JsGuideV.cityIndex]+"map_tours", "drawable", getActivity().getPackageName()); 
				String id = "n"+JsGuideV.tourId;
				// A later step layers the tour's own overlay, named city prefix + n + tourId (tour
				// 7 gives n7), over the shared tours map; getDrawable throws if either name has no
				// drawable.
				int image_id = res.getIdentifier(JsGuideV.cityPrefixes[JsGuideV.cityIndex]+id, "drawable", getActivity().getPackageName()); 
				Drawable[] array = new Drawable[2];
				array[0] = res.getDrawable(image_idb);
				array[1] = res.getDrawable(image_id);
				LayerDrawable background = new LayerDrawable(array);
				img.setImageDrawable(background);
				// populateTourNodes reads the stops from JsGuideV.tourId; this argument is only
				// logged.
				populateTourNodes(LesTours.shownTourId);				
				Log.d("JS", "TF_init____listTours__0__");	
			}
		}

		ListView lv = getListView();
		lv.setFocusable(false);
		// Single choice lets setItemChecked keep one highlighted row.
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// in landscape, select the first item right away
		if (getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_LANDSCAPE) 
			selectPosition(0);
		// White cache hint and background keep scrolled rows drawn on the same white as the list.
		lv.setCacheColorHint(Color.WHITE);
		lv.setBackgroundColor(Color.WHITE);
		Log.d("JS", "TF_init3____view____ok____");
		// Installed for the tour list (step 0 becomes 1 in populateTourTitles) and for a stop list
		// reached at step 1.
		if (JsGuideV.menuType == 3 && JsGuideV.stepCode <= 1){
			lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			Log.d("JS", "TF_init4____mdual________");
			lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
					// Queried at click time, so the ids follow the current choiceCode rather than
					// the one used when the rows were built.
					String[] tourIds = DataRepository.getTourIdsByChoice(JsGuideV.choiceCode);
					Log.d("JS", "TFT_onItemLongClick__"+position+"__"+ JsGuideV.choiceCode+"__"+tourIds.length);			
					// On the tour rows position indexes the ids returned for the current choiceCode,
					// so the rows on screen must be in the same order as that array. The stop rows
					// all belong to the tour shown.
					String selectedId = tourRows ? tourIds[position] : String.valueOf(JsGuideV.tourId);
					// Only tour 13 reacts to a long press: its node order is reversed and saved,
					// and LesToursChoix is reopened to show the change.
					if (selectedId.equals("13")){
						// reverse the order of the tour's nodes
						Toast.makeText(TitlesFragmentTour.this.getActivity(), "Inversion du sens du parcours", Toast.LENGTH_LONG).show();
						Integer tourId = Integer.parseInt(selectedId);
						// Column 23 is read and written back unchanged together with the new node
						// list.
						String direction = DataRepository.getTourColumn(tourId, 23);
						String[] tourNodes = DataRepository.getTourNodes(tourId);
						List<String> list = Arrays.asList(tourNodes);
						Collections.reverse(list);
						// tourNodes is reversed in place, because the list from Arrays.asList
						// writes through to its backing array, so joining tourNodes here stores
						// the reversed node order.
						DataRepository.updateTour(selectedId, ArrayJoiner.join(tourNodes, ","), direction);

						Intent toursIntent = new Intent(TitlesFragmentTour.this.getActivity(), LesToursChoix.class);
						startActivity(toursIntent);	

					}
					// Returning true consumes the long press for every row, including rows that do
					// nothing.
					return true;
				}

			});
		}
		// In dual mode this replaces the tour long-click listener above, since a ListView holds
		// only one.
		if (dualMode) {
			lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			Log.d("JS", "TF_init4____mdual________");
			lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
					// The row view must be a TextView, whose text labels the clip; the data
					// encodes category and position, so category 2 and row 5 give 2||5.
					ClipData dragData = ClipData.newPlainText((String)((TextView)view).getText(), String.format("%d||%d", category, position));

					View.DragShadowBuilder shadowBuilder = new ItemDragShadow(view);

					view.startDrag( dragData, shadowBuilder, null, 0);
					return true;
				}

			});
		}

		if (dualMode){
			// Reselects the row saved in listPosition, which also reports it to the listener.
			selectPosition(listPosition);
		}
		Log.d("JS", "TF_init5____mdual________"+dualMode);
		Log.d("JS", "TF_init6____mdual________");

		ViewTreeObserver vto = getListView().getViewTreeObserver(); 
		Log.d("JS", "TF_init7____mdual________");
		// Removed again in onDestroyView.
		vto.addOnGlobalLayoutListener(layoutListener);
		Log.d("JS", "TF_init8____mdual________");

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The host activity must implement PositionListener; any other activity fails attach
			// with a ClassCastException carrying the activity's text.
			listener = (PositionListener)activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()+" must implement OnItemSelectedListener");
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Removes the listener added in onActivityCreated, using the same instance.
		ViewTreeObserver vto = getListView().getViewTreeObserver();
		vto.removeGlobalOnLayoutListener(layoutListener);
	}

	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		Log.d("JS", "TitleFragTours____on click_");	
		// Reports the row first, then stores it so onSaveInstanceState saves the last row clicked.
		listener.onPositionSelected(category,position);
		listPosition = position;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keys match the reads in onActivityCreated.
		outState.putInt("listPosition", listPosition);
		outState.putInt("category", category);
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Repopulates the fragment found at R.id.titles_frag, which must be a TitlesFragmentTour,
		// rather than this instance; for site and restaurant tabs the tab position serves as the
		// category.
		Log.d("JS", "TFT_onTabSelected_to_populateTitles_"+JsGuideV.menuType+"__"+JsGuideV.choiceCode+"_"+JsGuideV.stepCode+"_"+JsGuideV.siteId+"_"+JsGuideV.tourId+"_");
		
		TitlesFragmentTour titleFrag = (TitlesFragmentTour)
				(getFragmentManager().findFragmentById(R.id.titles_frag));
		if (dualMode){
			titleFrag.selectPosition(0);
		}

		if (JsGuideV.menuType == 1){
			ImageView img = (ImageView) getActivity().findViewById(R.id.map);
			Resources res = getResources();
			Drawable back = null;
			Drawable district = null;
			int image_id = res.getIdentifier(JsGuideV.cityPrefixes[JsGuideV.cityIndex]+"map_sestieri", "drawable", getActivity().getPackageName());
			Log.d("JS", "TF_onTabSelected_to_populateTitles_"+tab.getPosition());
			int image_text_id = res.getIdentifier( "category_text_"+tab.getPosition(), "drawable", getActivity().getPackageName()); 
			Log.d("JS", "TF_onTabSelected_to_populateTitles_"+tab.getPosition());
			back = res.getDrawable(image_id);
			district = res.getDrawable(image_text_id);
			Drawable[] array = new Drawable[2];
			array[0] = back;
			array[1] = district;

			LayerDrawable background = new LayerDrawable(array);
			img.setImageDrawable(background);
			titleFrag.populateTitles(tab.getPosition(),choiceLevel);
		}

		if (JsGuideV.menuType == 2){
			ImageView img = (ImageView) getActivity().findViewById(R.id.map);
			Resources res = getResources();
			// Restaurant tabs show a per-district map; tab 1 uses city prefix + map_sestiere_1.
			int image_id = res.getIdentifier(JsGuideV.cityPrefixes[JsGuideV.cityIndex]+"map_sestiere_"+tab.getPosition(), "drawable", getActivity().getPackageName()); 
			img.setImageDrawable(res.getDrawable(image_id));
			titleFrag.populateRestTitles(tab.getPosition(),choiceLevel);
		}

		if (JsGuideV.menuType == 3){

			// Step 3 moves to step 4 before loading the stops of LesTours.shownTourId, so the step
			// 1 check below no longer matches and a later selection at step 4 does not reload the
			// stops.
			if (JsGuideV.stepCode == 3){
				Log.d("JS", "TF_onTabSelected_to_populateTitlesToursNodes_"+"JSetape="+JsGuideV.stepCode);
				JsGuideV.stepCode = 4;
				JsGuideV.tourId = LesTours.shownTourId;
				titleFrag.populateTourNodes(LesTours.shownTourId);
			}
			if (JsGuideV.stepCode == 1){
				Log.d("JS", "TF_onTabSelected_to_populateTitlesTours_"+"__etape=1");
			}
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	/**
	 * Drag shadow that paints a themed drawable behind the dragged row.
	 */
	private class ItemDragShadow extends View.DragShadowBuilder {
		private Drawable background;

		public ItemDragShadow(View view) {
			super(view);
			// Only the first attribute of R.styleable.AppTheme is read. The drawable is kept after
			// the array is recycled.
			TypedArray array = view.getContext().obtainStyledAttributes(R.styleable.AppTheme);
			background = array.getDrawable(0);
			background.setCallback(view);
			// Bounds use the view's size at construction, so the shadow background keeps that size
			// even if the view changes later.
			background.setBounds(0, 0, view.getWidth(), view.getHeight());
			array.recycle();
		}

		@Override
		public void onDrawShadow(Canvas canvas) {
			super.onDrawShadow(canvas);
			// The background is drawn first and the row on top of it, so the row stays visible.
			background.draw(canvas);
			getView().draw(canvas);
		}
	}

	// Container Activity must implement this interface
	public interface PositionListener {
		/**
		 * Called with the shown category and the row chosen by a click or by selectPosition.
		 */
		public void onPositionSelected(int categoryId, int position);
	}
}
