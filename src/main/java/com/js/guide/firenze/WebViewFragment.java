/*
 * Fragment holding a WebView that shows bundled HTML asset pages chosen from JsGuideV statics.
 * onCreateView inflates the layout, sets zoom and JavaScript options and loads a starting remote
 * page. loadGuidePage reads rootView, so it must run after onCreateView. It builds asset paths
 * from cityPrefixes[cityIndex] and promoLanguage and picks the page by choiceCode. For the subway
 * page it scrolls the map to the nearest station's tile and shows that station's name in a toast.
 */
package com.js.guide.firenze;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

public class WebViewFragment extends Fragment {

	/**
	 * Set in onCreateView and null before it runs.
	 */
	private View rootView;
	public WebView webView;



	/**
	 * select, switch  page to show
	 */
	public void loadGuidePage(){

		Log.d("JS", "WebViewFragment_________init___");
		webView = (WebView) rootView.findViewById(R.id.webView);


		// menuType is forced to 5, so the choiceCode switch below always runs. stepCode and
		// currentNop are also cleared.
		JsGuideV.menuType = 5;
		JsGuideV.stepCode = 0;
		JsGuideV.currentNop = null;

		webView.getSettings().setJavaScriptEnabled(true);


		Log.d("JS","Extras___x_type="+JsGuideV.menuType+"_choix="+JsGuideV.choiceCode+
				"_etap="+JsGuideV.stepCode+"_site="+JsGuideV.siteId+"_tour="+JsGuideV.tourId
				+"_ses="+JsGuideV.quartierId);

		if ((JsGuideV.menuType==6) && (JsGuideV.choiceCode == 2))
			webView.loadUrl("file:///android_asset/" + JsGuideV.cityPrefixes[JsGuideV.cityIndex] +
					"tips_"+ JsGuideV.promoLanguage +".html");

		if (JsGuideV.menuType==5) {
			Log.d("JS", "WebFrrag_________choix___" + JsGuideV.choiceCode);
			// A choiceCode with no case loads nothing, leaving the current page showing.
			switch (JsGuideV.choiceCode) {
				case 12:
					// City 1 gets no bus page, but the scroll below still runs.
					if ((JsGuideV.cityIndex != 1))
						webView.loadUrl("file:///android_asset/" +
								JsGuideV.cityPrefixes[JsGuideV.cityIndex] + "bus.html");
					webView.scrollTo(1000, 1000);
					break;
				case 19:
					webView.loadUrl("file:///android_asset/" + JsGuideV.cityPrefixes[JsGuideV.cityIndex] +
							"velo.html");
					webView.scrollTo(2200, 700);
					break;
				case 1:
					webView.loadUrl("file:///android_asset/" + JsGuideV.cityPrefixes[JsGuideV.cityIndex] +
							"context_"+ JsGuideV.promoLanguage +".html");
					break;
				case 8:
					webView.loadUrl("file:///android_asset/" + JsGuideV.cityPrefixes[JsGuideV.cityIndex] +
							"events_"+ JsGuideV.promoLanguage +".html");
					break;
				case 2:
					webView.loadUrl("file:///android_asset/" + JsGuideV.cityPrefixes[JsGuideV.cityIndex] +
							"practicals_"+ JsGuideV.promoLanguage +".html");
					break;
				case 14:// sat
					// This page path has no city prefix; only the language varies.
					webView.loadUrl("file:///android_asset/reset_sat_" + JsGuideV.promoLanguage + ".html");
					break;
				case 15:// tram, city 6 only
					if (JsGuideV.cityIndex == 6)
						webView.loadUrl("file:///android_asset/" + JsGuideV.cityPrefixes[JsGuideV.cityIndex] +
								"tram.html");
					break;
				case 5:// metroo
					webView.loadUrl("file:///android_asset/" + JsGuideV.cityPrefixes[JsGuideV.cityIndex] +
							"subway.html");
					// Pixel offsets of the map's columns and rows at density 1, indexed by the
					// digits of the tile code.
					int[] columnOffsets = // column index
							new int[]{0, 80, 310, 530, 757, 978, 1200, 1423, 1650};

					int[] rowOffsets = // row index
							new int[]{0, 100, 322, 547, 770, 992, 1218, 1440, 1665};

					int tileCode=0;
					String stationText=" ";

					// When a station is found, getMetroInfo entry 1 is its display text and entry
					// 2 is its tile code. A null result leaves tile 0, a scroll to (0, 0) and a
					// toast with only the phrase.
					String[] result = PoiDatabase2.getNearestMetros(1,
							JsGuideV.currentLatitude, JsGuideV.currentLongitude,2000);
					if (result != null) {
						String[] metInfo=PoiDatabase2.getMetroInfo(result[0]);
						stationText=metInfo[1];
						String mstat = metInfo[2];
						try {
							tileCode=Integer.valueOf(mstat);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
					int screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
					// map cell: tens digit = column, units digit = row
					int cx=tileCode/10; int cy=tileCode%10;

					Resources resources = MyApplication.getAppContext().getResources();
					DisplayMetrics metrics = resources.getDisplayMetrics();
					float density = metrics.density;
					Log.d("JS", "WebFrrag_________scroll__density__"+density
							+"_screenWidth__"+screenWidth+"_screenHeight__"+screenHeight+" caseMap = "+tileCode + " x " + cx +" y " + cy);

					// Example: tile code 34 gives column 3 and row 4, so (530, 770) at density 2
					// becomes a scroll to (1060, 1540). Each digit must be 0 to 8, since both
					// arrays have nine entries.
					float fx=columnOffsets[cx]*density;
					float fy=rowOffsets[cy]*density;

					int dx=Math.round(fx);
					int dy=Math.round(fy);
					webView.scrollTo(dx, dy);

					String phrase=getString(R.string.station_nearby);

					Log.d("JS", "WebFrrag_________metro___"+stationText);

					stationText=phrase+stationText;

					// The toast shows near the top, 200 pixels down, with a light green background
					// and black message text.
					Toast toasty = Toast.makeText(getActivity(), stationText, Toast.LENGTH_LONG);
					toasty.setGravity(Gravity.TOP, 0, 200);
					toasty.getView().setBackgroundColor(Color.parseColor("#c5e1a5"));
					TextView text = (TextView) toasty.getView().findViewById(android.R.id.message);
					text.setTextColor(Color.BLACK);
					toasty.show();
					break;
			}
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// Inflated with no parent; the returned view is attached by the fragment host.
		rootView = inflater.inflate(R.layout.webfrag, null);

		webView = (WebView)rootView.findViewById(R.id.webView);
		// This starting page shows until loadGuidePage loads an asset page.
		webView.loadUrl("https://google.com");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);

		return  rootView;

	}



}
