/*
 * Builds the rows of a menu list whose content depends on the static JsGuideV.menuType and, for
 * some menus, on JsGuideV.cityIndex and systemLanguage. updateContent picks one of six builders.
 * Each builder fills a list of maps keyed img, titre and description and binds it through a
 * SimpleAdapter to the affichageitem row layout. onAttach requires the host activity to implement
 * OnCategoryChosenListener, and onActivityCreated builds the list once the view exists. A click
 * passes the row position to the host, converts it into JsGuideV.choiceCode and stores that under
 * the "choix" preference. As an action bar tab listener, the fragment also makes a
 * TourTitleFragment refill its titles.
 */
package com.js.guide.firenze;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

// Menu list fragment: reports the clicked position through OnCategoryChosenListener.onCategoryChosen(index)

public class TF2 extends ListFragment implements ActionBar.TabListener {


    /**
     * Set in onAttach to the host activity. onAttach throws in any other case, so this is non-null
     * once the fragment is attached.
     */
    OnCategoryChosenListener listener;
    /**
     * Suffix appended to the all-sites subtitle. It starts empty, and showSites only ever assigns
     * the translation note to it and never clears it, so once set it stays for the life of this
     * fragment instance.
     */
    private String clipboardText = "";
    private Resources resources;

    public interface OnCategoryChosenListener {
        public void onCategoryChosen(int index);
    }//onCategoryChosen


    /**
     * category and listPosition are written to the saved state and read back in onActivityCreated.
     * listPosition is also updated on each click.
     */
    private int category = 0;
    private int listPosition = 0;
    private boolean dualMode = false;
    /**
     * Holds the drawable id most recently looked up by name in showSites.
     */
    private int resId = 1;



