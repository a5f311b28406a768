/*
 * Builds the scrolling list of places behind each guide menu and hands the user's pick to the host
 * activity. onCreateView reads shared state in JsGuideV (menuType, choiceCode, stepCode,
 * cityIndex), draws a layered map header and titles, and calls one populate method. Each populate
 * method queries DataRepository and turns every result into a row map for a SimpleAdapter. The
 * nearby variants first prompt for coarse location, then updateOfflineLocation may swap the
 * current position for stored coordinates before the distance query runs. Clicks pass (category,
 * position) through OnItemChosenListener, and the static currentList, filled by a populate method,
 * must be non-null for a click to go through.
 */
package com.js.guide.firenze;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Must be created through newInstance so onCreate finds its argument, and attached to an activity
 * that implements OnItemChosenListener, or onAttach throws. Much of its state lives in static
 * fields of JsGuideV that other screens also read and write, so the order in which this fragment
 * sets them matters.
 */
public class TitlesFragment extends Fragment {
	
	/**
	 * Read from the "someInt" argument in onCreate. It indexes the arrays returned by
	 * DataRepository.getCategories, forms part of the per-category map drawable name, and is
	 * passed unchanged to onChoiceMade.
	 */
	private int category = 0; // из аргументов
	private int listPosition = 0;
	/**
	 * Copied from JsGuideV.choiceCode in onCreateView and handed to the category populate methods;
	 * the initial 1 only stands until then.
	 */
	private int choice = 1;
	/**
	 * Static, so every instance shares it. onCreateView resets it to null, a populate method fills
	 * it, and the click handler ignores taps while it is still null. Arrays.asList wraps the
	 * result array, so its order is the row order.
	 */
	public static List<String> currentList; // хранит данные всего списка с привязкой к конкретному тексту
	/**
	 * Result of the last nearby query for restaurants or sites; null when nothing lay within the
	 * radius.
	 */
	public String[] currentItems = null;
	/**
	 * Set by whichever populate method onCreateView picked. It stays null when a nearby query
	 * found nothing, and the list then gets no adapter.
	 */
	private SimpleAdapter adapter = null;
	/**
	 * Assigned inside the row loops of populateTitles and populateMyPhotos; the other populate
	 * methods use a local Resources instead.
	 */
	public Resources resources;
	/**
	 * The host activity, cast in onAttach; it receives (category, position) for each click that
	 * passes the checks in onCreateView.
	 */
	OnItemChosenListener listener; //интерфейс
	/**
	 * Assigned at the start of onCreateView. updateOfflineLocation reads it, so every populate
	 * method that calls it must run only after that assignment.
	 */
	SharedPreferences preferences = null;
	private ListView listView;

	//контейнер активити обязан реализовать этот интерфейс
	public interface OnItemChosenListener {
		/**
		 * Called with the fragment's category and the clicked row index. Rows are built in
		 * currentList order, so the index also points into that list.
		 */
		public void onChoiceMade(int category, int position);
	}


	/**
	 * True only while coarse location is granted at the moment of the call. The nearby methods
	 * call it twice: once to decide whether to prompt at all, once to decide whether to send a
	 * request.
	 */
	private boolean hasLocationPermission() {
		int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
		if (result == PackageManager.PERMISSION_GRANTED){
			return true;
		} else {
			return false;
		}}

