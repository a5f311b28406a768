/*
 * Drives the Extras screens (Weather, Extra1s, Favorite and the two browser activities) under
 * Robolectric, on the databases opened as in DataLayerTest. The weather tests start a
 * ForecastServer on a free local port that serves the stored forecast file, and point the
 * weather_url preference at it. Because Volley answers off the main thread, they poll the main
 * looper until the list fills or a toast appears. Map, guide-page and plan tests pick the content
 * through JsGuideV static fields such as choiceCode, position and radius, set before the activity
 * is built. The own-place tests let ShadowAddressBook answer the blocking Geocoder lookup from a
 * table.
 */
package com.js.guide.firenze;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.openweathermap.stub.ForecastServer;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/**
 * The Extras rows: weather from the forecast stand-in, toilets and tram stops near a position,
 * a guide page, own favourite places, the nearest stop on the transport plan. Data: the shipped dbout/dbout_2
 * rows and stubs/org/openweathermap/stub/forecast_3176959.json.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtrasTest {

    /**
     * A path relative to the test's working directory; the server reads this file to build its
     * answer.
     */
    private static final File FORECAST = new File("stubs/org/openweathermap/stub/forecast_3176959.json");
    private Context context;

    /** The host's Geocoder answers a typed address from this table (Robolectric's ShadowGeocoder answers only
     *  the listener form of a name lookup; the app calls the blocking form). */
    @Implements(Geocoder.class)
    public static class ShadowAddressBook {
        /**
         * Never cleared here. A name missing from it yields an empty list, which the app reports
         * as an address not found.
         */
        static Map<String, Address> addresses = new HashMap<>();

        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) {
            Address a = addresses.get(locationName);
            return a == null ? new ArrayList<Address>() : Collections.singletonList(a);
        }
    }

    /** The databases as MapLoadTask leaves them (see DataLayerTest). */
    @Before
    public void startAsMapLoadTask() throws Exception {
        context = RuntimeEnvironment.getApplication();
        JsGuideV.promoLanguage = "en";
        JsGuideV.startDelay = 5; // as JsGuideV.onCreate leaves it
        StartApp.openDatabases();
    }

    /** Runs the main looper until done (Volley answers on its own threads). */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 25 ms, about five seconds. Running out does not fail by itself;
        // the assertion that follows does. Each round sleeps so Volley's threads can answer, then
        // idles the looper so their posted callbacks run.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
    }

    private ListView openWeather(String forecastAddress) {
        // commit writes the preference synchronously, before the activity below is built and reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("weather_url", forecastAddress).commit();
        return Robolectric.buildActivity(Weather.class).setup().get().findViewById(R.id.lvWeatherEntries);
    }

    @Test
    public void weatherListFilledFromTheForecastForFlorence() throws Exception {
        // Port 0 lets the system choose a free port, which getPort then reports.
        ForecastServer server = new ForecastServer(0, FORECAST);
        TimeZone zone = TimeZone.getDefault();
        // The hours that are left out are read in the default time zone, so the test pins it to
        // UTC and restores the old zone in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            ListView list = openWeather("http://127.0.0.1:" + server.getPort() + "/data/2.5/forecast");
            waitUntil(() -> list.getAdapter().getCount() > 0);
            // 8 slots in the file; 00:00, 03:00 and 06:00 are left out
            assertEquals(5, list.getAdapter().getCount());
            android.view.View row = list.getAdapter().getView(0, null, list);
            assertEquals("scattered clouds (42 %)", ((TextView) row.findViewById(R.id.tvDescriptionVal)).getText().toString());
            // Only the end of the text is checked. 9 °C is 9 × 9/5 + 32 = 48.2 °F, shown as 48.
            assertTrue(((TextView) row.findViewById(R.id.tvMaxTempVal)).getText().toString().endsWith("9 °C   (48 °F)"));
            // 21:00, wind from 250 degrees: nearer west than southwest
            row = list.getAdapter().getView(4, null, list);
            assertTrue(((TextView) row.findViewById(R.id.tvSpeed_windVal)).getText().toString().endsWith("(→)"));
        } finally {
            server.stop();
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void weatherServerDownShowsConnectionProblem() throws Exception {
        ForecastServer server = new ForecastServer(0, FORECAST);
        // The port is taken from a server that is stopped straight away, so the request meets a
        // closed port and fails.
        int port = server.getPort();
        server.stop();
        ListView list = openWeather("http://127.0.0.1:" + port + "/data/2.5/forecast");
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Connection Problem", ShadowToast.getTextOfLatestToast());
        // On failure the adapter is left empty, not filled with old rows.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void toiletsAndTramMapShowsTheNearest() {
        // Extra1s builds the toilet and tram map from choiceCode 3, the radius and the position
        // set here, all before setup.
        JsGuideV.choiceCode = 3;
        JsGuideV.toiletRadius = JsGuideV.cityToiletRadius[6]; // 1000 m, as JsGuideV.onCreate sets it
        JsGuideV.currentLatitude = 43.77314; // Piazza del Duomo
        JsGuideV.currentLongitude = 11.25598;
        Extra1s extras = Robolectric.buildActivity(Extra1s.class).setup().get();
        MapView map = extras.findViewById(R.id.map_frag1);
        List<String> titles = new ArrayList<>();
        // Only titled markers are collected. Their overlay order gives the tram stops, nearest
        // first, followed by the toilets.
        for (Overlay o : map.getOverlays()) {
            if (o instanceof Marker && ((Marker) o).getTitle() != null) titles.add(((Marker) o).getTitle());
        }
        // tram stops nearest first; the toilets within 1000 m (not Piazzale Michelangelo's)
        assertEquals(Arrays.asList("Unità", "Alamanni - Stazione SMN", "Porta al Prato - Leopolda", "WC", "WC", "WC"), titles);
    }

    @Test
    public void guidePageLoadedByName() throws Exception {
        JsGuideV.choiceCode = 15; // tram
        Extra1s extras = Robolectric.buildActivity(Extra1s.class).setup().get();
        WebViewFragment page = (WebViewFragment) extras.getSupportFragmentManager().findFragmentById(R.id.web_frag1);
        // The fragment's WebView is reached directly, and its shadow records the last URL loaded.
        String url = shadowOf(page.webView).getLastLoadedUrl();
        assertEquals("file:///android_asset/f_tram.html", url);
        // open throws if the asset is absent, so this also shows that the loaded page exists.
        extras.getAssets().open("f_tram.html").close();
    }

    @Test
    public void satelliteResetShowsItsPageAndAsksForLocation() {
        JsGuideV.choiceCode = 14;
        Extra1s extras = Robolectric.buildActivity(Extra1s.class).setup().get();
        WebViewFragment page = (WebViewFragment) extras.getSupportFragmentManager().findFragmentById(R.id.web_frag1);
        assertEquals("file:///android_asset/reset_sat_en.html", shadowOf(page.webView).getLastLoadedUrl());
        // Choice 14 shows the reset page and also raises the geolocationrefused toast.
        assertEquals(extras.getString(R.string.geolocationrefused), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void transportPlanNamesTheNearestStop() {
        // Extra1s sends choice 5 to WebBrowserActivity, which skips the station search for city 6,
        // so the plan is asked of the guide-page fragment (choice 2 hosts it)
        JsGuideV.choiceCode = 2;
        // The screen is built under choice 2 so the guide-page fragment exists. choiceCode and the
        // position are then changed before loadGuidePage is called directly, so the same fragment
        // loads the plan.
        Extra1s extras = Robolectric.buildActivity(Extra1s.class).setup().get();
        WebViewFragment page = (WebViewFragment) extras.getSupportFragmentManager().findFragmentById(R.id.web_frag1);
        JsGuideV.choiceCode = 5;
        JsGuideV.currentLatitude = 43.7770; // by the station
        JsGuideV.currentLongitude = 11.2480;
        page.loadGuidePage();
        assertEquals("file:///android_asset/f_subway.html", shadowOf(page.webView).getLastLoadedUrl());
        // The toast names the stop nearest the position set above.
        assertEquals(extras.getString(R.string.station_nearby) + "Alamanni - Stazione SMN", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = ShadowAddressBook.class)
    public void ownPlaceAddedAtTypedAddressListedThenDeleted() {
        Address hotel = new Address(Locale.ITALY);
        hotel.setLatitude(43.7722);
        hotel.setLongitude(11.2539);
        // Registers the typed address so the shadowed Geocoder returns these coordinates for it.
        ShadowAddressBook.addresses.put("Via de' Cerretani 1, Firenze", hotel);

        Favorite favorite = Robolectric.buildActivity(Favorite.class).setup().get();
        favorite.findViewById(R.id.button_add).performClick();
        // Idling lets the form shown by the add button appear before its fields are filled.
        shadowOf(getMainLooper()).idle();
        ((EditText) favorite.findViewById(R.id.editText)).setText("Hotel");
        ((EditText) favorite.findViewById(R.id.editAddress)).setText("Via de' Cerretani 1, Firenze");
        favorite.findViewById(R.id.valider).performClick();
        int id = DataRepository.getFavoriteIdByNfr("Hotel");
        // The saved row keeps the geocoded latitude to within 1e-9.
        assertEquals(43.7722, DataRepository.getFavoriteLocationById(id)[0], 1e-9);

        favorite = Robolectric.buildActivity(Favorite.class).setup().get();
        // The own-places list is a framework ListFragment, so it is looked up in
        // getFragmentManager, not the support manager. A fresh screen is built so it reads the
        // saved row.
        ListView list = ((android.app.ListFragment) favorite.getFragmentManager()
                .findFragmentById(R.id.favorite_container)).getListView();
        ListAdapter rows = list.getAdapter();
        assertEquals(1, rows.getCount());
        assertEquals("Hotel", ((Map<?, ?>) rows.getItem(0)).get("choice"));
        // The click checks the row, and the delete button then removes the checked place.
        list.performItemClick(list.getChildAt(0), 0, 0);
        favorite.findViewById(R.id.button_delete).performClick();
        assertEquals(0, DataRepository.countFavoritesByNfr("Hotel"));
    }

    @Test
    public void ownPlacesThemeToggleAppliedAfterTheRebuild() {
        ActivityController<Favorite> screen = Robolectric.buildActivity(Favorite.class).setup();
        shadowOf(screen.get()).clickMenuItem(R.id.menu_toggleTheme); // its recreate() rebuilds the screen
        // Idling lets the recreation run, and the theme of the rebuilt screen must be the dark
        // style.
        shadowOf(getMainLooper()).idle();
        assertEquals(R.style.AppTheme_Dark, (int) shadowOf(screen.get()).callGetThemeResId());
    }

    @Test
    public void ownPlaceFormKeptOnAMissingNameAndLeftOnceAfterSaving() {
        ActivityController<Favorite> screen = Robolectric.buildActivity(Favorite.class).setup();
        Favorite favorite = screen.get();
        favorite.findViewById(R.id.button_add).performClick();
        shadowOf(getMainLooper()).idle();
        favorite.findViewById(R.id.valider).performClick();
        assertEquals(favorite.getString(R.string.nameMissing), ShadowToast.getTextOfLatestToast());
        // With no name, the form stays open: a toast and no started activity.
        assertNull(shadowOf(favorite).getNextStartedActivity());
        ((EditText) favorite.findViewById(R.id.editText)).setText("Hotel"); // no address: the current position
        favorite.findViewById(R.id.valider).performClick();
        assertEquals(JsGuideV.class.getName(), shadowOf(favorite).getNextStartedActivity().getComponent().getClassName());
        screen.pause().stop().destroy(); // the home screen's CLEAR_TOP finishes this one
        // getNextStartedActivity consumes the start it returns, so null here shows the screen
        // started the home screen only once.
        assertNull(shadowOf(favorite).getNextStartedActivity());
    }

    @Test
    @Config(shadows = ShadowAddressBook.class)
    public void ownPlaceAtAnAddressNotFoundIsNotSaved() {
        Favorite favorite = Robolectric.buildActivity(Favorite.class).setup().get();
        favorite.findViewById(R.id.button_add).performClick();
        shadowOf(getMainLooper()).idle();
        ((EditText) favorite.findViewById(R.id.editText)).setText("Hotel");
        ((EditText) favorite.findViewById(R.id.editAddress)).setText("Via Inesistente 99, Firenze");
        favorite.findViewById(R.id.valider).performClick();
        // When the lookup finds nothing, a toast is shown and no row is written.
        assertEquals(favorite.getString(R.string.addressNotFound), ShadowToast.getTextOfLatestToast());
        assertEquals(0, DataRepository.countFavoritesByNfr("Hotel"));
    }

    @Test
    public void ownPlacesListShownOnceWithItsTickAfterTheScreenIsRestored() {
        DataRepository.insertFavorite(new Favorite2("Hotel", 43.7722, 11.2539, 1));
        ActivityController<Favorite> screen = Robolectric.buildActivity(Favorite.class).setup();
        ListView list = ((android.app.ListFragment) screen.get().getFragmentManager()
                .findFragmentById(R.id.favorite_container)).getListView();
        list.performItemClick(list.getChildAt(0), 0, 0);
        // recreate goes through save and restore. The container must still hold one list, not two,
        // and the restored check must still select the row for delete.
        screen.recreate();
        assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.favorite_container)).getChildCount());
        screen.get().findViewById(R.id.button_delete).performClick(); // the restored tick still picks the row
        assertEquals(0, DataRepository.countFavoritesByNfr("Hotel"));
    }

    // the toilets map refreshed after the plan, the tips page

    @Test
    public void toiletsMapRefreshedAfterThePlanButton() {
        JsGuideV.choiceCode = 3;
        Extra1s extras = Robolectric.buildActivity(Extra1s.class).setup().get();
        extras.findViewById(R.id.buttonSubway).performClick();
        // The plan button starts WebBrowserActivity and leaves choiceCode at 5.
        assertEquals(WebBrowserActivity.class.getName(), shadowOf(extras).getNextStartedActivity().getComponent().getClassName());
        // the plan's button left choice 5, which the map draws from the one-entry default list
        extras.findViewById(R.id.buttonRefresh).performClick();
        // The refresh must draw the map again even under the choice the plan left.
        assertTrue(extras.findViewById(R.id.map_frag1).isShown());
    }

    @Test
    public void tipsPageStaysInTheBrowser() {
        JsGuideV home = StartApp.startHome().get();
        JsGuideV.menuType = 6;
        // With menuType 6, row 1 starts the simple browser.
        home.onCategoryChosen(1); // settings menu: how-to tips
        shadowOf(getMainLooper()).idle();
        android.content.Intent tips = shadowOf(home).getNextStartedActivity();
        WebBrowserActivitySimple page = Robolectric.buildActivity(WebBrowserActivitySimple.class, tips).setup().get();
        // The page name depends on promoLanguage. Both browsers must pick the same tips page from
        // the same menu state.
        assertEquals("file:///android_asset/tips_" + JsGuideV.promoLanguage + ".html",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        // the browser of the transport plan picks the same page from the same menu state
        WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class).setup().get();
        assertEquals("file:///android_asset/tips_" + JsGuideV.promoLanguage + ".html",
                shadowOf((android.webkit.WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