    /**
     * Only logs each global layout pass. onDestroyView removes it from the list's view tree
     * observer.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Log.d("JS", "TF2__onGlobalLayout__________");
        }
    };



    /**
     * Builds the extras menu, and its row positions shift with the city. cityIndex 0 gives nine
     * rows: meteo, metro_toilets, metro, bus, favorite_places, events, satreset, practicals,
     * cultural. cityIndex 1 swaps in the two vaporetto rows and drops bus, giving eight. cityIndex
     * 6 uses toilets and tram, keeps bus and drops cultural, giving eight. cityIndex 2 adds velo
     * after bus, giving ten. Because a click reports only the position, position 3 is bus in city
     * 0 but favorite_places in city 1.
     */
    public void showExtras() {

        ArrayList<HashMap<String, String>> mylist = new ArrayList<>();

        HashMap<String, String> map;

        map = new HashMap<>();
        map.put("titre", getString(R.string.title_meteo));
        map.put("description", getString(R.string.subtitle_meteo));
        // The image is stored as the drawable id in text form. SimpleAdapter parses such a string
        // back into a resource id when it binds it to the ImageView.
        map.put("img", String.valueOf(R.drawable.ic_meteo_ico));
        mylist.add(map);


        // The two metro rows appear for every city except 1 and 6, which get their own transport
        // rows below.
        if (JsGuideV.cityIndex != 1  &&JsGuideV.cityIndex != 6) {
            // Map HashMap --------------------------
            map = new HashMap<>();
            map.put("titre", getString(R.string.title_metro_toilets));
            map.put("description", getString(R.string.subtitle_metro));
            map.put("img", String.valueOf(R.drawable.metro70_ico));
            mylist.add(map);

            // Map HashMap --------------------------
            map = new HashMap<>();
            map.put("titre", getString(R.string.title_metro));
            map.put("description", getString(R.string.subtitle_metro_plan));
            map.put("img", String.valueOf(R.drawable.metro_plan70_ico));
            mylist.add(map);
        }

        if (JsGuideV.cityIndex == 1) {
            // Map HashMap --------------------------
            map = new HashMap<>();
            map.put("titre", getString(R.string.title_vaporetto_toilets));
            map.put("description", getString(R.string.subtitle_vaporetto));
            map.put("img", String.valueOf(R.drawable.vaporetto70_ico));
            mylist.add(map);

            // Map HashMap --------------------------
            map = new HashMap<>();
            map.put("titre", getString(R.string.title_vaporetto));
            map.put("description", getString(R.string.subtitle_vaporetto_plan));
            map.put("img", String.valueOf(R.drawable.metro_plan70_ico));
            mylist.add(map);
        }

        if (JsGuideV.cityIndex == 6) {
            // Map HashMap --------------------------
            map = new HashMap<>();
            map.put("titre", getString(R.string.title_toilets));
            // Inside this block cityIndex is 6, so the first branch holds and the toilets_plus
            // subtitle is the one used.
            if (JsGuideV.cityIndex == 1 || JsGuideV.cityIndex == 6) {
                map.put("description", getString(R.string.subtitle_toilets_plus));
            } else {
                map.put("description", getString(R.string.subtitle_toilets));
            }
            map.put("img", String.valueOf(R.drawable.toilets_large_ico));
            mylist.add(map);

            // Map HashMap --------------------------
            map = new HashMap<>();
            map.put("titre", getString(R.string.title_tram));
            map.put("description", getString(R.string.subtitle_tram_plan));
            map.put("img", String.valueOf(R.drawable.tram_70_ico));
            mylist.add(map);
        }


        // The bus row appears for every city except 1.
        if (JsGuideV.cityIndex != 1) {
            // Map HashMap --------------------------
            map = new HashMap<>();
            map.put("titre", getString(R.string.title_bus));
            map.put("description", getString(R.string.subtitle_bus_plan));
            map.put("img", String.valueOf(R.drawable.bus_plan70_ico));
            mylist.add(map);
        }

        // Only city 2 gets the velo row, placed right after bus.
        if (JsGuideV.cityIndex == 2) {
            map = new HashMap<>();
            map.put("titre", getString(R.string.title_velo));
            map.put("description", getString(R.string.subtitle_velo));
            map.put("img", String.valueOf(R.drawable.ic_velo_70_ico));
            mylist.add(map);
        }

        map = new HashMap<>();
        map.put("titre", getString(R.string.title_favorite_places));
        map.put("description", getString(R.string.subtitle_favorite_places));
        map.put("img", String.valueOf(R.drawable.favoriteplace_ico));
        mylist.add(map);

        map = new HashMap<>();
        map.put("titre", getString(R.string.title_events));
        map.put("description", getString(R.string.subtitle_events));
        map.put("img", String.valueOf(R.drawable.events_ico));
        mylist.add(map);

        // Map HashMap --------------------------
        map = new HashMap<>();
        map.put("titre", getString(R.string.title_satreset));
        map.put("description", getString(R.string.subtitle_satreset));
        map.put("img", String.valueOf(R.drawable.ic_sat_70_ico));
        mylist.add(map);

        map = new HashMap<>();
        map.put("titre", getString(R.string.title_practicals));
        map.put("description", getString(R.string.subtitle_practicals));
        map.put("img", String.valueOf(R.drawable.practicals_ico));
        mylist.add(map);


        // The cultural row appears for every city except 6.
        if (JsGuideV.cityIndex != 6) {
            map = new HashMap<>();
            map.put("titre", getString(R.string.title_cultural));
            map.put("description", getString(R.string.subtitle_cultural));
            map.put("img", String.valueOf(R.drawable.diplome_ico));
            mylist.add(map);

        }


        // The from and to arrays pair by index: img goes to R.id.img, titre to R.id.titre and
        // description to R.id.description. A key absent from a row's map is bound as empty text.
        SimpleAdapter adapter = new SimpleAdapter(this.getActivity(), mylist, R.layout.affichageitem,
                new String[]{"img", "titre", "description"}, new int[]{R.id.img, R.id.titre,
                R.id.description});

        this.setListAdapter(adapter); // fill the list

        Log.d("JS", "TF2___ExtrasChoix___________");


    }// end function