	private void requestLocationPermission() {

    	// Both branches send the same request with code 1, which onRequestPermissionsResult
    	// matches. The rationale branch is taken when the system reports an earlier refusal, and
    	// it first shows a long toast explaining the request.
    	if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
			// Explain to the user why the location is needed
			Toast.makeText(getActivity(), this.getString(R.string.geolocationasked), Toast.LENGTH_LONG).show();
			Log.d("JS", "Permission not asked   1");
			ActivityCompat.requestPermissions(getActivity(), new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
    	} else {
			Log.d("JS", "Permission asked   1");
			ActivityCompat.requestPermissions(getActivity(), new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
		}

	}

	/**
	 * Stores typ under the "someInt" key that onCreate reads back into category. A fragment built
	 * any other way has no arguments, and onCreate then fails when it reads them.
	 */
	public static TitlesFragment newInstance(int typ) {
		Log.d("JS","TFS_newInstance____1____ok_choice___"+ JsGuideV.choiceCode);
		TitlesFragment f = new TitlesFragment();
		Bundle args = new Bundle();
        Log.d("JS","TitlesFragment___newInstance___"+typ);
		args.putInt("someInt", typ);
		f.setArguments(args);
		Log.d("JS","TFS_newInstance____2____ok____"+typ);
		return f;

	}

	// falls back to the fictive location when the current one lies outside every offline region
	public void updateOfflineLocation() {
		// Nothing happens unless the offline_map preference is on. When it is off, the position
		// and trackingLocation keep their current values.
		if (!preferences.getBoolean("offline_map", false)) return;
		// Each box is RectF(left, top, right, bottom) = (min longitude, min latitude, max
		// longitude, max latitude), which matches contains(longitude, latitude) below.
		// RectF.contains includes the left and top edges but excludes the right and bottom ones.
		RectF Offline1 = new RectF(12.306f,(float) 45.2228,(float) 12.3675,(float) 45.45);
		RectF Offline2 = new RectF(12.343f,(float)45.45,(float) 12.3612,(float) 45.4663);
		RectF Offline3 = new RectF(12.308f,(float)45.33,(float) 12.400f,(float) 45.435);
		RectF Offline4 = new RectF(12.400f,(float)45.483,(float) 12.424f,(float) 45.500);
		RectF Offline5 = new RectF(11.854f,(float)45.3844,(float) 12.2694,(float) 45.4552);
		RectF Offline6 = new RectF((float)2.2289,(float) 48.8137,(float) 2.48f,(float) 48.904);// paris
		RectF Offline7 = new RectF((float)-74.267685,(float) 40.486233,(float) -73.673180,(float) 40.917664);// new york
		RectF Offline8 = new RectF((float)-0.216,(float) 51.4523,(float) 0.04,(float) 51.5722);// london zone1
		RectF Offline9 = new RectF((float)-0.38,(float) 51.3,(float) -0.05,(float) 51.7);// london zone2
		RectF Offline10 = new RectF((float)-0.61,(float) 51.47,(float) -0.59,(float) 51.49);// london zone3
		RectF Offline11 = new RectF((float)12.112,(float) 41.7,(float) 12.956,(float) 42.05);// rome
		RectF Offline12 = new RectF((float)11.195,(float) 43.755,(float) 11.2999,(float) 43.8108);
		// 0 means no box matched. The value is only tested against 0 below; the particular nonzero
		// number is only logged.
		int currentRegion = 0;
		// For cityIndex 1 the checks run in the order 5, 3, 2, 4, 1, and each match overwrites the
		// previous one, so the later box wins. A point inside both Offline3 and Offline1 ends with
		// currentRegion 1.
		if (String.valueOf(JsGuideV.cityIndex).equals("1"))
		{
			if (Offline5.contains((float)JsGuideV.currentLongitude,(float)JsGuideV.currentLatitude))
			{currentRegion = 5;}
			if (Offline3.contains((float)JsGuideV.currentLongitude,(float)JsGuideV.currentLatitude))
			{currentRegion = 3;}
			if (Offline2.contains((float)JsGuideV.currentLongitude,(float)JsGuideV.currentLatitude))
			{currentRegion = 2;}
			if (Offline4.contains((float)JsGuideV.currentLongitude,(float)JsGuideV.currentLatitude))
			{currentRegion = 4;}
			if (Offline1.contains((float)JsGuideV.currentLongitude,(float)JsGuideV.currentLatitude))
			{currentRegion = 1;}}
		if (String.valueOf(JsGuideV.cityIndex).equals("2")) {
			if (Offline6.contains((float)JsGuideV.currentLongitude,(float)JsGuideV.currentLatitude))
			{currentRegion = 1;}}
		if (String.valueOf(JsGuideV.cityIndex).equals("3")) {
			if (Offline7.contains((float)JsGuideV.currentLongitude,(float)JsGuideV.currentLatitude))
			{currentRegion = 1;}}
		// For cityIndex 4, Offline9 or Offline10 gives 1. Offline8 is checked afterwards and
		// overrides with 2 when the point also lies inside it.
		if (String.valueOf(JsGuideV.cityIndex).equals("4")) {
			if (Offline9.contains((float)JsGuideV.currentLongitude,(float)JsGuideV.currentLatitude)
					|| Offline10.contains((float)JsGuideV.currentLongitude,(float)JsGuideV.currentLatitude))
			{currentRegion = 1;}
			if (Offline8.contains((float)JsGuideV.currentLongitude,(float)JsGuideV.currentLatitude))
			{currentRegion = 2;}
		}
		if (String.valueOf(JsGuideV.cityIndex).equals("5")) {
			if (Offline11.contains((float)JsGuideV.currentLongitude,(float)JsGuideV.currentLatitude))
			{currentRegion = 1;}}
		if (String.valueOf(JsGuideV.cityIndex).equals("6")) {
			if (Offline12.contains((float)JsGuideV.currentLongitude,(float)JsGuideV.currentLatitude))
			{currentRegion = 2;}}
		// A cityIndex with no block above keeps currentRegion at 0. For such a city, the position
		// is replaced below whenever trackingLocation is still false.
		Log.d("JS","MapFrag_TF_isItPlanningPhase__"+JsGuideV.trackingLocation+"__"+(float)JsGuideV.currentLatitude+"__"+(float)JsGuideV.currentLongitude+"_r=_"+currentRegion);
		// This method only ever sets trackingLocation to true. Once any region has matched, the fallback
		// below is skipped on later calls as well.
		if (currentRegion != 0) JsGuideV.trackingLocation=true;
		Log.d("JS","MapFrag_TF_isItPlanningPhase_1__"+JsGuideV.trackingLocation);
		if (JsGuideV.currentLatitude == JsGuideV.homeLatitude) Log.d("JS","MapFrag_TF_isItPlanningPhase__2___"+(float)JsGuideV.currentLatitude+"__"+(float)JsGuideV.homeLatitude+"_r=_"+currentRegion);
		// While trackingLocation is still false, the current position is replaced by the stored
		// home/target coordinates. The nearby queries that follow then rank items from that fixed
		// point.
		if (JsGuideV.trackingLocation == false) {
			JsGuideV.currentLatitude = JsGuideV.homeLatitude;
			JsGuideV.currentLongitude = JsGuideV.targetLongitude;
			Log.d("JS","TF MapFrag_TF_trackingLoc_me_apres__3___"+(float)JsGuideV.currentLatitude+"__"+JsGuideV.trackingLocation+"_r=_"+currentRegion);
			// Two short toasts shown in turn tell the user that distances are now measured from
			// the stored coordinates instead of a real fix.
			Toast.makeText(getActivity(), this.getString(R.string.no_geolocation), Toast.LENGTH_SHORT).show();
			Toast.makeText(getActivity(), "Fictive Location", Toast.LENGTH_SHORT).show();}
		Log.d("JS","TF_MapFrag_trackingLoc_me_fix___"+JsGuideV.trackingLocation);
	}

	/**
	 * Builds the sites list for category typ and choice choi. Each row map fills ico, nom, freq
	 * and preference in affiche_item_entries_sites. Image values are drawable ids written as
	 * strings, which SimpleAdapter parses back to ints for its ImageViews. The method also stores
	 * typ in JsGuideV.quartierId and the names in currentList.
	 */
	public SimpleAdapter populateTitles(int typ, int choi) {
		JsGuideV.quartierId = typ;
		Log.d("JS","populateTitles__category"+typ+"choice_"+choi);
		String[] siteNames = DataRepository.getSiteNfrsByChoice(typ, choi);
		int entriesCount = siteNames.length;
		Log.d("JS","TitleFrag2____getEntry__" + Arrays.toString(siteNames));
		// The no_favorite toast appears only when the result is empty, choiceCode is 0 and the
		// category is 0. An empty list in any other mode shows no message.
		if (JsGuideV.choiceCode == 0 && siteNames.length == 0 && typ == 0) {Toast.makeText(getActivity(), this.getString(R.string.no_favorite), Toast.LENGTH_LONG).show();}
		currentList = Arrays.asList(siteNames);
		// цикл создания списка данных
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		for (int i = 0; i < entriesCount; i++) {
			Map<String, String> m = new HashMap<String, String>();
			m.put("nom", siteNames[i]);
			// Replaces the raw name stored on the line above. NFD splits each accented letter into
			// a base letter plus a combining mark, and the character U+0092 becomes a plain
			// apostrophe.
			m.put("nom", Normalizer.normalize(siteNames[i], Normalizer.Form.NFD).replaceAll("\\x92", "'"));
			String nop = DataRepository.getSiteNopByNfrSafe(siteNames[i]);
			// The icon name is the city prefix for cityIndex, then the site's nop, then "_ico".
			// getIdentifier returns 0 when no drawable has that name, and a resource id of 0
			// leaves the icon view without an image.
			String iconeName = JsGuideV.cityPrefixes[JsGuideV.cityIndex]+nop + "_ico";
			resources = getResources();
			int ic = resources.getIdentifier(iconeName, "drawable", "com.js.guide.firenze");
			m.put("ico", String.valueOf(ic));
			// frequence
			int freq = DataRepository.getSiteFreqByNfr(siteNames[i]);
			// The white square is the default, so a freq other than 1, 2 or 3 (including 0) shows
			// it. Values 1, 2 and 3 pick the green, orange and red markers.
			m.put("freq", String.valueOf(R.drawable.carre_blanc_ico));
			if (freq == 1) {m.put("freq", String.valueOf(R.drawable.marker_node_green));}
			if (freq == 2) {m.put("freq", String.valueOf(R.drawable.marker_node_orange));}
			if (freq == 3) {m.put("freq", String.valueOf(R.drawable.marker_node_red));}
			// Only a preference of exactly 0 replaces the white square with choix_petit_ico. This
			// lookup goes by nop, while freq is looked up by name.
			int preference = DataRepository.getSitePrefByNop(nop);
			m.put("preference", String.valueOf(R.drawable.carre_blanc_ico));
			if (preference == 0) {m.put("preference", String.valueOf(R.drawable.choix_petit_ico));}
			data.add(m);
		}
		// In the from and to arrays below, the key at index k fills the view id at index k. Both
		// arrays must keep the same length and order, and a key missing from a row map leaves that
		// TextView blank.
		Log.d("JS","TitleFrag2____create listitem ok");
		// массив имен атрибутов, из которых будут читаться данные
		String[] from = {"ico", "nom", "freq","preference"};
		// массив ID View-компонентов, в которые будут вставлять данные
		int[] to = {R.id.ico, R.id.nom, R.id.freq,R.id.preference};
		// создаем адаптер
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), data,R.layout.affiche_item_entries_sites , from,to);
		Log.d("JS","TitleFrag2____adapter ok_");
		return adapter;
	}
	
	/**
	 * Builds the restaurant list for category typ: an icon from the restaurant type, a price
	 * string and the preference marker, laid out with affiche_item_entries. Unlike populateTitles,
	 * it sets category and quartierId only after the adapter is built, and it fills currentList
	 * before the empty-list check.
	 */
	public SimpleAdapter populateRestaurants(int typ, int choi) {
		Log.d("JS","populateTitlesRest__"+typ+"____"+choi);
		String[] restNames = DataRepository.getRestNfrsByPref(typ, choi);
		int entriesCount = restNames.length;
		Log.d("JS","TitleFrag2____getEntry__" + Arrays.toString(restNames));
		currentList = Arrays.asList(restNames);
		if (JsGuideV.choiceCode == 0 && restNames.length == 0 && typ == 0) {Toast.makeText(getActivity(), this.getString(R.string.no_favorite), Toast.LENGTH_LONG).show();}
		// цикл создания списка данных
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		for (int i = 0; i < entriesCount; i++) {
			Resources resources = getResources();
			Map<String, String> m = new HashMap<String, String>();
			m.put("nom", restNames[i]);
			String subject = Normalizer.normalize(restNames[i], Normalizer.Form.NFD).replaceAll("\\x92", "'");
			m.put("nom", subject);
			Log.d("JS","TitleFrag2____adapter ok_"+subject);

			// The icon is "ic_" plus the restaurant type plus "_ico", so every restaurant of one
			// type shares an icon rather than having one of its own.
			String iconeName = "ic_"+DataRepository.getRestTypeByNfr(restNames[i])+"_ico";
			Log.d("JS","TitleFrag2____adapter ok_"+iconeName);
			int ic = resources.getIdentifier(iconeName, "drawable", "com.js.guide.firenze");
			m.put("ico", String.valueOf(ic));
			// price
			int price = DataRepository.getRestPriceByNfr(restNames[i]);
            // A price from 1 to 4 repeats JsGuideV.currencySymbol that many times, so 3 gives
            // three symbols. Any other value, including 0, keeps the literal euro sign.
            String euro = "€";
            if (price==1) euro= JsGuideV.currencySymbol;
			if (price==2) euro = JsGuideV.currencySymbol+ JsGuideV.currencySymbol;
			if (price==3) euro = JsGuideV.currencySymbol+ JsGuideV.currencySymbol+ JsGuideV.currencySymbol;
			if (price==4) euro = JsGuideV.currencySymbol+ JsGuideV.currencySymbol+ JsGuideV.currencySymbol+ JsGuideV.currencySymbol;
			m.put("prix", euro);
			// preference
			int preference = DataRepository.getRestPrefByNfr(restNames[i]);
			m.put("preference", String.valueOf(R.drawable.carre_blanc_ico));
			if (preference == 0) {m.put("preference", String.valueOf(R.drawable.choix_petit_ico));}
			data.add(m);
		}
		Log.d("JS","TitleFrag2____create listitem ok");
		// массив имен атрибутов, из которых будут читаться данные
		String[] from = {"ico", "nom", "prix","preference"};
		// массив ID View-компонентов, в которые будут вставлять данные
		int[] to = {R.id.ico, R.id.nom, R.id.prix,R.id.preference};
		// создаем адаптер
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), data,R.layout.affiche_item_entries , from,to);
		Log.d("JS","TitleFrag2____adapter ok_");
		category = typ;
		JsGuideV.quartierId = typ;
		return adapter;
	}
	
	/**
	 * Builds the nearby restaurant list for choi, with a distance column. The steps run in this
	 * order: prompt for location, let updateOfflineLocation possibly replace the position, query
	 * within restaurantRadius, publish the result in JsGuideV.nearbyNfrs and pageList, build the
	 * rows, then clear nearbyDistances.
	 */
	public SimpleAdapter populateRestaurantsProxi(int choi) {
		Log.d("JS","populateTitlesRestProxi______"+choi);

		// The permission is requested on the first nearby request, or whenever coarse location is
		// still not granted. Only API 23+ has runtime permissions. The start hint is shown in both
		// cases, and locationPrompted = 1 stops it from repeating once permission is held.
		if (JsGuideV.locationPrompted == 0 || !hasLocationPermission()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

				if (hasLocationPermission()) {
					Log.d("JS", "Permission not asked 0");
				} else {
					Log.d("JS", "Permission asked   0");
					requestLocationPermission();
				}
			}
			else { Log.d("JS", "Permission not asked sdk inf 23"); }

			Toast.makeText(getActivity(), this.getString(R.string.start_geoloc), Toast.LENGTH_LONG).show();
			JsGuideV.locationPrompted = 1;
		}

		updateOfflineLocation();

		// A null result means nothing lies within restaurantRadius of the current point. The method then
		// flags mapOpened, opens the map only when the restaurants menu is active, and returns
		// null so onCreateView leaves the list without an adapter.
		currentItems = DataRepository.getRestsNearbySorted(choi,JsGuideV.currentLatitude,JsGuideV.currentLongitude,JsGuideV.restaurantRadius);
		// Stored even when null, so JsGuideV.nearbyNfrs always holds the outcome of the latest
		// nearby query.
		JsGuideV.nearbyNfrs = currentItems;
		if (currentItems == null) {JsGuideV.mapOpened = 1;
			if (JsGuideV.menuType == 2) {
				Intent mapIntent = new Intent(getActivity(), MapActivityF.class);
				mapIntent.putExtra("param1",JsGuideV.menuType);
				startActivity(mapIntent);}
			Toast.makeText(getActivity(), this.getString(R.string.no_restaus_proxi), Toast.LENGTH_LONG).show();
			return null; }
		int entriesCount = currentItems.length;
		// pageList and currentList point to the same list backed by currentItems, so a row index
		// is also an index into both.
		JsGuideV.pageList = currentList = Arrays.asList(currentItems);
		Log.d("JS","TitleFragRest____getSitesChoice__" + currentList);
		// цикл создания списка данных
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		for (int i = 0; i < entriesCount; i++) {
			Resources resources = getResources();
			Map<String, String> m = new HashMap<String, String>();
			m.put("nom", currentItems[i]);
			// Entry i of nearbyDistances is shown as the distance of item i, so the list must hold
			// exactly one value per item, in the same order. If the sizes differ, no distance is
			// shown for any row.
			if (JsGuideV.nearbyDistances.size() == currentItems.length) {
				Log.d("JS","TitleFragSites____getSitesChoice_3_"+JsGuideV.nearbyDistances.get(i));
				// Each row gets the stored value followed by " m", for example "350 m" for a
				// stored 350. No rounding or unit conversion happens here.
				m.put("textView4", String.valueOf(JsGuideV.nearbyDistances.get(i))+" m");
			}
			m.put("nom", Normalizer.normalize(currentItems[i], Normalizer.Form.NFD).replaceAll("\\x92", "'"));
			String iconeName = "ic_"+DataRepository.getRestTypeByNfr(currentItems[i])+"_ico";
			int ic = resources.getIdentifier(iconeName, "drawable", "com.js.guide.firenze");
			m.put("ico", String.valueOf(ic));
			// price
			int price = DataRepository.getRestPriceByNfr(currentItems[i]);
            // The same price rule as in populateRestaurants: 2 gives two currency symbols, and an
            // out-of-range value keeps the euro sign.
            String euro = "€";
            if (price==1) euro= JsGuideV.currencySymbol;
            if (price==2) euro = JsGuideV.currencySymbol+ JsGuideV.currencySymbol;
            if (price==3) euro = JsGuideV.currencySymbol+ JsGuideV.currencySymbol+ JsGuideV.currencySymbol;
            if (price==4) euro = JsGuideV.currencySymbol+ JsGuideV.currencySymbol+ JsGuideV.currencySymbol+ JsGuideV.currencySymbol;
            m.put("prix", euro);
			// preference
			int preference = DataRepository.getRestPrefByNfr(currentItems[i]);
			m.put("preference", String.valueOf(R.drawable.carre_blanc_ico));
			if (preference == 0) {m.put("preference", String.valueOf(R.drawable.choix_petit_ico));}
			data.add(m);
		}
		Log.d("JS","TitleFrag2____create listitem ok");
		// массив имен атрибутов, из которых будут читаться данные
		String[] from = {"ico", "nom", "textView4", "prix","preference"};
		// массив ID View-компонентов, в которые будут вставлять данные
		int[] to = {R.id.ico, R.id.nom, R.id.textView4, R.id.prix,R.id.preference};
		// создаем адаптер
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), data,R.layout.affiche_item_entries , from,to);
		Log.d("JS","TitleFrag2____adapter ok_");
        // nearbyDistances is emptied once the rows are built, so its distances serve a single adapter. A
        // later call shows none until the list is filled again.
        if (JsGuideV.nearbyDistances != null) {
            if(!JsGuideV.nearbyDistances.isEmpty()){JsGuideV.nearbyDistances.clear();}}
		return adapter;
	}

	/**
	 * Shop version of populateRestaurants: same row layout and price rule, but names, type icons,
	 * prices and preferences come from the shop queries.
	 */
	public SimpleAdapter populateShops(int typ, int choi) {
		Log.d("JSF","TFjs populateTitlesShops__"+typ+"____"+choi);
		String[] shopNames = DataRepository.getShopNfrsByChoice(typ, choi);
		int entriesCount = shopNames.length;
		Log.d("JS","tf TitleFrag2____getEntry__" + entriesCount);
		currentList = Arrays.asList(shopNames);
		if (JsGuideV.choiceCode == 0 && shopNames.length == 0 && typ == 0) {Toast.makeText(getActivity(), this.getString(R.string.no_favorite), Toast.LENGTH_LONG).show();}
		// цикл создания списка данных
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		for (int i = 0; i < entriesCount; i++) {
			Resources resources = getResources();
			Map<String, String> m = new HashMap<String, String>();
			m.put("nom", shopNames[i]);
			String subject = Normalizer.normalize(shopNames[i], Normalizer.Form.NFD).replaceAll("\\x92", "'");
			m.put("nom", subject);
			Log.d("JS","TitleFrag2____adapter ok_"+subject);

			String iconeName = "ic_"+DataRepository.getShopTypeByNfr(shopNames[i])+"_ico";
			Log.d("JS","TitleFrag2____adapter ok_"+iconeName);
			int ic = resources.getIdentifier(iconeName, "drawable", "com.js.guide.firenze");
			m.put("ico", String.valueOf(ic));
			// price
			int price = DataRepository.getShopPriceByNfr(shopNames[i]);
            String euro = "€";
            if (price==1) euro= JsGuideV.currencySymbol;
            if (price==2) euro = JsGuideV.currencySymbol+ JsGuideV.currencySymbol;
            if (price==3) euro = JsGuideV.currencySymbol+ JsGuideV.currencySymbol+ JsGuideV.currencySymbol;
            if (price==4) euro = JsGuideV.currencySymbol+ JsGuideV.currencySymbol+ JsGuideV.currencySymbol+ JsGuideV.currencySymbol;
            m.put("prix", euro);
			// preference
			int preference = DataRepository.getShopPrefByNfr(shopNames[i]);
			m.put("preference", String.valueOf(R.drawable.carre_blanc_ico));
			if (preference == 0) {m.put("preference", String.valueOf(R.drawable.choix_petit_ico));}
			data.add(m);
		}
		Log.d("JS","TitleFrag2____create listitem ok");
		// массив имен атрибутов, из которых будут читаться данные
		String[] from = {"ico", "nom", "prix","preference"};
		// массив ID View-компонентов, в которые будут вставлять данные
		int[] to = {R.id.ico, R.id.nom, R.id.prix,R.id.preference};
		// создаем адаптер
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), data,R.layout.affiche_item_entries , from,to);
		Log.d("JS","TitleFrag2____adapter ok_");
		category = typ;
		JsGuideV.quartierId = typ;
		return adapter;
	}
	
	/**
	 * Shop version of populateRestaurantsProxi: same location prompt, offline fallback and
	 * distance column, but the query uses shopRadius. The result goes only to a local array and to
	 * JsGuideV.nearbyNfrs, not to currentItems.
	 */
	public SimpleAdapter populateShopsProxi(int choi) {
		Log.d("JS","populateTitlesShopsProxi______"+choi);

		if (JsGuideV.locationPrompted == 0 || !hasLocationPermission()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

				if (hasLocationPermission()) {
					Log.d("JS", "Permission not asked 0");
				} else {
					Log.d("JS", "Permission asked   0");
					requestLocationPermission();
				}
			}
			else { Log.d("JS", "Permission not asked sdk inf 23"); }

			Toast.makeText(getActivity(), this.getString(R.string.start_geoloc), Toast.LENGTH_LONG).show();
			JsGuideV.locationPrompted = 1;
		}

		// Runs after the prompt and before the query, so a replaced position is the point that
		// getShopsNearbySorted ranks from.
		updateOfflineLocation();

		// A null result means no shop lies within shopRadius. The map opens only when the shops menu
		// is active.
		String[] shopItems = DataRepository.getShopsNearbySorted(choi,JsGuideV.currentLatitude,JsGuideV.currentLongitude,JsGuideV.shopRadius);
		JsGuideV.nearbyNfrs = shopItems;
		if (shopItems == null) {JsGuideV.mapOpened = 1;
			if (JsGuideV.menuType == 4) {
				Intent mapIntent = new Intent(getActivity(), MapActivityF.class);
				mapIntent.putExtra("param1",JsGuideV.menuType);
				startActivity(mapIntent);}
			Toast.makeText(getActivity(), this.getString(R.string.no_shops_proxi), Toast.LENGTH_LONG).show();
			return null; }
		int entriesCount = shopItems.length;
		Log.d("JS","TitleFrag____getShopsChoice__" + entriesCount);
		JsGuideV.pageList = currentList = Arrays.asList(shopItems);
		Log.d("JS","TitleFrag____getSitesChoice__" + currentList);
		// цикл создания списка данных
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		for (int i = 0; i < entriesCount; i++) {
			Resources resources = getResources();
			Map<String, String> m = new HashMap<String, String>();
			String subject = Normalizer.normalize(shopItems[i], Normalizer.Form.NFD).replaceAll("\\x92", "'");
			m.put("nom", subject);
			// The same one-distance-per-row rule applies as in the restaurant list: sizes must
			// match, or no row shows a distance.
			if (JsGuideV.nearbyDistances.size() == shopItems.length) {
				Log.d("JS","TitleFragSites____getSitesChoice_3_"+JsGuideV.nearbyDistances.get(i));
				m.put("textView4", String.valueOf(JsGuideV.nearbyDistances.get(i))+" m");
			}

			String iconeName = "ic_"+DataRepository.getShopTypeByNfr(shopItems[i]) + "_ico";
			int ic = resources.getIdentifier(iconeName, "drawable", "com.js.guide.firenze");
			m.put("ico", String.valueOf(ic));
			// price
			int price = DataRepository.getShopPriceByNfr(shopItems[i]);
            String euro = "€";
            if (price==1) euro= JsGuideV.currencySymbol;
            if (price==2) euro = JsGuideV.currencySymbol+ JsGuideV.currencySymbol;
            if (price==3) euro = JsGuideV.currencySymbol+ JsGuideV.currencySymbol+ JsGuideV.currencySymbol;
            if (price==4) euro = JsGuideV.currencySymbol+ JsGuideV.currencySymbol+ JsGuideV.currencySymbol+ JsGuideV.currencySymbol;
            m.put("prix", euro);
			// preference
			int preference = DataRepository.getShopPrefByNfr(shopItems[i]);
			m.put("preference", String.valueOf(R.drawable.carre_blanc_ico));
			if (preference == 0) {m.put("preference", String.valueOf(R.drawable.choix_petit_ico));}
			data.add(m);
		}
		Log.d("JS","TitleFrag2____create listitem ok");
		// массив имен атрибутов, из которых будут читаться данные
		String[] from = {"ico", "nom", "textView4", "prix","preference"};
		// массив ID View-компонентов, в которые будут вставлять данные
		int[] to = {R.id.ico, R.id.nom, R.id.textView4, R.id.prix,R.id.preference};
		// создаем адаптер
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), data,R.layout.affiche_item_entries , from,to);
		Log.d("JS","TitleFrag2____adapter ok_"+shopItems);
        // Cleared once the rows hold their distance strings, so the next nearby query starts from
        // an empty list.
        if (JsGuideV.nearbyDistances != null) {
            if(!JsGuideV.nearbyDistances.isEmpty()){JsGuideV.nearbyDistances.clear();}}
		return adapter;
	}
	
	/**
	 * Nearby sites for choi within siteRadius, using affiche_item_entries_proxy with distance and
	 * frequency columns. Each icon is specific to the site (city prefix plus nop), not to a type.
	 * When nothing is in range, the toast is shown before the map is opened.
	 */
	public SimpleAdapter populateSitesProxi(int choi) {
		Log.d("JS","populateTitlesSitesProxi______"+choi);

		if (JsGuideV.locationPrompted == 0 || !hasLocationPermission()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

				if (hasLocationPermission()) {
					Log.d("JS", "Permission not asked 0");
				} else {
					Log.d("JS", "Permission asked   0");
					requestLocationPermission();
				}
			}
			else { Log.d("JS", "Permission not asked sdk inf 23"); }

			Toast.makeText(getActivity(), this.getString(R.string.start_geoloc), Toast.LENGTH_LONG).show();
			JsGuideV.locationPrompted = 1;
		}

		Log.d("JS","TFT proxy after geoloc________" + JsGuideV.currentLatitude +"____"+ JsGuideV.currentLongitude);
		// Called after the prompt so that the query on the next line uses whichever position
		// survives the offline check.
		updateOfflineLocation();

		currentItems = DataRepository.getSitesNearbySorted(choi,JsGuideV.currentLatitude,JsGuideV.currentLongitude,JsGuideV.siteRadius);
		JsGuideV.nearbyNfrs = currentItems;
		// A null result means no site lies within siteRadius. The map opens only when the sites menu
		// is active.
		if (currentItems == null) {
			Toast.makeText(getActivity(), this.getString(R.string.no_sites_proxi), Toast.LENGTH_LONG).show();
			JsGuideV.mapOpened = 1;
			if (JsGuideV.menuType == 1) {
				Intent mapIntent = new Intent(getActivity(), MapActivityF.class);
				mapIntent.putExtra("param1",JsGuideV.menuType);
				startActivity(mapIntent);}
			return null;
		}
		int entriesCount = currentItems.length;
		Log.d("JS","TitleFragSites____getSitesChoice__" + entriesCount);
		// цикл создания списка данных
		Log.d("JS","TitleFragSites____getSitesChoice_clear_");
		JsGuideV.pageList = currentList = Arrays.asList(currentItems);
		Log.d("JS","TitleFragSites____getSitesChoice_3_"+currentList+"___"+JsGuideV.nearbyDistances.size());
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		for (int i = 0; i < entriesCount; i++) {
			getResources();
			Map<String, String> m = new HashMap<String, String>();
			m.put("nom", currentItems[i]);
			if (JsGuideV.nearbyDistances.size() == currentItems.length) {
				Log.d("JS","TitleFragSites____getSitesChoice_3_"+JsGuideV.nearbyDistances.get(i));
				m.put("textView4", String.valueOf(JsGuideV.nearbyDistances.get(i))+" m");
			}
			m.put("nom", Normalizer.normalize(currentItems[i], Normalizer.Form.NFD).replaceAll("\\x92", "'"));
			String site_nop = DataRepository.getSiteNopByNfrSafe(currentItems[i]);
			String iconeName = JsGuideV.cityPrefixes[JsGuideV.cityIndex]+site_nop + "_ico";
			int ic = getResources().getIdentifier(iconeName, "drawable", "com.js.guide.firenze");
			m.put("ico", String.valueOf(ic));
			// frequence
			int freq = DataRepository.getSiteFreqByNfr(currentItems[i]);
			m.put("freq", String.valueOf(R.drawable.carre_blanc_ico));
			if (freq == 1) {m.put("freq", String.valueOf(R.drawable.marker_node_green));}
			if (freq == 2) {m.put("freq", String.valueOf(R.drawable.marker_node_orange));}
			if (freq == 3) {m.put("freq", String.valueOf(R.drawable.marker_node_red));}
			int preference = DataRepository.getSitePrefByNop(site_nop);
			m.put("preference", String.valueOf(R.drawable.carre_blanc_ico));
			if (preference == 0) {m.put("preference", String.valueOf(R.drawable.choix_petit_ico));}
			data.add(m);
		}
		Log.d("JS","TitleFrag2____create listitem ok");
		// массив имен атрибутов, из которых будут читаться данные
		String[] from = {"ico", "nom", "textView4", "freq","preference"};
		// массив ID View-компонентов, в которые будут вставлять данные
		int[] to = {R.id.ico, R.id.nom, R.id.textView4, R.id.freq,R.id.preference};
		// создаем адаптер
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), data, R.layout.affiche_item_entries_proxy, from,to);
		Log.d("JS","TitleFrag2____adapter ok_");
        if (JsGuideV.nearbyDistances != null) {
            if(!JsGuideV.nearbyDistances.isEmpty()){JsGuideV.nearbyDistances.clear();}}
		return adapter;
	}

	/**
	 * Same as populateSitesProxi, plus a photo-count column bound to textView5. When no site is in
	 * range it only shows the toast and returns null; it neither sets mapOpened nor opens the map.
	 */
	public SimpleAdapter populateSitesProxiWithPhotos(int choi) {
		Log.d("JS","populateTitlesSitesProxi______"+choi);

		if (JsGuideV.locationPrompted == 0 || !hasLocationPermission()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

				if (hasLocationPermission()) {
					Log.d("JS", "Permission not asked 0");
				} else {
					Log.d("JS", "Permission asked   0");
					requestLocationPermission();
				}
			}
			else { Log.d("JS", "Permission not asked sdk inf 23"); }

			Toast.makeText(getActivity(), this.getString(R.string.start_geoloc), Toast.LENGTH_LONG).show();
			JsGuideV.locationPrompted = 1;
		}

		Log.d("JS","TFT proxy after geoloc________" + JsGuideV.currentLatitude +"____"+ JsGuideV.currentLongitude);
		updateOfflineLocation();

		currentItems = DataRepository.getSitesNearbySorted(choi,JsGuideV.currentLatitude,JsGuideV.currentLongitude,JsGuideV.siteRadius);
		JsGuideV.nearbyNfrs = currentItems;
		if (currentItems == null) {
			Toast.makeText(getActivity(), this.getString(R.string.no_sites_proxi), Toast.LENGTH_LONG).show();
			return null;
		}
		int entriesCount = currentItems.length;
		Log.d("JS","TitleFragSites____getSitesChoice__" + entriesCount);
		// цикл создания списка данных
		Log.d("JS","TitleFragSites____getSitesChoice_clear_");
		JsGuideV.pageList = currentList = Arrays.asList(currentItems);
		Log.d("JS","TitleFragSites____getSitesChoice_3_"+currentList+"___"+JsGuideV.nearbyDistances.size());
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		for (int i = 0; i < entriesCount; i++) {
			getResources();
			Map<String, String> m = new HashMap<String, String>();
			m.put("nom", currentItems[i]);
			if (JsGuideV.nearbyDistances.size() == currentItems.length) {
				Log.d("JS","TitleFragSites____getSitesChoice_3_"+JsGuideV.nearbyDistances.get(i));
				m.put("textView4", String.valueOf(JsGuideV.nearbyDistances.get(i))+" m");
			}
			m.put("nom", Normalizer.normalize(currentItems[i], Normalizer.Form.NFD).replaceAll("\\x92", "'"));
			String nop = DataRepository.getSiteNopByNfrSafe(currentItems[i]);
			String iconeName = JsGuideV.cityPrefixes[JsGuideV.cityIndex]+nop + "_ico";
			int ic = getResources().getIdentifier(iconeName, "drawable", "com.js.guide.firenze");
			m.put("ico", String.valueOf(ic));
			// add picture counters
			int countPhotos = DataRepository.getSiteUserPicCountByNop(nop);
			// Counts below 2 take the singular, so 0 and 1 read "0 Photo" and "1 Photo", while 5
			// reads "5 Photos".
			if (countPhotos < 2) {
				m.put("nbUserPics", countPhotos+" Photo");}
			else {
				m.put("nbUserPics", countPhotos+" Photos");}
			// frequence
			int freq = DataRepository.getSiteFreqByNfr(currentItems[i]);
			m.put("freq", String.valueOf(R.drawable.carre_blanc_ico));
			if (freq == 1) {m.put("freq", String.valueOf(R.drawable.marker_node_green));}
			if (freq == 2) {m.put("freq", String.valueOf(R.drawable.marker_node_orange));}
			if (freq == 3) {m.put("freq", String.valueOf(R.drawable.marker_node_red));}
			int preference = DataRepository.getSitePrefByNop(nop);
			m.put("preference", String.valueOf(R.drawable.carre_blanc_ico));
			if (preference == 0) {m.put("preference", String.valueOf(R.drawable.choix_petit_ico));}
			data.add(m);
		}
		Log.d("JS","TitleFrag2____create listitem ok");
		// массив имен атрибутов, из которых будут читаться данные
		String[] from = {"ico", "nom", "textView4", "freq", "nbUserPics","preference"};
		// массив ID View-компонентов, в которые будут вставлять данные
		int[] to = {R.id.ico, R.id.nom, R.id.textView4, R.id.freq, R.id.textView5,R.id.preference};
		// создаем адаптер
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), data, R.layout.affiche_item_entries_proxy, from,to);
		Log.d("JS","TitleFrag2____adapter ok_");
        if (JsGuideV.nearbyDistances != null) {
            if(!JsGuideV.nearbyDistances.isEmpty()){JsGuideV.nearbyDistances.clear();}}
		return adapter;
	}
	
	/**
	 * Lists the stops of the tour whose id is JsGuideV.tourId, one row per node id, in the stored
	 * order; choi only appears in the log. Each lookup goes by site id, so a row's name, icon and
	 * frequency all belong to that node.
	 */
	public SimpleAdapter populateTourNodes(int choi) {
		Log.d("JS", "populateTitlesTourNodes______" + choi + "__" + JsGuideV.menuType + "__"
				+ JsGuideV.choiceCode + "_" + JsGuideV.stepCode + "_" + JsGuideV.siteId + "_" + JsGuideV.tourId + "_");
		String[] nodeIds = DataRepository.getTourNodes(JsGuideV.tourId);
		int entriesCount = nodeIds.length;
		Log.d("JS", "TitleFragToursNodes____getEntry__" + Arrays.toString(nodeIds));
		// цикл создания списка данных
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		Log.d("JS", "populateTitlesTourNodes______" + JsGuideV.tourId);
		for (int i = 0; i < entriesCount; i++) {
			getResources();
			Map<String, String> m = new HashMap<String, String>();
			Log.d("JS", "populateTitlesTourNodes__getNfrById init____" + JsGuideV.tourId);
			String siteId = nodeIds[i];
			m.put("nom", Normalizer.normalize(DataRepository.getSiteNfrById(siteId), Normalizer.Form.NFD).replaceAll("\\x92", "'"));
			String site_nop = DataRepository.getSiteNopById(siteId);
			String iconeName = JsGuideV.cityPrefixes[JsGuideV.cityIndex]+site_nop + "_ico";
			int ic = getResources().getIdentifier(iconeName, "drawable", "com.js.guide.firenze");
			m.put("ico", String.valueOf(ic));

			// frequence
			int freq = DataRepository.getSiteFreqById(siteId);
			m.put("freq", String.valueOf(R.drawable.carre_blanc_ico));
			if (freq == 1) {
				m.put("freq", String.valueOf(R.drawable.marker_node_green));
			}
			if (freq == 2) {
				m.put("freq", String.valueOf(R.drawable.marker_node_orange));
			}
			if (freq == 3) {
				m.put("freq", String.valueOf(R.drawable.marker_node_red));
			}
			int preference = DataRepository.getSitePrefByNop(site_nop);
			m.put("preference", String.valueOf(R.drawable.carre_blanc_ico));
			if (preference == 0) {
				m.put("preference", String.valueOf(R.drawable.choix_petit_ico));
			}
			data.add(m);
		}
		Log.d("JS", "TitleFrag2____create listitem ok");
		// массив имен атрибутов, из которых будут читаться данные
		String[] from = {"ico", "nom", "freq", "preference"};
		// массив ID View-компонентов, в которые будут вставлять данные
		int[] to = {R.id.ico, R.id.nom, R.id.freq, R.id.preference};
		// создаем адаптер
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), data, R.layout.affiche_item_entries_sites, from, to);
		Log.d("JS", "TitleFrag2____adapter ok_");
		return adapter;
	}

	/**
	 * One row per tour name for choice choi. Every row has the same parcours_ico icon and the
	 * refresh drawable in the preference slot. It does not touch currentList, and menuType 3 is
	 * not among the menus whose clicks reach the listener.
	 */
	public SimpleAdapter populateTours(int choi) {
		Log.d("JS","populateTitlesTours___in TFT___"+choi);
		String[] tourNames = DataRepository.getTourNamesByChoice(choi);
		int entriesCount = tourNames.length;
		Log.d("JS","TitleFragTours____getEntry_in TFT_" + entriesCount);
		// цикл создания списка данных
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		for (int i = 0; i < entriesCount; i++) {
			Resources resources = getResources();
			Map<String, String> m = new HashMap<String, String>();
			m.put("nom", Normalizer.normalize(tourNames[i], Normalizer.Form.NFD).replaceAll("\\x92", "'"));
			DataRepository.getTourNopByNtour(tourNames[i]);
			int ic = resources.getIdentifier("parcours_ico", "drawable", "com.js.guide.firenze");
			m.put("ico", String.valueOf(ic));
			m.put("preference", String.valueOf(R.drawable.refresh));
			data.add(m);
		}
		Log.d("JS","TitleFrag2____create listitem ok");
		// массив имен атрибутов, из которых будут читаться данные
		String[] from = {"ico", "nom", "preference"};
		// массив ID View-компонентов, в которые будут вставлять данные
		int[] to = {R.id.ico, R.id.nom, R.id.preference};
		// создаем адаптер
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), data,R.layout.affiche_item_entries , from,to);
		Log.d("JS","TitleFrag2____adapter ok_");
        // Moves the tour screen to step 1 once the rows are built. onCreateView has already
        // captured the old step in tourRows, and the long-click check that follows sees 1.
        JsGuideV.stepCode = 1;
		return adapter;
	}
	
	/**
	 * Sites list for category typ and choice choi, with each site's user-photo count shown in
	 * textView4 in place of a distance. picCounts must match siteNames entry by entry: a shorter
	 * array throws ArrayIndexOutOfBoundsException, and a non-numeric entry makes parseInt throw
	 * NumberFormatException.
	 */
	public SimpleAdapter populateMyPhotos(int typ, int choi) {
		JsGuideV.quartierId = typ;
		Log.d("JS","populateTitles_myphotos__category"+typ+"choice_"+choi);
		String[] siteNames = DataRepository.getSiteNfrsByChoice(typ, choi);
		if (JsGuideV.choiceCode == 0 && siteNames.length == 0 && typ == 0) {Toast.makeText(getActivity(), this.getString(R.string.no_favorite), Toast.LENGTH_LONG).show();}
		String[] picCounts = DataRepository.getSiteUserPicCountsByChoice("sites", typ, choi);
		Log.d("JS","TitleFrag2____getEntry_0_" + Arrays.toString(picCounts));
		int entriesCount = siteNames.length;
		Log.d("JS","TitleFrag2____getEntry_1_" + Arrays.toString(siteNames));
		currentList = Arrays.asList(siteNames);
		// цикл создания списка данных
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		for (int i = 0; i < entriesCount; i++) {
			Map<String, String> m = new HashMap<String, String>();
			m.put("nom", siteNames[i]);
			m.put("nom", Normalizer.normalize(siteNames[i], Normalizer.Form.NFD).replaceAll("\\x92", "'"));
			
			// add picture counters
			int countPhotos = Integer.parseInt(picCounts[i]);
			if (countPhotos < 2) {m.put("nbUserPics", countPhotos+" Photo");}
			else {m.put("nbUserPics", countPhotos+" Photos");}
			
			String nop = DataRepository.getSiteNopByNfrSafe(siteNames[i]);
			String iconeName = JsGuideV.cityPrefixes[JsGuideV.cityIndex]+nop + "_ico";
			resources = getResources();
			int ic = resources.getIdentifier(iconeName, "drawable", "com.js.guide.firenze");
			m.put("ico", String.valueOf(ic));
			// frequence
			int freq = DataRepository.getSiteFreqByNfr(siteNames[i]);
			m.put("freq", String.valueOf(R.drawable.carre_blanc_ico));
			if (freq == 1) {m.put("freq", String.valueOf(R.drawable.marker_node_green));}
			if (freq == 2) {m.put("freq", String.valueOf(R.drawable.marker_node_orange));}
			if (freq == 3) {m.put("freq", String.valueOf(R.drawable.marker_node_red));}
			int preference = DataRepository.getSitePrefByNop(nop);
			m.put("preference", String.valueOf(R.drawable.carre_blanc_ico));
			if (preference == 0) {m.put("preference", String.valueOf(R.drawable.choix_petit_ico));}
			data.add(m);
		}
		Log.d("JS","TitleFrag2____create listitem ok");
		// массив имен атрибутов, из которых будут читаться данные
		String[] from = {"ico", "nom", "nbUserPics", "freq","preference"};
		// массив ID View-компонентов, в которые будут вставлять данные
		int[] to = {R.id.ico, R.id.nom, R.id.textView4, R.id.freq,R.id.preference};
		// создаем адаптер
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), data, R.layout.affiche_item_entries_proxy, from,to);
		Log.d("JS","TitleFrag2____adapter ok_");
		return adapter;
	}

	/**
	 * Runs before onCreate. If the host does not implement OnItemChosenListener, the cast fails at
	 * once with a message naming the activity, rather than later on the first click.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		//проверяем, что контейнер активити реализует OnItemSelectedListener
		try {
			listener = (OnItemChosenListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnItemSelectedListener"); 
		 }}

	@Override
	public void onCreate(Bundle bundle) {
		// Restores category from the arguments, then saves or loads AppSettings, then makes sure
		// the database is ready before onCreateView queries it.
		super.onCreate(bundle);
		// извлекаем аргумент из Bundle
		category = getArguments().getInt("someInt"); // choisi la categorie
		getActivity();
		Log.d("JS","TFS_onCreate___0_");
		Context settingsContext = MyApplication.getAppContext();
		AppSettings mgr = new AppSettings(settingsContext);

		// A startDelay of 5 saves the current settings; any other value reloads them.
		if (JsGuideV.startDelay == 5) {
			mgr.saveSettings();} else {
			mgr.loadSettings(); }
		// Подключаем базу данный
		DataRepository.ensureDatabaseReady();


	}


	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView textView;

		// Must come before any populate call, because updateOfflineLocation reads these
		// preferences.
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		View view = inflater.inflate(R.layout.titles_frag, container, false);
		Context settingsContext = MyApplication.getAppContext();
		AppSettings mgr = new AppSettings(settingsContext);
		Log.d("JS","TFS_onCreate_view__0_"+JsGuideV.choiceCode);
		if (JsGuideV.startDelay == 5) {
			mgr.saveSettings();
		} else {
			mgr.loadSettings();
		}
		DataRepository.ensureDatabaseReady();

		// With backPressCount 1 the view is never built. The code resets menu to 1, choice to 1
		// and step to 0, clears the counter and starts the home activity; returning null leaves
		// the fragment without a view.
		if (JsGuideV.backPressCount == 1)	{
			Log.d("JS","TitleFrag2____populateTitlesTours error 1");
			JsGuideV.menuType = 1; JsGuideV.choiceCode = 1; JsGuideV.stepCode = 0; JsGuideV.backPressCount = 0;
			Intent homeIntent = new Intent(getActivity(), JsGuideV.class);
			getActivity().startActivity(homeIntent); return null;
        }

		mgr = new AppSettings(MyApplication.getAppContext());
		if (JsGuideV.startDelay == 5) {
			mgr.saveSettings();} else {
			mgr.loadSettings(); }
		DataRepository.ensureDatabaseReady();// Подключаем базу данный
		// Cleared before a populate method runs, so if the list fails to build (a null nearby
		// result), clicks are ignored.
		currentList = null;

		final ActionBar actionBar = getActivity().getActionBar();
		// The action bar has no up arrow, shows the logo, and gets a fixed background colour.
		// setHasOptionsMenu lets this fragment contribute menu items.
		actionBar.setDisplayHomeAsUpEnabled(false);
		setHasOptionsMenu(true);

		actionBar.setTitle(getString(R.string.app_name) + " - Guide");
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(R.drawable.logo);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffeeb7")));
		actionBar.setTitle(getString(R.string.app_name) + " - Guide");
        // choice keeps the choiceCode seen at creation time. The category populate methods receive
        // this copy, while the nearby branches pass JsGuideV.choiceCode directly.
        choice = JsGuideV.choiceCode;
        Log.d("JS", "TF___init____________" + choice);
		Log.d("JS", "TF___init_____xxxx_______" + JsGuideV.menuType);
		textView = (TextView) view.findViewById(R.id.textView2);
		// Sites menu: any choiceCode other than 2 shows a category list, and 2 shows the nearby
		// list. The layered map stacks, from bottom to top, the plain city map, this category's
		// overlay and the arrows. Resources.getDrawable throws if any of the three names has no
		// drawable.
		if (JsGuideV.menuType==1) {
            if (JsGuideV.choiceCode != 2) {
                JsGuideV.quartierId = category;
                ImageView image = (ImageView) view.findViewById(R.id.map);
                Resources res = getResources();
                Drawable[] layers = new Drawable[3];
                int mapRefNoMarker = getResources().getIdentifier(JsGuideV.cityPrefixes[JsGuideV.cityIndex]+"map_sestieri_white", "drawable", getActivity().getPackageName());
                int mapRef2Marker = getResources().getIdentifier(JsGuideV.cityPrefixes[JsGuideV.cityIndex]+"map_sestiero_" + category, "drawable", getActivity().getPackageName());
                int mapRef3Marker = getResources().getIdentifier("ic_sestiero_arrows", "drawable", getActivity().getPackageName());
                layers[0] = res.getDrawable(mapRefNoMarker);
                layers[1] = res.getDrawable(mapRef2Marker);
                layers[2] = res.getDrawable(mapRef3Marker);
                LayerDrawable layerDrawable = new LayerDrawable(layers);
                Log.d("JS", "TFpager_map symbol_0__type 1__" + category);
                image.setImageDrawable(layerDrawable);
                Log.d("JS", "TFpager_map symbol_1__type 1__" + category);
                textView.setText(this.getString(R.string.quartier)
                        + DataRepository.getCategories("sites")[category]);
								// A myPicsOnOff value of 1 for the current city selects the
								// photo-count list; any other value gives the plain list.
								if (Splash.myPicsOnOff[JsGuideV.cityIndex] == 1) {Log.d("JS","TFpager_myPicsSites_see_myphotos_on_"+Splash.myPicsOnOff[JsGuideV.cityIndex]+"__choice_"+choice);
									adapter = populateMyPhotos(category,choice);
								} else {adapter = populateTitles(category,choice);}
                	image.setScaleType(ImageView.ScaleType.FIT_XY);}
            	// choiceCode is read again instead of using an else. None of the populate calls
            	// above changes it, so exactly one of the two branches runs.
            	if (JsGuideV.choiceCode == 2) {
					ImageView image = (ImageView) view.findViewById(R.id.map);
					int mapRefNoMarker = getResources().getIdentifier(JsGuideV.cityPrefixes[JsGuideV.cityIndex]+"map_sestieri_white", "drawable", getActivity().getPackageName());
					image.setImageDrawable(getResources().getDrawable(mapRefNoMarker));
					Log.d("JS","TF_init____sites___choix=2_____"+category);
					ImageView leftArrows = (ImageView) view.findViewById(R.id.arrows_left);
					ImageView rightArrows = (ImageView) view.findViewById(R.id.arrows_right);
					leftArrows.setImageResource(R.drawable.ic_sight_arrows_none);
					rightArrows.setImageResource(R.drawable.ic_sight_arrows_none);
					// "h:mm" is a 12-hour clock without AM or PM, so 14:05 shows as 2:05. The time
					// is also kept in nearbyListTime besides being shown in the header.
					JsGuideV.nearbyListTime = new SimpleDateFormat("h:mm").format(Calendar.getInstance().getTime());
					textView.setText(this.getString(R.string.sites_proxi)+"  "+this.getString(R.string.a)+"  "+JsGuideV.nearbyListTime);
					if (Splash.myPicsOnOff[JsGuideV.cityIndex] == 1) {Log.d("JS","TFpager_myPicsSites_onoff__"+Splash.myPicsOnOff[JsGuideV.cityIndex]+"__choice_"+choice);
						adapter = populateSitesProxiWithPhotos(choice);
					} else {adapter = populateSitesProxi(JsGuideV.choiceCode);}
        	}
        }
		// Restaurant menu: choiceCode 0 or 1 gives a category list, and 2 or more gives the nearby
		// list, so the two blocks never both run.
		if (JsGuideV.menuType==2) {
			if (JsGuideV.choiceCode<=1)	{
				JsGuideV.quartierId = category;
				ImageView image = (ImageView) view.findViewById(R.id.map);
				Resources res = getResources();
				Drawable[] layers = new Drawable[3];
				int mapRefNoMarker = getResources().getIdentifier(JsGuideV.cityPrefixes[JsGuideV.cityIndex]+"map_sestieri_white", "drawable", getActivity().getPackageName());
				int mapRef2Marker;
				// Choosing the overlay: cityIndex 4 starts at 0 and cityIndex 6 starts with the
				// sestiero name, but both are then replaced by the restiero name. Every other city
				// keeps the sestiero overlay.
				if (JsGuideV.cityIndex == 4) {mapRef2Marker = 0;} else {
					mapRef2Marker = getResources().getIdentifier(JsGuideV.cityPrefixes[JsGuideV.cityIndex]+"map_sestiero_" + category, "drawable", getActivity().getPackageName());}
				if (JsGuideV.cityIndex == 4 || JsGuideV.cityIndex == 6) { mapRef2Marker = getResources().getIdentifier(JsGuideV.cityPrefixes[JsGuideV.cityIndex]+"map_restiero_" + category, "drawable", getActivity().getPackageName());}
				int mapRef3Marker = getResources().getIdentifier("ic_sestiero_arrows", "drawable", getActivity().getPackageName());
				layers[0] = res.getDrawable(mapRefNoMarker);
				layers[1] = res.getDrawable(mapRef2Marker);
				layers[2] = res.getDrawable(mapRef3Marker);
				LayerDrawable layerDrawable = new LayerDrawable(layers);
				Log.d("JS","TFpager_map symbol_0__type 1__"+category);
				image.setImageDrawable(layerDrawable);
				Log.d("JS","TFpager_map symbol_1__type 1__"+category);
				// сохраняем текст в главном интерфейсе
				textView = (TextView) view.findViewById(R.id.textView2);
				textView.setText(this.getString(R.string.quartier)+DataRepository.getCategories("restaus")[category]);
				adapter = populateRestaurants(category, choice);}
			if (JsGuideV.choiceCode>=2) {
				ImageView image = (ImageView) view.findViewById(R.id.map);
				int mapRefNoMarker = getResources().getIdentifier(JsGuideV.cityPrefixes[JsGuideV.cityIndex]+"map_sestieri_white", "drawable", getActivity().getPackageName());
				image.setImageDrawable(getResources().getDrawable(mapRefNoMarker));
				ImageView leftArrows = (ImageView) view.findViewById(R.id.arrows_left);
				ImageView rightArrows = (ImageView) view.findViewById(R.id.arrows_right);
				leftArrows.setImageResource(R.drawable.ic_sight_arrows_none);
				rightArrows.setImageResource(R.drawable.ic_sight_arrows_none);
				JsGuideV.nearbyListTime = new SimpleDateFormat("h:mm").format(Calendar.getInstance().getTime());
				textView.setText(this.getString(R.string.sites_proxi)+"  "+this.getString(R.string.a)+"  "+JsGuideV.nearbyListTime);
				Log.d("JS","TF_init____view___choix>=1_____"+category);
				adapter = populateRestaurantsProxi(JsGuideV.choiceCode);
			}}
		// Shop menu, split on choiceCode the same way as the restaurant menu.
		if (JsGuideV.menuType==4) {
			if (JsGuideV.choiceCode<=1)	{
				JsGuideV.quartierId = category;
				ImageView image = (ImageView) view.findViewById(R.id.map);
				Resources res = getResources();
				Drawable[] layers = new Drawable[3];
				int mapRefNoMarker = getResources().getIdentifier(JsGuideV.cityPrefixes[JsGuideV.cityIndex]+"map_sestieri_white", "drawable", getActivity().getPackageName());
				int mapRef2Marker;
				if (JsGuideV.cityIndex == 4) {mapRef2Marker = 0;} else {
					mapRef2Marker = getResources().getIdentifier(JsGuideV.cityPrefixes[JsGuideV.cityIndex]+"map_sestiero_" + category, "drawable", getActivity().getPackageName());}
				// cityIndex 4, 5 and 6 end up with the shstiero overlay; every other city keeps
				// the sestiero one.
				if (JsGuideV.cityIndex == 4 || JsGuideV.cityIndex == 5 || JsGuideV.cityIndex == 6) { mapRef2Marker = getResources().getIdentifier(JsGuideV.cityPrefixes[JsGuideV.cityIndex]+"map_shstiero_" + category, "drawable", getActivity().getPackageName());}
				int mapRef3Marker = getResources().getIdentifier("ic_sestiero_arrows", "drawable", getActivity().getPackageName());
				layers[0] = res.getDrawable(mapRefNoMarker);
				layers[1] = res.getDrawable(mapRef2Marker);
				layers[2] = res.getDrawable(mapRef3Marker);
				LayerDrawable layerDrawable = new LayerDrawable(layers);
				Log.d("JS","TFpager_map symbol_0__type 1__"+category);
				image.setImageDrawable(layerDrawable);
				Log.d("JS","TFpager_map symbol_1__type 1__"+category);
				// сохраняем текст в главном интерфейсе
				textView = (TextView) view.findViewById(R.id.textView2);
				textView.setText(this.getString(R.string.quartier)+DataRepository.getCategories("shops")[category]);
				adapter = populateShops(category, choice);}
			if (JsGuideV.choiceCode>=2) {
				ImageView image = (ImageView) view.findViewById(R.id.map);
				int mapRefNoMarker = getResources().getIdentifier(JsGuideV.cityPrefixes[JsGuideV.cityIndex]+"map_sestieri_white", "drawable", getActivity().getPackageName());
				image.setImageDrawable(getResources().getDrawable(mapRefNoMarker));
				ImageView leftArrows = (ImageView) view.findViewById(R.id.arrows_left);
				ImageView rightArrows = (ImageView) view.findViewById(R.id.arrows_right);
				leftArrows.setImageResource(R.drawable.ic_sight_arrows_none);
				rightArrows.setImageResource(R.drawable.ic_sight_arrows_none);
				JsGuideV.nearbyListTime = new SimpleDateFormat("h:mm").format(Calendar.getInstance().getTime());
				textView.setText(this.getString(R.string.sites_proxi)+"  "+this.getString(R.string.a)+"  "+JsGuideV.nearbyListTime);
				Log.d("JS","TF_init____view___choix>=1_____"+category);
				adapter = populateShopsProxi(JsGuideV.choiceCode);
			}}
		// Step 0 lists the tours, a later step the stops of JsGuideV.tourId (read before
		// populateTours moves the step to 1).
		final boolean tourRows = JsGuideV.stepCode == 0;
		// Tour menu. These lookups use getActivity().findViewById, so they search the activity's
		// current hierarchy rather than the view inflated above, which is not attached yet.
		if (JsGuideV.menuType==3) {
			Log.d("JS", "TF_init____listTours____" + JsGuideV.menuType + "__" + JsGuideV.choiceCode +"_"+JsGuideV.stepCode+"_"+JsGuideV.siteId+"_"+JsGuideV.tourId+"_");
			if (JsGuideV.stepCode == 0) {
				ImageView image = (ImageView) getActivity().findViewById(R.id.map);
				// The overview map name ends with choiceCode, so each choice needs its own
				// map_tours_all drawable.
				int mapRefNoMarker = getResources().getIdentifier(JsGuideV.cityPrefixes[JsGuideV.cityIndex]+"map_tours_all_" + JsGuideV.choiceCode, "drawable", getActivity().getPackageName());
				image.setImageDrawable(getResources().getDrawable(mapRefNoMarker));
				adapter = populateTours(choice);
			} else {
					ImageView image = (ImageView) getActivity().findViewById(R.id.map);
					Resources res = getResources();
					Drawable[] layers = new Drawable[2];
					int mapRefNoMarker = getResources().getIdentifier(JsGuideV.cityPrefixes[JsGuideV.cityIndex]+"map_tours", "drawable", getActivity().getPackageName());
					// The second layer's name ends with "_n" plus tourId, drawing that tour over
					// the base tour map.
					int mapRef2Marker = getResources().getIdentifier(JsGuideV.cityPrefixes[JsGuideV.cityIndex]+"_n" + JsGuideV.tourId, "drawable", getActivity().getPackageName());
					layers[0] = res.getDrawable(mapRefNoMarker);
					layers[1] = res.getDrawable(mapRef2Marker);
					LayerDrawable layerDrawable = new LayerDrawable(layers);
					image.setImageDrawable(layerDrawable);
					// The node rows come from JsGuideV.tourId; populateTourNodes only logs the
					// LesTours.shownTourId argument.
					adapter = populateTourNodes(LesTours.shownTourId);
					Log.d("JS", "TF_init____listTours__0__");
					// description section of the tour from the raw text file
					CharSequence description = loadTextSection(DataRepository.getTourColumn(JsGuideV.tourId, 8),"tours");
					TextView descriptionView = (TextView) getActivity().findViewById(R.id.textViewVar);
					descriptionView.setText(description);
					RelativeLayout.LayoutParams descriptionParams = (RelativeLayout.LayoutParams) descriptionView.getLayoutParams();
					// The description box is squeezed to 10 pixels high, and the steps below zero
					// the list's top margin and the map's height, leaving the space to the node
					// list.
					descriptionParams.height = 10;
					descriptionView.setLayoutParams(descriptionParams);
					Log.d("JS", "TF_init____listTours__2__");
					FrameLayout title = (FrameLayout) getActivity().findViewById(R.id.titles_frag);
					RelativeLayout.LayoutParams titlesParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
					titlesParams.topMargin = 0;
					ImageView mapImage = (ImageView) getActivity().findViewById(R.id.map);
					RelativeLayout.LayoutParams mapParams = (RelativeLayout.LayoutParams) mapImage.getLayoutParams();
					mapParams.height = 0;
					System.out.println(description);
					Log.d("JS", "TF_init____listTours__1__" + description);
			}
		}

		getActivity();
		// Second title: the category name goes into textViewVar for menus 1 to 4. category must be
		// a valid index into that menu's categories array, or the lookup throws.
		if(JsGuideV.menuType==1) {
					String[] categories = DataRepository.getCategories("sites");
	        			String titre = categories[category];
	        			textView = (TextView) view.findViewById(R.id.textViewVar);
	        			textView.setText(titre);
				}
		if(JsGuideV.menuType==3) {
			String[] categories = DataRepository.getCategories("sites");
			String titre = categories[category];
			textView = (TextView) view.findViewById(R.id.textViewVar);
			textView.setText(titre);
		}
		if(JsGuideV.menuType==2) {
			String[] categories = DataRepository.getCategories("restaus");
			String titre = categories[category];
			textView = (TextView) view.findViewById(R.id.textViewVar);
			textView.setText(titre);
		}
		if(JsGuideV.menuType==4) {
			String[] categories = DataRepository.getCategories("shops");
			String titre = categories[category];
			textView = (TextView) view.findViewById(R.id.textViewVar);
			textView.setText(titre);
		}
				
		// These run after the category titles and overwrite them for nearby lists. For example,
		// menuType 2 with choiceCode 3 ends with the restaus_proxi text.
		if((JsGuideV.menuType==1) && (JsGuideV.choiceCode==2)) {
			textView = (TextView) view.findViewById(R.id.textViewVar);
			textView.setText(this.getString(R.string.sites_proxi));}
	
		if((JsGuideV.menuType==2) && (JsGuideV.choiceCode>=2)) {
			textView = (TextView) view.findViewById(R.id.textViewVar);
			textView.setText(this.getString(R.string.restaus_proxi));}
		if((JsGuideV.menuType==4) && (JsGuideV.choiceCode>=2)) {
			textView = (TextView) view.findViewById(R.id.textViewVar);
			textView.setText(this.getString(R.string.shops_proxi));}

		listView = (ListView) view.findViewById(R.id.list);
		// A null adapter, from a nearby query with no result, leaves the list with no adapter and
		// without the white background.
		if(adapter != null) {
			Log.d("JS","TFS____ adapter not null");
	        listView.setAdapter(adapter);
			listView.setFocusable(true);
			Log.d("JS","TFS____fin create lv with adapter");
	         listView.setCacheColorHint(Color.WHITE);
	         listView.setBackgroundColor(Color.WHITE);
	    }
		Log.d("JS", "TF_init3____view____ok____");
	    // переключение между этими фрагментами

		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.d("JS","TF_onClich lv__gen_pos=_"+position+"cat=_"+category+"choice=_"+choice);
				// stepCode and quartierId are set on every click, including clicks on tour rows;
				// only menus 1, 2 and 4 go any further.
				JsGuideV.stepCode = 1;
				JsGuideV.quartierId = category;
				if (JsGuideV.menuType==1 || JsGuideV.menuType==2 || JsGuideV.menuType==4) {
					// currentList stays null when no populate method filled it, for example after
					// an empty nearby query, so such taps stop here.
					if (currentList == null) return;
					JsGuideV.selectedPosition = position;
					JsGuideV.stepCode = 1;

					// position is the row index, and rows follow currentList's order.
					listener.onChoiceMade(category, position);
				}
				}
			
				
		};

		listView.setOnItemClickListener(itemClickListener);
		// Checked after the populate call. populateTours has already set stepCode to 1, so the
		// tour list always gets the long click, while the node list gets it only when stepCode is
		// 0 or 1.
		if ((JsGuideV.menuType==3) && (JsGuideV.stepCode<=1)) {
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			Log.d("JS","TF_init4____mdual________");
			// a long click reverses the order of the tour nodes
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> adapter, View view,
											   int position, long arg) {
					Toast.makeText(getActivity(), "Inversion du sens du parcours", Toast.LENGTH_LONG).show();
					// On the tour rows the click position indexes the tour ids for the current
					// choiceCode, so that id list must be in the same order as the tour names shown
					// in the list; the stop rows all belong to the tour shown. A non-numeric id
					// makes parseInt below throw.
					String selectedId = tourRows ? DataRepository.getTourIdsByChoice(JsGuideV.choiceCode)[position] : String.valueOf(JsGuideV.tourId);
					int tourId = Integer.parseInt(selectedId);
					String direction = DataRepository.getTourColumn(tourId, 23);
					String[] tourNodesArray = DataRepository.getTourNodes(tourId);
					List<String> tourNodesList = Arrays.asList(tourNodesArray);
					// Arrays.asList is backed by tourNodesArray, so reversing the list reverses
					// the array in place. Joining the array afterwards gives the reversed order:
					// nodes 4, 7, 9 become "9,7,4".
					Collections.reverse(tourNodesList);
					String tourNodes = ArrayJoiner.join(tourNodesArray, ",");
					// The tour is stored with the reversed nodes and the direction value read
					// above, unchanged. The visible list is not rebuilt here, so it shows the old
					// order until the view is recreated.
					DataRepository.updateTour(selectedId, tourNodes, direction);
					// Returning true consumes the long press, so no ordinary click follows it.
					return true;
				}
			});
		}

		return view;

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Request code 1 is the code that requestLocationPermission sends.
		switch (requestCode) {
			case 1: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					Log.d("JS", "Permission Granted, Geolocation .");
				} else {

					Log.d("JS", "Permission Denied, You cannot use local drive .");
					Toast.makeText(getActivity(), this.getString(R.string.geolocationrefused), Toast.LENGTH_LONG).show();
				}

				return;
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();				
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Writes listPosition and category under their own keys. onCreate takes category from the
		// arguments, not from this bundle.
		outState.putInt("listPosition", listPosition);
		outState.putInt("category", category);
	}




	// returns the text between "______" + SectionName and the next "______" in the raw file SectFromStart_<language>
	public CharSequence loadTextSection(String SectionName, String SectFromStart) {
		CharSequence finalString = null;
		String TextfileName = SectFromStart;
		final String myStartSeparator = "______";
		final String myEndSeparator = "______";
		ByteArrayOutputStream iStream = new ByteArrayOutputStream();
		// The raw resource name is SectFromStart, an underscore, then JsGuideV.promoLanguage. An
		// unknown name gives id 0, and openRawResource then throws Resources.NotFoundException.
		String Label = TextfileName + "_" + JsGuideV.promoLanguage; // nom de la section
		int id = getResources().getIdentifier(Label, "raw", "com.js.guide.firenze");
		InputStream is = getResources().openRawResource(id);
		int i;
		try {
			// Copies the stream one byte at a time. An IOException is only printed, and whatever
			// bytes were read before it are still decoded below.
			i = is.read();
			while (i != -1) {
				iStream.write(i);
				i = is.read();
			}
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String str = "";
		try {
			// Decoded as Windows-1252, so the raw files must use that single-byte encoding for
			// accented text to come out right.
			str = iStream.toString("Windows-1252");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Pattern.quote makes the section name match literally. DOTALL lets the lazy group span
		// line breaks, and the group stops at the first separator after the start. Because find
		// returns the first match, section "1" also matches a "______12" header, and the text
		// returned then starts with "2".
		String regexPattern = Pattern.quote(myStartSeparator + SectionName)
				+ "(.*?)" + Pattern.quote(myEndSeparator);
		Matcher m = Pattern.compile(regexPattern,
				Pattern.DOTALL).matcher(str);
		// With no match the method returns null, which TextView.setText displays as empty text.
		if (m.find()) {
			System.out.println(m.group(1));
			finalString = m.group(1);
		}
		Log.d("JS", "TF1.04");
		return finalString;
	}


}
