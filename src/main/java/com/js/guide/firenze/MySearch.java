/*
 * Search results list: onCreate takes a query from an ACTION_SEARCH intent, from extras sent with
 * "from" set to "MySearchLaunch", or from the "input" extra when menuType is 1 and choiceCode is
 * 18. Each path calls populateTitles, so a single start can search more than once. populateTitles
 * asks DataRepository for site names containing the query, builds rows of icon, name and
 * preference for a SimpleAdapter, and a click opens ContentActivity for that site. onCreate then
 * resets choiceCode and stepCode to 1, and menuType to 1 unless the 18 path ran.
 */
package com.js.guide.firenze;

import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MySearch extends ListActivity {
  /**
   * Site names from the latest lookup, assigned only when menuType is not 7. Row clicks read the
   * names back from the adapter rows instead.
   */
  String[] results;
  private FirebaseAnalytics analytics;
  /**
   * Single slot passed to ContentActivity and also shared as JsGuideV.pagerItems.
   */
  String[] selectedItems = new String[1];
  private String eventName="Sch";
  private String eventDetail="msg";

  /**
   * Logs the query and language to analytics before searching. For menuType 7 no lookup runs,
   * matchCount stays 0 and the unsuccessful toast shows.
   */
  public void populateTitles(String query) {
	    String nop;
	    Resources resources = getResources();
	    int matchCount=0;
		Log.d("JS", "MySearch____populateTitlesSearch__"+JsGuideV.menuType);
		//Firebase analytics
        this.eventName="SCH_0";
        this.eventDetail=" q= "+query+"_lang= "+JsGuideV.systemLanguage;
        Log.d("JS","f"+this.eventName+" f_type "+this.eventDetail);
        // The analytics event is sent before the lookup, so queries that find nothing are logged
        // as well.
        JsGuideV.logSelectContent(null,this.eventName,this.eventDetail,analytics);
		//////////////////////// la recherche //////////////////////////

	  		if(JsGuideV.menuType!=7){
				Log.d("JS", "MySearch____populateTitlesSearch_1_"+query);
                results = DataRepository.getSiteNfrsByPart(query);
                matchCount = results.length;
            }
	  	////////////////////////////////////Démarrer activity /////////////////////////////////

			List<HashMap<String, String>> content = new ArrayList<HashMap<String, String>>();
			// 0 matches shows the unsuccessful toast, 40 or more shows the not-accurate toast, and
			// the list is built only for 1 to 39. For example, 40 matches gives a toast and no
			// list.
			if (matchCount == 0) {
				 Toast toast = Toast.makeText(this, getString(R.string.search_unsuccessful), Toast.LENGTH_LONG);
				 toast.show();
		       }

		    else {
		    	     if (matchCount >=40) {
                         Toast toast = Toast.makeText(this, getString(R.string.search_notaccurate), Toast.LENGTH_LONG);
                         toast.show();
                     }
				else {
		    	     /**************************************************************/

	        				for (int i = 0; i < matchCount; i++) {
	        					HashMap<String, String> hm = new HashMap<String, String>();

	                	String title = results[i];
	                	hm.put("nom", title);

	                		if (JsGuideV.menuType != 7) {
                                Log.d("JS", "MySearch____populateTitlesSearch_3_" + JsGuideV.menuType);
                                nop = DataRepository.getSiteNopByNfrSafe(title);
                                // The icon name is the city prefix from cityPrefixes[cityIndex],
                                // then the site's nop, then "_ico". getIdentifier returns 0 when
                                // no drawable matches, and that id is stored as a string because
                                // SimpleAdapter binds the "ico" text as an image resource id.
                                String ico=JsGuideV.cityPrefixes[JsGuideV.cityIndex]+nop+"_ico";
                                String key = String.valueOf(resources.getIdentifier(ico, "drawable", "com.js.guide.firenze"));hm.put("ico", key);
                                //Change Key préférence sites
                                int prefTceSearch = DataRepository.getSitePrefByNop(nop);
                                String keyPref = " ";
                                // The preference column always gets a single space.
                                hm.put("preference",keyPref);
		        					Log.d("JS", "MySearch__type inf. 7__fin create map");
	                	}
	                		if(JsGuideV.menuType==7) {
                                Log.d("JS", "MySearch____populateTitlesSearch_4_" );

                                String key = String.valueOf(resources.getIdentifier("map50_ico", "drawable", "com.js.guide.firenze"));
                                hm.put("ico", key);
                                String keyPref = " ";
                                hm.put("preference",keyPref);
								Log.d("JS", "MySearch__type 7__fin create map");
	        					}

				                  content.add(hm);
				      		  }
	        				Log.d("JS", "MySearch____create listitem ok");
	        				getActionBar().hide();
	        					// Binds the keys "ico", "nom" and "preference", in that order, to
	        					// the views R.id.ico, R.id.nom and R.id.preference.
	        					ListAdapter adapter = new SimpleAdapter(this, content,
	        				                R.layout.affiche_item_search, new String[] {"ico",
	        				                 "nom", "preference"  }, new int[] { R.id.ico, R.id.nom, R.id.preference  });

					          setListAdapter(adapter);
					          final ListView listView = getListView();
					          Log.d("JS", "MySearch____onClick_0 ");

					          listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					          @Override
					          public void onItemClick(AdapterView<?> parent, View container, int position, long id) {
					          // Each row is the HashMap built above, so "nom" holds the site name
					          // shown.
					          HashMap<String, String> map = (HashMap<String, String>) listView.getItemAtPosition(position);
					          Log.d("JS", "MySearch____onClick_1 ");
					          String nfr = map.get("nom");

						          if (JsGuideV.menuType != 7) {
                                      Log.d("JS", "MySearch____populateTitlesSearch_5_" + nfr);
                                      String nop = DataRepository.getSiteNopByNfrSafe(nfr);
                                      Log.d("JS", "MySearch____onClick_2 " + nop);
                                      JsGuideV.currentNop=nop;
                                      Log.d("JS", "MySearch_nop" + nop);
                                      // getSiteCatPosByNfr returns the category at index 0 and the
                                      // position at index 1. The same array is used for the
                                      // quartier and for the category and position extras.
                                      JsGuideV.quartierId = DataRepository.getSiteCatPosByNfr(nfr)[0];
                                      // The same one-element array is shared with
                                      // JsGuideV.pagerItems, so each click replaces what it
                                      // holds.
                                      selectedItems[0] = nfr;JsGuideV.pagerItems=selectedItems;
                                      Intent mainIntent = new Intent(listView.getContext(), ContentActivity.class);
                                      mainIntent.putExtra("proxi_nfrItems", selectedItems);
                                      mainIntent.putExtra("category", DataRepository.getSiteCatPosByNfr(nfr)[0]);
                                      mainIntent.putExtra("position", DataRepository.getSiteCatPosByNfr(nfr)[1]);
                                      mainIntent.putExtra("nop", nop);
                                      // The cast sends the "theme" extra as a null String.
                                      mainIntent.putExtra("theme", (String)null);
                                      JsGuideV.currentNop=nop;
                                      startActivity(mainIntent);
	                     	    }
								Log.d("JS", "Search__end_JsGuideV=_" + JsGuideV.tceCode);
								}

					     	  });

		    }
		}
  }
  /*////////////////////////////////////////////////// ONCREATE /////////////////////////////////////////
   *
   */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String query = null;
        //APPEL à Firebase app measurement
        this.analytics = FirebaseAnalytics.getInstance(this);
        // These flags are set before any search runs.
        JsGuideV.showAllNearby=0;
        JsGuideV.searchLaunched=1;
        Log.d("JS", "MySearch__0__getEntry_create_" + JsGuideV.menuType);
        Intent intent = getIntent();
        Bundle extra = getIntent().getExtras();
        Log.d("JS", "MySearch_1_onItemSelected__type=_" + JsGuideV.menuType + "___choix_= "+JsGuideV.choiceCode+"___intent_= " + intent.getAction());
        // Vérifie la présence d'une recherche
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);
            // A null query is replaced with the fixed text "aaaa", so populateTitles always
            // receives a string.
            if ( query ==null){query = "aaaa";}
            Log.d("JS", "SA2_IS__onItemSelected___" + query);
            populateTitles(query);

        }
        // If there are no extras, or no "from" entry, the exception is caught and printed and
        // onCreate continues.
        try{
            if((extra.getString("from")).equals("MySearchLaunch")){
                query=(extra.getString("input"));
                Log.d("JS", "MySearch_1__query___" + query);
                populateTitles(query);
                }

            }
            catch(Exception e){
                e.printStackTrace();
            }
        // Only this path leaves menuType unchanged. In every other case it is reset to 1, and
        // choiceCode and stepCode go back to 1 whichever path ran.
        if(JsGuideV.menuType==1 && JsGuideV.choiceCode==18) {

            query = (extra.getString("input"));
                Log.d("JS", "MySearch_1__query___" + query);
                populateTitles(query);

        }
        else{JsGuideV.menuType=1;}
        JsGuideV.choiceCode=1;
        JsGuideV.stepCode=1;
    }

}