    /**
     * Restaurants menu with six fixed rows: sites, proxi, favorite and cancel-favorite, then a
     * separator row carrying only an image, and a selection row with titre and description but no
     * img key.
     */
    public void showRestaurants() {

        ArrayList<HashMap<String, String>> mylist = new ArrayList<>();

        HashMap<String, String> map;
        // Map HashMap --------------------------
        map = new HashMap<>();
        map.put("titre", getString(R.string.title_restaus_sites));
        map.put("description", getString(R.string.subtitle_restaus_sites));
        map.put("img", String.valueOf(R.drawable.restau_ico));
        mylist.add(map);

        map = new HashMap<>();
        map.put("titre", getString(R.string.title_restaus_proxi));
        map.put("description", getString(R.string.subtitle_restaus_proxi));
        map.put("img", String.valueOf(R.drawable.ic_restaus_cible_ico));
        mylist.add(map);

        map = new HashMap<>();
        map.put("titre", getString(R.string.title_restaus_favorite));
        map.put("description", getString(R.string.subtitle_restaus_favorite));
        map.put("img", String.valueOf(R.drawable.choix_ico_40));
        mylist.add(map);

        map = new HashMap<>();
        map.put("titre", getString(R.string.title_cancel_favorite_restaus));
        map.put("description", getString(R.string.subtitle_cancel_favorite_restaus));
        map.put("img", String.valueOf(R.drawable.supprimer_ico));
        mylist.add(map);

        map = new HashMap<>();
        map.put("img", String.valueOf(R.drawable.ic_separateur_ico));
        mylist.add(map);

        map = new HashMap<>();
        map.put("titre", getString(R.string.title_selection_restaus));
        map.put("description", getString(R.string.subtitle_selection_restaus));
        mylist.add(map);


        SimpleAdapter adapter = new SimpleAdapter(this.getActivity(), mylist, R.layout.affichageitem,
                new String[]{"img", "titre", "description"}, new int[]{R.id.img, R.id.titre,
                R.id.description});

        this.setListAdapter(adapter); // fill the list

        Log.d("JS", "TF2___LesRestausChoix___________");


    }

    /**
     * Settings menu with four fixed rows. The credits row has no description key and the misc row
     * has an empty description.
     */
    public void showSettings() {

        ArrayList<HashMap<String, String>> mylist = new ArrayList<>();

        HashMap<String, String> map;
        // Map HashMap --------------------------
        map = new HashMap<>();
        map.put("titre", getString(R.string.title_settings));
        map.put("description", getString(R.string.subtitle_settings));
        map.put("img", String.valueOf(R.drawable.ic_settings2_ico));
        mylist.add(map);



        map = new HashMap<>();
        map.put("titre",getString(R.string.title_modop));
        map.put("description", getString(R.string.subtitle_modop));
        map.put("img",String.valueOf(R.drawable.ic_modop_ico));
        mylist.add(map);

        map = new HashMap<>();
        map.put("titre",getString(R.string.credits));
        map.put("img",String.valueOf(R.drawable.ic_credits_ico));
        mylist.add(map);

        map = new HashMap<>();
        map.put("titre",getString(R.string.title_misc));
        map.put("description", "");
        map.put("img",String.valueOf(R.drawable.ic_misc_ico));
        mylist.add(map);

        SimpleAdapter adapter = new SimpleAdapter(this.getActivity(), mylist, R.layout.affichageitem,
                new String[]{"img", "titre", "description"}, new int[]{R.id.img, R.id.titre,
                R.id.description});

        this.setListAdapter(adapter); // fill the list

        Log.d("JS", "TF2___LesShopsChoix___________");


    }

    /**
     * Same six-row layout as showRestaurants, using the shop strings and icons, including the
     * image-only separator and the selection row without an img key.
     */
    public void showShops() {

        ArrayList<HashMap<String, String>> mylist = new ArrayList<>();

        HashMap<String, String> map;
        // Map HashMap --------------------------
        map = new HashMap<>();
        map.put("titre", getString(R.string.title_shops_sites));
        map.put("description", getString(R.string.subtitle_shops_sites));
        map.put("img", String.valueOf(R.drawable.shopping_ico));
        mylist.add(map);

        map = new HashMap<>();
        map.put("titre", getString(R.string.title_shops_proxi));
        map.put("description", getString(R.string.subtitle_shops_proxi));
        map.put("img", String.valueOf(R.drawable.ic_shops_cible_ico));
        mylist.add(map);

        map = new HashMap<>();
        map.put("titre", getString(R.string.title_shops_favorite));
        map.put("description", getString(R.string.subtitle_shops_favorite));
        map.put("img", String.valueOf(R.drawable.choix_ico_40));
        mylist.add(map);

        map = new HashMap<>();
        map.put("titre", getString(R.string.title_cancel_favorite_shops));
        map.put("description", getString(R.string.subtitle_cancel_favorite_shops));
        map.put("img", String.valueOf(R.drawable.supprimer_ico));
        mylist.add(map);

        map = new HashMap<>();
        map.put("img", String.valueOf(R.drawable.ic_separateur_ico));
        mylist.add(map);

        map = new HashMap<>();
        map.put("titre", getString(R.string.title_selection_shops));
        map.put("description", getString(R.string.subtitle_selection_shops));
        mylist.add(map);


        SimpleAdapter adapter = new SimpleAdapter(this.getActivity(), mylist, R.layout.affichageitem,
                new String[]{"img", "titre", "description"}, new int[]{R.id.img, R.id.titre,
                R.id.description});

        this.setListAdapter(adapter); // fill the list

        Log.d("JS", "TF2___LesShopsChoix___________");


    }

