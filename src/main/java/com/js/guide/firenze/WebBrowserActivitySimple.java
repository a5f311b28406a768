/*
 * Loads one page into a WebView, without the subway position features. The page is an asset chosen
 * by the "subway" or "compass" extra, or else by JsGuideV.menuType and choiceCode, or else the
 * link in the "wiki" extra. All selection happens once in onCreate, and each path loads at most
 * one URL.
 */
package com.js.guide.firenze;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

    // loads a local asset page or the given link
public class WebBrowserActivitySimple extends Activity {
    private WebView webView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launcher MAIN intent arriving on a task that already has other activities closes this
        // screen instead of opening a second copy.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                Log.w("JS", "webbrowser.  Finishing Main Activity instead of launching.");
                finish();
                return;}
        }
        Log.d("JS", "WebBrowserSimple_________init___"+JsGuideV.menuType +
                JsGuideV.choiceCode+ JsGuideV.stepCode);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.web_browser_simple);
        // Null when the "wiki" extra is absent; only the two else branches that load it use it.
        String wikipediaLink = getIntent().getStringExtra ("wiki");
        webView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // The extras are checked in a fixed order, subway before compass, and each match returns;
        // with subway 1, a compass flag is ignored.
        if(getIntent().getExtras() != null){
            int subway = getIntent().getExtras().getInt("subway");
            int compass = getIntent().getExtras().getInt("compass");
            // getInt gives 0 for a missing key, so only an explicit subway 1 opens the subway or
            // bus map.
            if(subway == 1 && JsGuideV.cityIndex != 6){
                webView.loadUrl("file:///android_asset/"+JsGuideV.cityPrefixes[JsGuideV.cityIndex]+
                        "subway.html");
                return;}
            if(subway == 1 && JsGuideV.cityIndex == 6){  //bus
                webView.loadUrl("file:///android_asset/"+JsGuideV.cityPrefixes[JsGuideV.cityIndex]+
                        "bus.html");
                return;
            }
            if(compass == 1){
                webView.loadUrl("file:///android_asset/Compass_calibration_"
                        +JsGuideV.promoLanguage+".html");
                return;}
        } // end check for extras
        // For menuType 1, 2 and 4, choice 0 opens the general favorites page in promoLanguage and
        // any other choice loads the wiki link.
        if(JsGuideV.menuType ==1 || JsGuideV.menuType ==2 ||JsGuideV.menuType ==4 ){
            if(JsGuideV.choiceCode == 0) {
                webView.loadUrl("file:///android_asset/favoris_gen_" + JsGuideV.promoLanguage + ".html");
            }
            else { webView.loadUrl(wikipediaLink); }
        }
        else if(JsGuideV.menuType == 6){
            // Choices other than 1 to 3 load nothing.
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
        // The final else ends the menuType chain: menuType 1, 2, 4 (choice other than 0) and any
        // type other than 5 and 6 load the wiki link.
        else if(JsGuideV.menuType == 5){
            // Choices 3, 4 and 10 only show a toast, and unlisted choices load nothing.
            switch (JsGuideV.choiceCode) {
                case 1:
                    webView.loadUrl("file:///android_asset/"+JsGuideV.cityPrefixes[JsGuideV.cityIndex]+
                            "context_"+JsGuideV.promoLanguage+".html");
                    break;
                case 2: webView.loadUrl("file:///android_asset/"+JsGuideV.cityPrefixes[JsGuideV.cityIndex]+
                        "practicals_"+JsGuideV.promoLanguage+".html");
                    break;
                case 3:// not implemented
                    Toast.makeText(this, " WebBrowser_choix non impl\ufffdment\ufffdType =_" +
                            JsGuideV.menuType + "___choix=  " + JsGuideV.choiceCode, Toast.LENGTH_LONG).show();
                    break;
                case 4:// not implemented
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
                // Choice 9 opens the city credits page, matching menuType 6, choice 3.
                case 9:
                    webView.loadUrl("file:///android_asset/"+JsGuideV.cityPrefixes[JsGuideV.cityIndex]+
                            "credits_"+JsGuideV.promoLanguage+".html");
                    break;
                case 10: // not implemented
                    Toast.makeText(this, " WebBrowser_choix non impl\ufffdment\ufffdType =_" +
                            JsGuideV.menuType + "___choix=  " + JsGuideV.choiceCode, Toast.LENGTH_LONG).show();
                    break;
                case 12: // bus only for city index 5
                    // Outside city 5, choice 12 loads nothing.
                    if(JsGuideV.cityIndex == 5) {
                        webView.loadUrl("file:///android_asset/"+JsGuideV.cityPrefixes[JsGuideV.cityIndex]+
                                "bus.html");
                    }
                    break;
                default: break;}} //end switch choice code

        else { webView.loadUrl(wikipediaLink); }
    } //end onCreate



} //end class WebBrowserActivitySimple
