/*
 * Drives MapActivityF under Robolectric the ways the app reaches it: from a site card's map
 * button, from a home row, or straight from an Intent whose param1 extra picks the map together
 * with the JsGuideV statics. Each test first runs StartApp.startHome so the databases are copied
 * and opened. It then sets the statics the calling screen would have left, opens the map through
 * openMap, and inspects the osmdroid overlays, toasts, started activities or the location and
 * sensor shadows. The map reads those statics when it is built, so they are always set before
 * openMap.
 */
package com.js.guide.firenze;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The map screen: markers from the databases, the tour's KML track, the position from the
 * location service and the compass heading.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MapTest {

    /**
     * setup runs the activity through create, start, resume and visible. Idling the main looper
     * afterwards lets anything the map posted during setup run before the caller inspects overlays
     * or started activities.
     */
    private static MapActivityF openMap(Intent intent) {
        MapActivityF map = Robolectric.buildActivity(MapActivityF.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return map;
    }

    /**
     * The MapView sits inside the map_frag fragment's view under id map_frag1. A missing fragment
     * gives a NullPointerException and a different view type gives a ClassCastException, so a
     * layout change shows up here first.
     */
    private static MapView mapView(MapActivityF map) {
        return (MapView) map.getFragmentManager().findFragmentById(R.id.map_frag).getView().findViewById(R.id.map_frag1);
    }

    /**
     * Keeps the overlay order of getOverlays, so callers can tell an earlier marker from a later
     * one with the same title. Overlays that are not markers are skipped, and so are markers
     * without a title, because title.equals(null) is false.
     */
    private static List<Marker> markersTitled(MapView mapView, String title) {
        List<Marker> found = new ArrayList<>();
        for (Overlay overlay : mapView.getOverlays()) {
            if (overlay instanceof Marker && title.equals(((Marker) overlay).getTitle())) found.add((Marker) overlay);
        }
        return found;
    }

    /**
     * The tolerance of 1e-4 degrees is about 11 m of latitude, so small rounding in stored
     * coordinates still passes against the five-decimal values.
     */
    private static void assertAt(double latitude, double longitude, GeoPoint point) {
        assertEquals(latitude, point.getLatitude(), 1e-4);
        assertEquals(longitude, point.getLongitude(), 1e-4);
    }

    @Test
    public void cardMapButtonShowsThePlaceMarker() throws Exception {
        JsGuideV home = StartApp.startHome().get();
        // the statics LesSites sets before it opens the card of the first site of district 0
        JsGuideV.menuType = 1;
        JsGuideV.choiceCode = 1;
        JsGuideV.quartierId = 0;
        JsGuideV.stepCode = 1;
        JsGuideV.currentNop = "duomo";
        JsGuideV.siteNames = new String[]{"Cathédrale Santa Maria del Fiore", "Baptistère Saint-Jean", "Palazzo Vecchio"};
        // The extras match the statics above: category and position 0 with the same nop, the first
        // row of the district list.
        Intent card = new Intent(home, ContentActivityPager.class).putExtra("category", 0).putExtra("position", 0)
                .putExtra("nop", "duomo").putExtra("theme", 0);
        ContentActivityPager pager = Robolectric.buildActivity(ContentActivityPager.class, card).setup().get();
        // idleFor advances the clock a simulated second instead of only draining the queue, so
        // delayed posts from the pager have fired before the map button is clicked.
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        pager.findViewById(R.id.button_map).performClick();

        // The click only records the Intent it started; that Intent is replayed here to build the
        // map activity.
        MapView mapView = mapView(openMap(shadowOf(pager).getNextStartedActivity()));
        // the district's three-star node and the card's own place (its bubble open) are both drawn there
        List<Marker> duomo = markersTitled(mapView, "Cathédrale Santa Maria del Fiore");
        // Both markers have the same title and position; only the second in overlay order has its
        // info window shown.
        assertEquals(2, duomo.size());
        assertAt(43.77314, 11.25598, duomo.get(0).getPosition());
        assertAt(43.77314, 11.25598, duomo.get(1).getPosition());
        assertTrue(duomo.get(1).isInfoWindowShown());
    }

    @Test
    public void wholeCityMapShowsTheFavourites() throws Exception {
        JsGuideV home = StartApp.startHome().get();
        // The favourite is inserted before the home row is clicked, so it is already in the
        // database when the map loads its markers.
        DataRepository.insertFavorite(new Favorite2("Hotel", 43.7712, 11.2536, 0));
        shadowOf(((android.app.ListFragment) home.getFragmentManager().findFragmentById(R.id.tfx_frag_container))
                .getListView()).performItemClick(3);
        shadowOf(getMainLooper()).idle();
        Intent next = shadowOf(home).getNextStartedActivity();
        // param1 11 is what the whole-city map is opened with; openMap then passes the same Intent
        // to the activity.
        assertEquals(11, next.getIntExtra("param1", 0));

        List<Marker> hotel = markersTitled(mapView(openMap(next)), "Hotel");
        assertEquals(1, hotel.size());
        assertAt(43.7712, 11.2536, hotel.get(0).getPosition());
    }

    @Test
    public void tourMapDrawsTheKmlTrackThroughTheTourSites() throws Exception {
        JsGuideV home = StartApp.startHome().get();
        JsGuideV.menuType = 3;
        JsGuideV.stepCode = 0;
        JsGuideV.tourId = 1;
        // These statics, together with param1 3, select tour 1, whose KML track is drawn.
        MapView mapView = mapView(openMap(new Intent(home, MapActivityF.class).putExtra("param1", 3)));

        // The track is taken as the first item of a FolderOverlay. With several folders the last
        // one wins; with none, track stays null and the test fails with a NullPointerException.
        Polyline track = null;
        for (Overlay overlay : mapView.getOverlays()) {
            if (overlay instanceof FolderOverlay) track = (Polyline) ((FolderOverlay) overlay).getItems().get(0);
        }
        List<GeoPoint> points = track.getActualPoints();
        // One point per tour site, in tour order; the first is the same cathedral position the
        // card test expects.
        assertEquals(3, points.size());
        assertAt(43.77314, 11.25598, points.get(0));
        assertAt(43.77305, 11.25486, points.get(1));
        assertAt(43.76933, 11.25615, points.get(2));
    }

    @Test
    public void mapPlusStaysLockedAtTheFreeLevel() throws Exception {
        JsGuideV home = StartApp.startHome().get();
        // At level 0 the map-plus button is still visible but only answers with a toast.
        JsGuideV.appLevel = 0;
        JsGuideV.menuType = 1;
        JsGuideV.stepCode = 1;
        JsGuideV.siteId = 3;
        MapActivityF map = openMap(new Intent(home, MapActivityF.class).putExtra("param1", 1));
        View mapPlus = map.findViewById(R.id.buttonMapPlus);
        assertEquals(View.VISIBLE, mapPlus.getVisibility());

        mapPlus.performClick();
        assertEquals(map.getString(R.string.version_trial_ended), ShadowToast.getTextOfLatestToast());
        // sixIndex still at 0 shows the click went no further than the toast.
        assertEquals(0, JsGuideV.sixIndex);
    }

    @Test
    public void subwayButtonOpensTheTransportPlan() throws Exception {
        JsGuideV home = StartApp.startHome().get();
        // menuType is passed as param1 so the map opens for whatever menu the start left.
        MapActivityF map = openMap(new Intent(home, MapActivityF.class).putExtra("param1", JsGuideV.menuType));
        while (shadowOf(map).getNextStartedActivity() != null) ; // the location request at opening
        map.findViewById(R.id.buttonSubway).performClick();
        // The subway click's Intent is built into a WebBrowserActivity so the URL its WebView
        // loaded can be read back from the shadow.
        WebBrowserActivity plan = Robolectric.buildActivity(WebBrowserActivity.class,
                shadowOf(map).getNextStartedActivity()).setup().get();
        // Florence's plan is the bus page
        assertEquals("file:///android_asset/f_bus.html",
                shadowOf((android.webkit.WebView) plan.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void aPositionFromTheLocationServiceReachesTheApp() throws Exception {
        JsGuideV home = StartApp.startHome().get();
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted before the map opens; the first activity the map
        // then starts must be LocationAsked.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MapActivityF map = openMap(new Intent(home, MapActivityF.class).putExtra("param1", JsGuideV.menuType));
        Intent asked = shadowOf(map).getNextStartedActivity();
        assertEquals(LocationAsked.class.getName(), asked.getComponent().getClassName());
        // LocationAsked is set up so that a listener exists on the shadow LocationManager when the
        // simulated fix arrives.
        Robolectric.buildActivity(LocationAsked.class, asked).setup();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(43.7687);
        fix.setLongitude(11.2569);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Idling delivers the fix on the main looper. The 1e-9 tolerance expects the coordinates
        // to reach the statics unchanged.
        shadowOf(getMainLooper()).idle();
        assertEquals(43.7687, JsGuideV.currentLatitude, 1e-9);
        assertEquals(11.2569, JsGuideV.currentLongitude, 1e-9);
    }

    @Test
    public void aCompassReadingTurnsTheMap() throws Exception {
        JsGuideV home = StartApp.startHome().get();
        SensorManager sensors = (SensorManager) home.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        // Both sensors are added to the shadow SensorManager before the map starts the compass
        // service, so that service finds them.
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        MapActivityF map = openMap(new Intent(home, MapActivityF.class).putExtra("param1", JsGuideV.menuType));
        // The map only asks for CompassJs to be started; building and creating the service from
        // that Intent attaches the listeners the events below reach.
        Robolectric.buildService(CompassJs.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();

        // lying flat, magnetic north towards the device's right edge: heading -90 degrees, plus
        // Florence's magnetic declination of about 4.2 degrees east
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, 9.81f}).build());
        // The accelerometer event goes first and the bearing is checked only after both, because a
        // heading needs gravity and the magnetic field together.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[]{30f, 0f, -30f}).build());
        assertEquals(-85.8f, JsGuideV.compassBearing, 0.5f);

        // With the compass switched on and a position set, refresh turns the map by the negated
        // bearing: a bearing of -85.8 gives a map orientation of 85.8.
        JsGuideV.compassEnabled = 1;
        JsGuideV.currentLatitude = 43.7687;
        JsGuideV.currentLongitude = 11.2569;
        map.findViewById(R.id.buttonRefresh).performClick();
        assertEquals(85.8f, mapView(map).getMapOrientation(), 0.5f);
    }

    // The centre box, a sites-near-me map with no site around, the location request

    @Test
    public void geolocatingInTheCentreRecordsTheFirstPresence() throws Exception {
        JsGuideV home = StartApp.startHome().get();
        // Column 8 of user row 1 holds "0" until a presence in the centre is recorded.
        assertEquals("0", DataRepository.getUserStringColumn("1", 8));
        MapActivityF map = openMap(new Intent(home, MapActivityF.class).putExtra("param1", JsGuideV.menuType));
        JsGuideV.currentLatitude = 43.7696; // the user at Piazza della Signoria
        JsGuideV.currentLongitude = 11.2556;
        // Refresh uses the position statics set after the map opened, not a location fix.
        map.findViewById(R.id.buttonRefresh).performClick();
        assertNotEquals("0", DataRepository.getUserStringColumn("1", 8)); // the date of the first presence
    }

    @Test
    public void nearestMapOfASiteGeolocatedWithNoSiteAroundTheUser() throws Exception {
        JsGuideV home = StartApp.startHome().get();
        // a card opened from "sites near me", then its subway button (showAllNearby 1)
        JsGuideV.menuType = 1;
        JsGuideV.choiceCode = 2;
        JsGuideV.stepCode = 1;
        JsGuideV.siteId = 3;
        JsGuideV.showAllNearby = 1;
        MapActivityF map = openMap(new Intent(home, MapActivityF.class).putExtra("param1", 1));
        JsGuideV.currentLatitude = 43.7000; // the user, far from every site
        JsGuideV.currentLongitude = 11.2000;
        map.findViewById(R.id.buttonRefresh).performClick();
        // Markers are looked up by the site's name from the database. The last match is the one
        // whose bubble must be open.
        List<Marker> site = markersTitled(mapView(map), DataRepository.getSiteNfrById("3"));
        assertTrue(site.get(site.size() - 1).isInfoWindowShown()); // the site itself, its bubble open
    }

    @Test
    public void reopeningTheMapKeepsOneLocationRequest() throws Exception {
        JsGuideV home = StartApp.startHome().get();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The map is opened twice, each time handing its request to LocationAsked. Registering
        // twice would leave two GPS listeners.
        for (int i = 0; i < 2; i++) {
            MapActivityF map = openMap(new Intent(home, MapActivityF.class).putExtra("param1", JsGuideV.menuType));
            Robolectric.buildActivity(LocationAsked.class, shadowOf(map).getNextStartedActivity()).setup();
        }
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }
}