    /**
     * Sites menu with eight rows. Three icons are found by name at run time, and two of those
     * names are prefixed with the current city's entry in JsGuideV.cityPrefixes.
     */
    public void showSites() {

        ArrayList<HashMap<String, String>> mylist = new ArrayList<>();

        HashMap<String, String> map;

        // The translation note is appended for any system language other than en, it and fr, and
        // for it when cityIndex is 4. For example, de always gets it, while it with cityIndex 2
        // does not.
        if (!(JsGuideV.systemLanguage.equals("en"))&& !(JsGuideV.systemLanguage.equals("it")) && !(JsGuideV.systemLanguage.equals("fr"))) {
            clipboardText = getString(R.string.clipboard_trans);
            }

        if ((JsGuideV.systemLanguage.equals("it")) &&  (JsGuideV.cityIndex == 4)) {
            clipboardText = getString(R.string.clipboard_trans);
            }

        // Map HashMap --------------------------
        map = new HashMap<>();
        map.put("titre", getString(R.string.title_sites_allstars));
        map.put("description", getString(R.string.subtitle_sites_allstars) + clipboardText);
        resources = getResources();
        // getIdentifier searches the drawables of package com.js.guide.firenze and returns 0 when
        // no drawable has the built name. Each city prefix therefore needs a matching
        // monuments_tous_ico drawable.
        resId = resources.getIdentifier(JsGuideV.cityPrefixes[JsGuideV.cityIndex] + "monuments_tous_ico", "drawable", "com.js.guide.firenze");
        map.put("img", String.valueOf(resId));
        mylist.add(map);

        // Map HashMap --------------------------
        map = new HashMap<>();
        map.put("titre", getString(R.string.title_sites_proxi));
        map.put("description", getString(R.string.subtitle_sites_proxi));
        resources = getResources();
        resId = resources.getIdentifier("ic_monuments_cible_ico", "drawable", "com.js.guide.firenze");
        map.put("img", String.valueOf(resId));
        mylist.add(map);

        // Map HashMap --------------------------
        map = new HashMap<>();
        map.put("titre", getString(R.string.title_sites_3stars));
        map.put("description", getString(R.string.subtitle_sites_3stars));
        resources = getResources();
        resId = resources.getIdentifier(JsGuideV.cityPrefixes[JsGuideV.cityIndex] + "monuments_3etoiles_ico", "drawable", "com.js.guide.firenze");
        map.put("img", String.valueOf(resId));
        mylist.add(map);

        // Map HashMap --------------------------
        map = new HashMap<>();
        map.put("titre", getString(R.string.title_search_sites));
        map.put("description", getString(R.string.subtitle_search_sites));
        map.put("img", String.valueOf(R.drawable.ic_search_70_ico));
        mylist.add(map);

        // Map HashMap --------------------------
        map = new HashMap<>();
        map.put("titre", getString(R.string.title_favorite_sites));
        map.put("description", getString(R.string.subtitle_favorite_sites));
        map.put("img", String.valueOf(R.drawable.choix_ico_40));
        mylist.add(map);

        // Map HashMap --------------------------
        map = new HashMap<>();
        map.put("titre", getString(R.string.title_cancel_favorite_sites));
        map.put("description", getString(R.string.subtitle_cancel_favorite_sites));
        map.put("img", String.valueOf(R.drawable.supprimer_ico));
        mylist.add(map);

        // Map HashMap --------------------------
        map = new HashMap<>();
        // Separator row: an empty title and description with the separator image.
        map.put("titre","");
        map.put("description","");
        resources = getResources();
        resId = resources.getIdentifier("ic_selfy_ico", "drawable", "com.js.guide.firenze");
        map.put("img", String.valueOf(R.drawable.ic_separateur_ico));
        mylist.add(map);

        // Map HashMap --------------------------
        map = new HashMap<>();
        map.put("titre",getString(R.string.title_fonction_photo));
        map.put("description", getString(R.string.subtitle_fonction_photo));
        resources = getResources();
        resId = resources.getIdentifier("ic_selfy_ico", "drawable", "com.js.guide.firenze");
        map.put("img",String.valueOf(resId));
        mylist.add(map);

        SimpleAdapter adapter = new SimpleAdapter(this.getActivity(), mylist, R.layout.affichageitem,
                new String[]{"img", "titre", "description"}, new int[]{R.id.img, R.id.titre,
                R.id.description});

        this.setListAdapter(adapter); // fill the list



    }




