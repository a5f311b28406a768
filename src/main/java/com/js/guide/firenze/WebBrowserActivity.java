/*
 * Shows a bundled HTML page or a web link in a WebView and, for subway requests, scrolls the
 * subway map to the station nearest a chosen place or the device's position. onCreate reads the
 * "subway" and "wiki" extras and the shared JsGuideV state, then picks a page. For subway mode,
 * updateStationInfo finds the nearest metro and computeScrollPosition turns its tile code into
 * pixel offsets in scrollX and scrollY. The page-load listener and the position button then scroll
 * to those offsets. scrollX, scrollY, stationName, message1 and message2 are shared fields
 * rewritten on every lookup. The lifecycle callbacks stop the compass service, and onResume
 * restarts it when the flag is set.
 */
package com.js.guide.firenze;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Arrays;
import java.util.List;

public class WebBrowserActivity extends Activity  {
    private WebView webView;
    /**
     * computeScrollPosition first uses scrollX and scrollY as tile column and row, then leaves
     * them as pixel offsets; every scroll call reads them from here.
     */
    int scrollX = 0;
    int scrollY = 0;
    // set by computeScrollPosition: the station lies on tile 0, 0, off the drawn map
    boolean stationOffMap = false;
    /**
     * The station panel shows message1 + message2: message1 carries the header line and message2
     * the nearest-station line.
     */
    String message1 = "";
    String message2 = "";
    String stationName;
    String headerText;
    private Button positionButton;
    private FirebaseAnalytics analytics;
    private String eventName="WBA_0";
    private String eventMessage="msg";
    // positions in the subway map, per city index
    public static int [][] xPositions = {{0,0,0,0,0,0,0,0,0,0,0},
            {0, 0, 300, 600, 900, 1200, 1500, 1800, 2100, 2300,2600,2900,3200,3200},
            {0, 80, 310, 530, 757, 978, 1200, 1423, 1650, 1650,1650,1650,1650,1650},
            {0, 0, 200, 400, 600, 800, 1000, 1200, 1400, 1600,1800,2000,2200,2400},
            {0, 75, 450, 850, 1240, 1630, 2020, 2400, 2800, 3190,4000,4000,4000,4000},
            {0, 0, 400, 800, 1200, 1600, 2000, 2400, 2800,2800,2800,2800,2800,2800},
            {0, 80, 310, 530, 757, 978, 1200, 1423, 1650, 1650,1650,1650,1650,1650}  // bus
    };
    /**
     * Rows are indexed by JsGuideV.cityIndex and columns by tile column (xPositions) or tile row
     * (yPositions), giving values later multiplied by display density; e.g. city 2, row 4 gives
     * 770. Index 0 of each row is 0, the off-map tile, and an index past a row's end throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int [][] yPositions = {{0,0,0,0,0,0,0,0,0,0,0,},
            {0, 0, 300, 600, 900, 1200, 1500, 1800, 2100, 2300,2600,2900,3200,3200},
            {0, 100, 322, 547, 770, 992, 1218, 1440, 1665, 1665,1665,1665,1665,1665},
            { 0, 0, 200, 400, 600, 800, 1000, 1200, 1400, 1600,1800,2000,2200,2400},
            {0, 15, 565, 970, 1390, 1800, 2200, 2870, 2870, 2870,2870,2870,2870,2870},
            {0, 0, 400, 800, 1200, 1600, 2000, 2400, 2800,2800,2800,2800,2800,2800},
            {0, 80, 310, 530, 757, 978, 1200, 1423, 1650,1650,1650,1650,1650,1650}  // bus

    };
    // letters of the map grid, indexed by position
    List<String> columnLetters = Arrays.asList(" ", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N");
    /**
     * Row letters from index 0, so rowLetter[3] is "C"; used to label numeric tile codes.
     */
    String[] rowLetter = {"V", "A", "B", "C", "D", "E", "F", "G", "H"};


