/*
 * Saves and restores the guide's navigation state, held in static fields of JsGuideV, through the
 * default shared preferences. loadSettings reads nine keys, each with a default for a first run.
 * It then fills the current city's currency, coordinates and search radii from JsGuideV's per-city
 * arrays at cityIndex, so cityIndex must already be set. saveSettings writes the same nine keys
 * back. startDelay and the per-city values are not stored, since loading derives them again.
 */
package com.js.guide.firenze;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class AppSettings  extends Activity {
    /**
     * Set once in the constructor from the passed Context, which is the only source of preferences
     * both methods use.
     */
    private SharedPreferences prefs = null;

    /**
     * State goes in the default preferences file, where JsGuideV.savePrefs writes it too.
     */
    public AppSettings(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    // Restores the navigation state from the preferences and the per-city values
    void loadSettings() {
    	// Logs the values before and after loading under tag JS, so a changed field shows up as a
    	// difference between the two lines.
    	Log.d("JS", "get tce_____avant_"+JsGuideV.menuType+"__"+JsGuideV.choiceCode+"_"+JsGuideV.stepCode+"_"+JsGuideV.siteId+"_"+JsGuideV.tourId+"_"+JsGuideV.quartierId+"_"+JsGuideV.startDelay);
    	// Keys must match those written in saveSettings; on a first run the defaults apply, e.g.
    	// menuType 1, stepCode 0, promoLanguage "en".
    	JsGuideV.menuType = prefs.getInt("type",  1);
    	JsGuideV.choiceCode = prefs.getInt("choix", 1);
       	JsGuideV.stepCode = prefs.getInt("etape", 0);
       	JsGuideV.siteId = prefs.getInt("idsite", 1);
    	JsGuideV.quartierId = prefs.getInt("idquartier", 1);
       	JsGuideV.tourId = prefs.getInt("idtour", 1);
       	JsGuideV.currentNop = prefs.getString("currentnop", "aaaaa");
       	JsGuideV.promoLanguage = prefs.getString("lang", "en");   
       	JsGuideV.currentNopTour = prefs.getString("currentnoptour", "bbbbbb");    
    	
       	// Reset to 5 on every load and not written by saveSettings, so no earlier value survives a
       	// restart.
       	JsGuideV.startDelay=5;
       	
       	// cityIndex must be a valid index into every per-city array read below, or this throws
       	// ArrayIndexOutOfBoundsException.
       	JsGuideV.currencySymbol = JsGuideV.currencySymbols[JsGuideV.cityIndex]; 
       	JsGuideV.currentLatitude = JsGuideV.cityLatitudes[JsGuideV.cityIndex];
        JsGuideV.currentLongitude = JsGuideV.cityLongitudes[JsGuideV.cityIndex];
        JsGuideV.targetLatitude = JsGuideV.cityTargetLatitudes[JsGuideV.cityIndex];
        JsGuideV.targetLongitude = JsGuideV.cityTargetLongitudes[JsGuideV.cityIndex];
        JsGuideV.homeLatitude = JsGuideV.cityHomeLatitudes[JsGuideV.cityIndex];
        JsGuideV.homeLongitude = JsGuideV.cityHomeLongitudes[JsGuideV.cityIndex];
       	
       	JsGuideV.restaurantRadius = JsGuideV.cityRestaurantRadius[JsGuideV.cityIndex];
       	JsGuideV.shopRadius = JsGuideV.cityShopRadius[JsGuideV.cityIndex];
       	JsGuideV.toiletRadius = JsGuideV.cityToiletRadius[JsGuideV.cityIndex];
       	JsGuideV.siteRadius = JsGuideV.citySiteRadius[JsGuideV.cityIndex];
       	JsGuideV.metroRadius = JsGuideV.cityMetroRadius[JsGuideV.cityIndex];
       	
    	Log.d("JS", "get tce_____apres_"+JsGuideV.menuType+"__"+JsGuideV.choiceCode+"_"+JsGuideV.stepCode+"_"+JsGuideV.siteId+"_"+JsGuideV.tourId+"_"+JsGuideV.quartierId+"_"+JsGuideV.startDelay);
    }

    public void saveSettings() {
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt( "type", JsGuideV.menuType );
        editor.putInt( "choix", JsGuideV.choiceCode );
        editor.putInt( "etape", JsGuideV.stepCode );
        editor.putInt( "idsite", JsGuideV.siteId );
    	editor.putInt("idquartier", JsGuideV.quartierId);
        editor.putInt( "idtour", JsGuideV.tourId );
        editor.putString( "currentnop", JsGuideV.currentNop );
       	editor.putString("lang", JsGuideV.promoLanguage);
       	editor.putString("currentnoptour", JsGuideV.currentNopTour);
    	   	        
        // commit writes synchronously and returns whether it succeeded; the result is not checked
        // here.
        editor.commit();
    }
}