    /**
     * Tours menu with seven fixed rows. Only the first uses per-city data.
     */
    public void showTours() {

        ArrayList<HashMap<String, String>> mylist = new ArrayList<>();

        HashMap<String, String> map;
        // Map HashMap --------------------------
        map = new HashMap<>();
        map.put("titre", getString(R.string.title_tours_all));
        // Column 2 of the current city's cityCounts row is put in front of the subtitle.
        map.put("description", JsGuideV.cityCounts[JsGuideV.cityIndex][2] + " " + getString(R.string.subtitle_tours_all));

        map.put("img", String.valueOf(R.drawable.tours_all_ico));
        mylist.add(map);

        // Map HashMap --------------------------
        map = new HashMap<>();
        map.put("titre", getString(R.string.title_tours_1day));
        map.put("description", getString(R.string.subtitle_tours_1day));
        map.put("img", String.valueOf(R.drawable.tours_1day_ico));
        mylist.add(map);


        // Map HashMap --------------------------
        map = new HashMap<>();
        map.put("titre", getString(R.string.title_tours_3days));
        map.put("description", getString(R.string.subtitle_tours_3days));
        map.put("img", String.valueOf(R.drawable.tours_3days_ico));
        mylist.add(map);


        // Map HashMap --------------------------
        map = new HashMap<>();
        map.put("titre", getString(R.string.title_tours_1week));
        map.put("description", getString(R.string.subtitle_tours_1week));
        map.put("img", String.valueOf(R.drawable.tours_1week_ico));
        mylist.add(map);


        // Map HashMap --------------------------
        map = new HashMap<>();
        map.put("titre", getString(R.string.title_favorite_tours));
        map.put("description", getString(R.string.subtitle_favorite_tours));
        map.put("img", String.valueOf(R.drawable.choix_ico_40));
        mylist.add(map);

        // Map HashMap --------------------------
        map = new HashMap<>();
        map.put("titre", getString(R.string.title_cancel_favorite_tours));
        map.put("description", getString(R.string.subtitle_cancel_favorite_tours));
        map.put("img", String.valueOf(R.drawable.supprimer_ico));
        mylist.add(map);

            // Map HashMap --------------------------
        map = new HashMap<>();
        // Closing row: a line of underscores as title, the tours comment as description, and the
        // null_img drawable.
        map.put("titre", "__________________________");
        map.put("description", getString(R.string.tours_comment));
        map.put("img", String.valueOf(R.drawable.null_img));
        mylist.add(map);

        Log.d("JS", "TF2___LesToursChoix___________");

        SimpleAdapter adapter = new SimpleAdapter(this.getActivity(), mylist, R.layout.affichageitem,
                new String[]{"img", "titre", "description"}, new int[]{R.id.img, R.id.titre,
                R.id.description});

        this.setListAdapter(adapter); // fill the list

    }