    /*
     * Returns the short integer position for the passed string.
     * Does not handle duplicates
     *
     */
    public static int getShortIndex(String[] options, String value) {
        Log.d("JS", "WebFrrag___getShortString  entry a=" + value);
        // The scan starts at index 1, so options[0] never matches and 0 doubles as "not found";
        // with duplicates the last match wins because the loop does not stop. E.g. rowLetter with
        // "C" returns 3.
        int iShort=0;
        for (int j = 1; j < options.length; j++) {
            if (options[j].equals(value)) {
                iShort = j;
            }
        }
        Log.d("JS", "WebFrrag___getShortString  return=" + iShort);

        return iShort;
    }
    /**
     * Fills stationName, message1, message2 and the scroll fields for one mode: 1 uses the
     * selected site, restaurant, shop or favorite, 2 clears the texts, and 3 uses the device
     * position. Returns false when no station can be shown, with scroll left at 0, 0. Returns true
     * otherwise, including for mode 2 and for any unmatched mode.
     */
    private Boolean updateStationInfo(int subway){
        // Nearest Metro
        // uses lat long
        scrollX = 0;
        scrollY = 0;
        Double [] siteLocation = {0.0, 0.0};
        headerText=" ";
        switch (subway) {
            case 1: // nearest metro to the selected item
                int siteId = JsGuideV.siteId;
                // Each menuType picks matching name and coordinate lookups; menuType 5 counts only
                // with choiceCode 6. For a type outside these and 11, siteLocation stays {0.0,
                // 0.0} and the search below runs from there.
                if (JsGuideV.menuType == 1) {
                    headerText = DataRepository.getSiteNfrById(Integer.toString(JsGuideV.siteId));
                    siteLocation = DataRepository.getSiteLocationById(siteId);
                }
                //restaurants
                if (JsGuideV.menuType == 2) {
                    headerText = DataRepository.getRestNfrById(Integer.toString(JsGuideV.siteId));
                    siteLocation = DataRepository.getRestLocationById(siteId);
                }
                if (JsGuideV.menuType == 3) {
                    headerText = DataRepository.getSiteNfrById(Integer.toString(JsGuideV.siteId));
                    siteLocation = DataRepository.getSiteLocationById(siteId);
                }
                //shops
                if (JsGuideV.menuType == 4) {
                    headerText = DataRepository.getShopNfrById(Integer.toString(JsGuideV.siteId));
                    siteLocation = DataRepository.getShopLocationById(siteId);
                }
                //favorites
                if(JsGuideV.menuType==5 && JsGuideV.choiceCode==6){
                    headerText = DataRepository.getFavoriteNfrById(Integer.toString(JsGuideV.siteId));
                    siteLocation = DataRepository.getFavoriteLocationById(siteId);
                }
                if(JsGuideV.menuType==11){
                    message1 = " ";
                    message2 = "";
                    scrollX = 0;
                    scrollY = 0;
                    return false; //No station information, scroll stays at 0, 0
                }

                // Only element 0, the nearest station, is used; a null result takes the no-station
                // branch.
                String[] stationMetro =  PoiDatabase2.getNearestMetros(1, siteLocation[0], siteLocation[1], 2000);
                if (stationMetro != null) {
                    stationName = stationMetro[0];
                    //update scroll position
                    int[] tilePosition = computeScrollPosition(stationMetro[0]);
                    scrollX = tilePosition[0];
                    scrollY = tilePosition[1];
                    //fill station names
                    Log.d("JS", "WebBrowser____1_____tilePosition__x___" + scrollX+"__ y_"+scrollY+"___st_"+stationMetro[0]);

                    // Tile 0, 0 is treated as the station lying off the drawn map.
                    if(stationOffMap){
                        //out of range
                        message1 = headerText + "\n";
                        message2 = getString(R.string.station_proche) + getString(R.string.hors_carte) + ": \n" + stationName;
                    }
                    else{
                        message1 = headerText + "\n";
                        message2 = getString(R.string.station_proche) + ": \n" + stationName + "\n" + getString(R.string.case_hg);
                    }
                } // end if station found
                else { // no station found in selected radius
                    stationName = getString(R.string.station_proche)  + getString(R.string.hors_carte);
                    scrollX = 0;
                    scrollY = 0;
                    message1 = headerText + "\n";
                    message2 = getString(R.string.station_proche) + getString(R.string.hors_carte);
                    return false;
                }
                break;
            case 2: //route stations
                headerText = " ";
                stationName = " ";
                message1 = "";
                message2 = "";
                scrollX = 0;
                scrollY = 0;
                break;
            case 3: // current position
                String [] stations =
                      PoiDatabase2.getNearestMetros(1, JsGuideV.currentLatitude, JsGuideV.currentLongitude, 2000);
                // update location
                headerText = " ";
                if(stations ==null){
                    headerText = " ";
                    stationName = getString(R.string.station_proche)  + getString(R.string.hors_carte);
                    scrollX = 0;
                    scrollY = 0;
                    message1 = " ";
                    message2 = getString(R.string.station_proche) + getString(R.string.hors_carte);
                    return false;
                }
                else {
                    int [] tilePosition = computeScrollPosition(stations[0]);
                    scrollX = tilePosition[0];
                    scrollY = tilePosition[1];
                    int scrollTile = tilePosition[2];
                    // Tile code 34 gives row 3, so tileName is "C" followed by "34".substring(1),
                    // i.e. "C4"; a code of 0, as letter-grid cities return, skips this.
                    if(scrollTile != 0) {
                        int row = scrollTile / 10;
                        // tile label, not displayed
                        String tileName =  rowLetter[row]+String.valueOf(scrollTile).substring(1);
                    }
                    // stationName here is the display name set by computeScrollPosition.
                    if(stationOffMap){
                        //Out of range
                        message1 = " ";
                        message2 = getString(R.string.station_proche) + getString(R.string.hors_carte) + " :\n" + stationName;
                    }
                    else {
                        // proximity to nearest station
                        message1 = " ";
                        message2 = getString(R.string.station_proche) + " :\n" + stationName;
                    }
                }// end if stations found
                break;
        }//end switch
        return true;
    } //end update Station info