    /**
     * Rebuilds the list for the current JsGuideV.menuType: 1 sites, 2 restaurants, 3 tours, 4
     * shops, 5 extras, 6 settings. Any other value, including 7 (which only logs), leaves the
     * adapter unchanged, so the previous list, or none, stays in place.
     */
    void updateContent() {

        Log.d("JS", "TF2___updateTF2______" + dualMode);

        switch (JsGuideV.menuType) {
            case 1: {
                showSites();
                break;
            }//case 1

            case 2: {
                showRestaurants();
                break;
            }//case 2

            case 3: {
                showTours();
                break;
            }//case 3

            case 4: {
                showShops();
                break;
            }//case 4

            case 5: {
                showExtras();
                break;
            }//case 5
            case 6: {
                showSettings();
                break;
            }//case 6

            case 7: {
                Log.d("JS", "TF2_ switch_JsGuideV.type not correct: " + JsGuideV.menuType);
                break;
            }//case 7

            default: {
                break;
            }
        }//switch

        Log.d("JS", "TF2_ before view " + JsGuideV.tceCode);

        // getListView needs the fragment's view to exist, which is why updateContent runs from
        // onActivityCreated.
        ListView lst = this.getListView();

        // Overwrites JsGuideV.lastSelectedName with this fixed text on every rebuild.
        JsGuideV.lastSelectedName="Phone screen - Portrait display needed";

        lst.setFocusable(false);
        // The cache colour hint matches the white background the list is painted with.
        lst.setCacheColorHint(Color.WHITE);
        lst.setBackgroundColor(Color.WHITE);

    } //updateContent


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("JS", "TF2_____init_" + JsGuideV.menuType + "__" + JsGuideV.choiceCode + "_" +
                JsGuideV.stepCode + "_" + JsGuideV.siteId + "_" + JsGuideV.tourId + "_");


        // Flags in shared JsGuideV state that this fragment has been set up.
        JsGuideV.tf2Active = 1;

        dualMode = false;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Only a recreated fragment has saved state. Its category and listPosition come from the
        // keys written in onSaveInstanceState.
        if (savedInstanceState != null) {

            category = savedInstanceState.getInt("category");
            listPosition = savedInstanceState.getInt("listPosition");

        }
        Log.d("JS", "TF2___end_____dual?_______" + dualMode);

        updateContent();
    }//activityCreated

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time, so listener is never null when a row is clicked.
        if (activity instanceof OnCategoryChosenListener) {
            listener = (OnCategoryChosenListener) activity;
        } else {
            throw new ClassCastException(activity.toString() + " must implement OnItemSelectedListener");
        }
    }//onAttach

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getListView().getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
    }//onDestroyView

    /**
     * Passes the row position to the host, keeps it for saved state, maps it to
     * JsGuideV.choiceCode through lookupChoice and commits that value under choix.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Log.d("JS", "TF2____on click_" + position);

        // The host is told before choiceCode changes, so anything onCategoryChosen reads from
        // JsGuideV.choiceCode synchronously is still the previous choice.
        listener.onCategoryChosen(position);
        listPosition = position;
        JsGuideV.choiceCode = JsGuideV.lookupChoice(listPosition);


        final SharedPreferences.Editor editorPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        editorPrefs.putInt("choix", JsGuideV.choiceCode);
        // commit writes synchronously, so the stored choix matches choiceCode by the time this
        // method returns.
        editorPrefs.commit();



    } //onListItemClick


    /**
     * These keys must match the ones read back in onActivityCreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("listPosition", listPosition);
        outState.putInt("category", category);
    }//onSaveInstanceState

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    /**
     * Looks up the TourTitleFragment in R.id.tf2_frag, resets it to position 0 when dualMode is
     * true, and then has it refill its titles. The cast throws ClassCastException if another
     * fragment type sits in that container.
     */
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

        Log.d("JS", "TFT1_onTabSelected___" + JsGuideV.menuType + "__" + JsGuideV.choiceCode + "_" +
                JsGuideV.stepCode + "_" + JsGuideV.siteId + "_" + JsGuideV.tourId + "_");

        TourTitleFragment myFrag = (TourTitleFragment) getFragmentManager()
                .findFragmentById(R.id.tf2_frag);

        if (dualMode) {
            myFrag.selectPosition(0);
        }

        myFrag.populateTitles();


    }//onTabSelected

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {


    }




}//fragment