    /**
     * Maps a station name to map pixels. getMetroInfo must return at least three entries: index 1
     * is the display name and index 2 is the tile code. Returns {x px, y px, numeric tile code};
     * the code is 0 for letter-grid cities. As a side effect it overwrites the stationName,
     * scrollX, scrollY and stationOffMap fields.
     */
    public int[] computeScrollPosition(String station){
        // supply with station name or station position, returns scroll  x , y and map position
        int tilePosition=0;
        //copy these variables to be accessible to onPageFinished()
        Log.d("JS", "WebFrrag______case 3___ " + stationName);
        // Indexes 1 and 2 are read without checks; any exception from here propagates to the
        // callers of updateStationInfo, which catch it and reset to 0, 0 with cleared texts.
        String [] stationList = PoiDatabase2.getMetroInfo(station);
        stationName = stationList[1];
        String stationDatabase = stationList[2];
        Log.d("JS", "WebFrrag______case 4___ " + stationName + "_station1=" + stationName + "_station2=" + stationDatabase);
        int screenWidth =  getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight =  getWindowManager().getDefaultDisplay().getHeight();

        // Numeric code: the tens digit is the column and the units digit the row, so 34 gives
        // column 3, row 4. If parsing fails, tilePosition stays 0, giving tile 0, 0 and
        // stationOffMap true.
        if ((JsGuideV.cityIndex == 2) || (JsGuideV.cityIndex == 5) ) { // numeric tile coordinates
            try {
                tilePosition =  Integer.valueOf(stationDatabase);
            } catch (Exception e) {
                e.printStackTrace();
            }
            scrollX = tilePosition / 10;
            scrollY = tilePosition % 10;

        } //end if numeric tile coordinates
        // Letter code: the first character is the column letter and the rest is the row number,
        // e.g. "C5" gives column 3, row 5. A letter missing from columnLetters yields -1, and the
        // table lookup below throws.
        if ((JsGuideV.cityIndex == 3) || (JsGuideV.cityIndex == 1) || (JsGuideV.cityIndex == 4) ) { // letter and number coordinates
            String charX = "";
            String charY = "";
            try {
                if (JsGuideV.cityIndex == 8) {
                    int yNumeric = getShortIndex (rowLetter, (stationDatabase.substring(0, 1)));
                    charY = String.valueOf (yNumeric);
                    charX = rowLetter[Integer.valueOf (stationDatabase.substring (1))];
                    Log.d ("JS", "WebFrrag______case 5___ " + stationName + "caseMap1=" + charX + "caseMap2=" + charY);
                } else {
                    charX = stationDatabase.substring(0, 1);
                    charY = stationDatabase.substring(1);
                }
                scrollX = columnLetters.indexOf(charX);
                scrollY = Integer.valueOf(charY);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } //end if special tile coordinates
        // For a city index outside 1 to 5 neither block runs, so the tile stays at the values the
        // caller left, which updateStationInfo resets to 0. Worked case: city 2, tile 34, density
        // 2.0 gives 530 * 2 = 1060 and 770 * 2 = 1540.
        float scale = MyApplication.getAppContext().getResources().getDisplayMetrics().density;
        Log.d("JS", "WebFrrag_________scroll__density__"+scale+"_screenWidth__"+screenWidth+
                "_screenHeight__"+screenHeight + " caseMap = " + tilePosition + " x " + scrollX + " y " + scrollY);
        float xPx = (xPositions[JsGuideV.cityIndex][scrollX] * scale);
        float yPx = (yPositions[JsGuideV.cityIndex][scrollY] * scale);
        // Decided on the tile, as some cities draw tile 1 at 0 px.
        stationOffMap = scrollX == 0 && scrollY == 0;
        // From here scrollX and scrollY hold pixels rather than tile indices.
        scrollX = Math.round(xPx);
        scrollY = Math.round(yPx);
        return new int[]{scrollX, scrollY, tilePosition};
    }


    /**
     * super.onBackPressed runs first and finishes this screen. For menuType 5, choice 5, the main
     * activity is then reopened with action 1; CLEAR_TOP with SINGLE_TOP reuses an existing
     * JsGuideV instance instead of stacking a new one.
     */
    @Override
    public void onBackPressed(){
    super.onBackPressed();
        if (JsGuideV.menuType==5 && JsGuideV.choiceCode==5) {
            JsGuideV.returnHomeOnBack = 0;
            // back to the main activity
            Log.d("JS", "MapActivityF_backPressed");
            Intent goToFront = new Intent(this, JsGuideV.class);
            goToFront.putExtra("action", 1);
            goToFront.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(goToFront);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When a launcher MAIN intent lands on a task that already holds other activities, this
        // screen closes at once so the existing task shows instead.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                Log.w("JS", "webbrowser.  Finishing Main Activity instead of launching.");
                finish();
                return;
            }
        }
        analytics = FirebaseAnalytics.getInstance(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.web_browser);
        webView = (WebView) findViewById(R.id.webview);
        String wikipediaLink = " ";
        int subway = 0;
        // getInt gives 0 for a missing "subway" key, and wikipediaLink becomes null if extras
        // exist without "wiki". With no extras, subway stays 0 and the page depends on menuType
        // alone.
        if(getIntent().getExtras() != null){
            wikipediaLink = getIntent().getStringExtra ("wiki");
            subway = getIntent().getExtras().getInt("subway");
            }
        Log.d("JS", "WebBrowser_________init___"+JsGuideV.menuType + JsGuideV.choiceCode+ JsGuideV.stepCode);
        positionButton = (Button) findViewById(R.id.positionBtn);
        final TextView stationText =  (TextView) findViewById(R.id.editText4);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        // The event name and message encode the menu state and request, so each opening is logged
        // once before any page loads.
        eventName = "WBA_0_" + JsGuideV.menuType ;
        eventMessage = JsGuideV.menuType + "__" + JsGuideV.choiceCode + "_" + JsGuideV.stepCode +
                "_" + JsGuideV.siteId + "_" + JsGuideV.tourId +"_subway__"+ subway +
                "_wiki= "+wikipediaLink+ "_lang= "+JsGuideV.systemLanguage;
        Log.d("JS", "f"+eventName+" f_type " + eventMessage );
        // analytics event
        JsGuideV.logSelectContent(null,eventName,eventMessage, analytics);

        // Subway modes 1 to 3 get the position button and station texts; city index 6 is excluded
        // here and handled by the bus branch below.
        if((subway ==1 || subway ==2  || subway ==3) && JsGuideV.cityIndex != 6){  // not bus
            Log.d("JS", "WebBrowser________subway = "+ subway);
            findViewById(R.id.positionBtn).setVisibility(View.VISIBLE);
            findViewById(R.id.editText3).setVisibility(View.VISIBLE);
            findViewById(R.id.editText4).setVisibility(View.VISIBLE);
            // Nearest Metro
            // uses lat long
            if(subway==3||(JsGuideV.menuType ==3 && JsGuideV.choiceCode ==4 && JsGuideV.stepCode ==0)) {
                int siteMode = JsGuideV.threeIndex;
                // Any exception during the lookup leaves the map at 0, 0 with cleared texts
                // instead of closing the screen.
                try {
                    updateStationInfo(3);
                } catch (Exception e) {
                    scrollX = 0;
                    scrollY = 0;
                    message1 = " ";
                    message2 = "";
                    e.printStackTrace();
                }
            }
            else { // subway not current position
                try {
                    updateStationInfo(subway);
                } catch (Exception e) {
                    scrollX = 0;
                    scrollY = 0;
                    message1 = " ";
                    message2 = "";
                    e.printStackTrace();
                }
            }
        // Each press reruns the current-position lookup and scrolls at once, because by then the
        // page has normally loaded.
        View.OnClickListener handler = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("JS", "WebBrowser_________click loc in Metro");
                try {
                    updateStationInfo(3);
                } catch (Exception e) {
                    scrollX = 0;
                    scrollY = 0;
                    message1 = " ";
                    message2 = "";
                    e.printStackTrace();
                }
                stationText.setText(message1+message2);
                webView.scrollTo(scrollX,scrollY);
                Log.d("JS", "WebBrowser____0_____click loc in Metro  xy"+scrollX+"  y  "+scrollY);
            }
        }; //end handler
        positionButton.setOnClickListener(handler);
        // The asset name is the city prefix followed by subway.html.
        webView.loadUrl("file:///android_asset/"+JsGuideV.cityPrefixes[JsGuideV.cityIndex]+"subway.html");
        Log.d("JS", "WebBrowser____1_____click loc in Metro  xy"+scrollX+"  y  "+scrollY);
        // scroll only after page is fully loaded
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The runnable reads scrollX and scrollY when it runs, 500 ms after loading ends,
                // so a button press during that delay changes where it scrolls.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() { webView.scrollTo(scrollX,scrollY); }}, 500);
        }}); // end listener
        stationText.setText(message1 + message2);

            // This second event carries the resulting messages, so the logs show which station, if
            // any, was found.
            eventName = "WBA_cl_subway" + JsGuideV.menuType ;
            eventMessage = JsGuideV.menuType + "__" + JsGuideV.choiceCode + "_" + JsGuideV.stepCode +
                    "_" + JsGuideV.siteId + "_" + JsGuideV.tourId +"_msg1__"+ message1 +
                    "_msg2= "+message2 ;
            Log.d("JS", "f"+eventName+" f_type " + eventMessage );
            // analytics event
            JsGuideV.logSelectContent(null,eventName,eventMessage, analytics);

        } // end is subway
        else{
            //Another page (context etc)
            if(subway == 1 && JsGuideV.cityIndex == 6){
                webView.loadUrl("file:///android_asset/"+JsGuideV.cityPrefixes[JsGuideV.cityIndex]+"bus.html");
                return;
            }
            // For menuType 1, 2 and 4, choice 0 opens the general favorites page in promoLanguage;
            // any other choice loads the wiki link.
            if(JsGuideV.menuType ==1 || JsGuideV.menuType ==2 ||JsGuideV.menuType ==4 ){
                if(JsGuideV.choiceCode == 0) {
                    webView.loadUrl("file:///android_asset/favoris_gen_" + JsGuideV.promoLanguage + ".html");
                }
                else { webView.loadUrl(wikipediaLink); }
            }
            else if(JsGuideV.menuType == 6){
                Log.d("JS", "WebBrowser________Modop...__"+JsGuideV.menuType + JsGuideV.choiceCode+ JsGuideV.stepCode +"url:  "+
                        "file:///android_asset/tips_"+JsGuideV.promoLanguage+".html");
                // Only choices 1 to 3 load a page; other choices leave the WebView empty.
                switch (JsGuideV.choiceCode) {
                    case 1:
                        webView.loadUrl("file:///android_asset/Compass_calibration_" + JsGuideV.promoLanguage + ".html");
                        break;
                    case 2:
                        webView.loadUrl("file:///android_asset/tips_" + JsGuideV.promoLanguage + ".html");
                        break;
                    case 3:
                        webView.loadUrl("file:///android_asset/"+JsGuideV.cityPrefixes[JsGuideV.cityIndex]+
                                "credits_"+JsGuideV.promoLanguage+".html");
                        break;
                    default: break;
                } //end switch choice code

            }
            else if(JsGuideV.menuType == 5){
                // Choices 3, 4 and 10 only show a toast, choice 12 loads the bus page only for
                // city 5, and unlisted choices load nothing.
                switch (JsGuideV.choiceCode) {
                    case 1:
                        webView.loadUrl("file:///android_asset/"+JsGuideV.cityPrefixes[JsGuideV.cityIndex]+
                                "context_"+JsGuideV.promoLanguage+".html");
                        break;
                    case 2:
                        webView.loadUrl("file:///android_asset/"+JsGuideV.cityPrefixes[JsGuideV.cityIndex]+
                                "practicals_"+JsGuideV.promoLanguage+".html");
                        break;
                    case 3: // not implemented
                        Toast.makeText(this, " WebBrowser_choix non impl\ufffdment\ufffdType =_" +
                                JsGuideV.menuType + "___choix=  " + JsGuideV.choiceCode, Toast.LENGTH_LONG).show();
                        break;
                    case 4: // not implemented
                        Toast.makeText(this, " WebBrowser_choix non impl\ufffdment\ufffdType =_" +
                                JsGuideV.menuType + "___choix=  " + JsGuideV.choiceCode, Toast.LENGTH_LONG).show();
                        break;
                    case 5: //subway
                        webView.loadUrl("file:///android_asset/"+JsGuideV.cityPrefixes[JsGuideV.cityIndex]+
                                "subway.html");
                        break;
                    case 8:
                        webView.loadUrl("file:///android_asset/"+JsGuideV.cityPrefixes[JsGuideV.cityIndex]+
                                "events_"+JsGuideV.promoLanguage+".html");
                        break;
                    case 10: // not implemented
                        Toast.makeText(this, " WebBrowser_choix non impl\ufffdment\ufffdType =_" +
                                JsGuideV.menuType + "___choix=  " + JsGuideV.choiceCode, Toast.LENGTH_LONG).show();
                        break;
                    case 12: // bus only for city index 5
                        if(JsGuideV.cityIndex == 5) {
                            webView.loadUrl("file:///android_asset/"+JsGuideV.cityPrefixes[JsGuideV.cityIndex]+
                                    "bus.html");
                        }
                        break;
                    default: break;
                } //end switch choice code
            }
            else { // other menuType
                // Ends the menuType chain above: menuType 1, 2, 4 (choice other than 0) and any
                // type other than 5 and 6 load the wiki link.
                webView.loadUrl(wikipediaLink); }

        }

    } //end onCreate


    @Override
    public void onDestroy() {
        // Stopping the compass in onPause, onStop and onDestroy, and starting it only in onResume
        // when compassOnResume is 1, keeps it running only while this screen is in front.
        super.onDestroy();
        Log.d("JS", "WebBrowserActivity Destroy ");
        // stop the compass
        stopService(new Intent(this,CompassJs.class));

    }
    @Override
    public void onStop() {
        super.onStop();
        Log.d("JS", "MapActivityF Stop ");
        //stop the compass
         stopService(new Intent(this,CompassJs.class));
    }
    @Override
    protected void onPause() {
        super.onPause();
        Log.d("JS", "WebBrowserActivity Pause ");
        stopService(new Intent(this, CompassJs.class)); // does nothing if not active
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("JS", "WebBrowserActivity Resume ");
        // restart compass if enabled
        if (JsGuideV.compassOnResume == 1) {
            startService(new Intent(this, CompassJs.class));
        }
    }





} //end class WebBrowserActivity
