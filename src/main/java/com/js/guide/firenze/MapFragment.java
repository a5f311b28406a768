/*
 * Builds an osmdroid map screen for a city guide from shared static state in JsGuideV: city, menu,
 * choice, step, site and tour ids, and the stored position. setupMap picks the base and extra tile
 * sources and settles the position marker, zoom and centre. It then assembles a comma-separated
 * layer string that addLayers turns, group by group, into markers and KML route overlays, with
 * point data read from DataRepository and PoiDatabase2. Static helpers test the stored position
 * against fixed latitude/longitude rectangles and give per-city zoom bounds. onCreateView only
 * inflates the layout, so setupMap must run after it, and setupMap writes JsGuideV fields
 * (trackingLocation, current position, lastZoomLevel, fiveIndex) that the next build reads back.
 */
package com.js.guide.firenze;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.osmdroid.api.IMapController;
import org.osmdroid.bonuspack.kml.Style;
import org.osmdroid.config.Configuration;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.modules.ArchiveFileFactory;
import org.osmdroid.tileprovider.modules.DatabaseFileArchive;
import org.osmdroid.tileprovider.modules.GEMFFileArchive;
import org.osmdroid.tileprovider.modules.IArchiveFile;
import org.osmdroid.tileprovider.modules.MBTilesFileArchive;
import org.osmdroid.tileprovider.modules.SqlTileWriter;
import org.osmdroid.tileprovider.modules.ZipFileArchive;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.MapTileIndex;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.ScaleBarOverlay;
import org.osmdroid.views.overlay.TilesOverlay;
import org.osmdroid.views.overlay.compass.CompassOverlay;

/**
 * Besides being the map screen, the fragment declares osmdroid's IArchiveFile, whose members here
 * do nothing or return null, so tiles reach the map only through the providers set up in setupMap.
 * Most instance fields are scratch state for one setupMap run. They are not reset when a run
 * starts, so values such as markerStyle, minZoom and maxZoom carry over into the next build.
 */
public class MapFragment extends Fragment implements IArchiveFile {

    /**
     * Maps an archive file extension to the osmdroid reader class for it. It is filled once per
     * class load in the static block. setupMap later re-puts the zip and obb entries when
     * registering providers, which stores the same class again and leaves the map's content
     * unchanged.
     */
    static Map<String, Class<? extends IArchiveFile>> archiveTypes;
    private View fragmentView;
    /**
     * Id lists from the nearby queries of the showAllNearby branches in setupMap. Each is
     * overwritten by the latest query and may be null; the branches treat null like an empty
     * result and then build no group for that kind.
     */
    private String[] restaurantIds;
    private String[] shopIds;
    private String[] metroIds;
    private String[] toiletIds;
    private String[] favoriteIds;
    Context appContext;
    /**
     * Site groups for frequencies 1, 2 and 3, drawn with styles 8, 6 and 7 (green, orange and red
     * nodes in addLayers). A non-empty part starts with '0,1,<style>,' and ends with a comma, so
     * parts can be placed directly in front of the selected-site group. An empty query result sets
     * the part to an empty string instead of keeping the previous run's value.
     */
    private String sitesPart1 = "";
    private String sitesPart2 = "";
    private String sitesPart3 = "";
    /**
     * Restaurant or shop group for the selected item's category, used when no neighbours are
     * found; it is an empty string when the category has no ids.
     */
    private String categoryPart = "";
    /**
     * Groups appended after another group. Each starts with ',0,' so that it closes whatever
     * precedes it: '...,12' + ',0,2,1,5,6' gives '...,12,0,2,1,5,6'. After a part that already
     * ends with a comma this yields a doubled comma, and the empty entry it makes is skipped by
     * the readers.
     */
    private String restaurantsPart = "";
    private String shopsPart = "";
    private String metroPart = "";
    private String toiletsPart = "";
    private String favoritesPart = "";
    /**
     * Chosen per marker in addLayers from the record's preference value: 1 picks the plain node
     * icon and any other value the _pref icon. Menu types that do not look it up (toilets, metro,
     * favorites, menu 11) reuse whatever the previous marker, or the previous build, left here.
     */
    private int markerStyle = 1;
    /**
     * Type of the selected site; type 1 makes setupMap draw the site's linked nodes instead of the
     * sites of its category.
     */
    private int siteType = 0;
    /**
     * Id of the first checked favorite, used when the map falls back to centring on favorites.
     */
    private int siteId = 0;
    /**
     * Top zoom passed to TileUrlSource for the extra-map overlay. setupMap sets it to 18 just
     * before building that overlay, and to 17 when the map_bois_14_17__jpg map is shown.
     */
    int zoomPlusMax = 16;
    /**
     * Zoom bounds for the offline tile sources; maxZoom is also applied as the map's zoom cap.
     * setupMap lowers them for the cycling (14 to 16) and bus (15 to 16) overlays. As instance
     * fields they keep those values into later calls: minZoom, for example, stays 15 after the bus
     * overlay.
     */
    int minZoom = 14;
    int maxZoom = 18;
    /**
     * Last looked-up position as {latitude, longitude}, the order GeoPoint's constructor and the
     * JsGuideV current position use.
     */
    private Double[] coordinates = null;
    private int metroStyleCount = 0;
    /**
     * Default shared preferences, loaded in setupMap. isInOfflineMapArea reads the offline_map
     * flag from it, so it must run only after setupMap has assigned this field.
     */
    SharedPreferences preferences = null;

    static {
        // Extensions zip and obb always map to the zip reader; sqlite, mbtiles and gemf are added
        // only on API 10 (GINGERBREAD_MR1) and later.
        archiveTypes = new HashMap<String, Class<? extends IArchiveFile>>();
        archiveTypes.put("zip", ZipFileArchive.class);
        archiveTypes.put("obb", ZipFileArchive.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            archiveTypes.put("sqlite", DatabaseFileArchive.class);
            archiveTypes.put("mbtiles", MBTilesFileArchive.class);
            archiveTypes.put("gemf", GEMFFileArchive.class);
        }
        new DecimalFormat("##.########");
    }

    /**
     * Only inflates map_frag and keeps its root in fragmentView; no map configuration happens
     * here. setupMap finds the MapView through fragmentView, so it can run only after this method
     * has returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Allow every operation on the main thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // A thread policy applies to the calling thread as a whole, here the main thread. The
        // relaxed checks therefore stay in force for everything else that runs on that thread
        // after this view is created.
        StrictMode.setThreadPolicy(policy);

        Log.d("JS", "MapFragment___0_");
        // With a null parent the inflated root gets no layout parameters from a parent during
        // inflation; the framework attaches the returned view to the container itself.
        fragmentView = inflater.inflate(R.layout.map_frag, null);
        MapView mapView = (MapView) fragmentView.findViewById(R.id.map_frag1);
        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Tests the stored JsGuideV position only against the rectangles of the current cityIndex;
     * indexes 1 to 6 have rectangles and any other index returns false. RectF holds longitude as x
     * and latitude as y, so contains receives (longitude, latitude) and counts the left and top
     * edges as inside but the right and bottom edges as outside. Example: cityIndex 6 with
     * position 43.770 N, 11.254 E lies inside 11.251–11.257 by 43.767–43.776 and returns true. The
     * same point with cityIndex 1 returns false.
     */
    public static boolean isInCityBounds() {

        // Each rectangle is (west longitude, south latitude, east longitude, north latitude).
        // Latitude grows northward, so the southern edge is the smaller y and sits in top, which
        // keeps top below bottom as RectF.contains needs. For negative longitudes the west edge is
        // the more negative value for the same reason.
        RectF veniceMap = new RectF(12.336f, 45.433f, 12.341f, 45.438f);
        RectF parisMap = new RectF(2.28f, 48.845f, 2.357f, 48.875f);
        RectF parisMapEast = new RectF(2.40328f, 48.81627f, 2.46819f, 48.846645f);
        RectF parisMapWest = new RectF(2.226f, 48.8473f, 2.273f, 48.8818f);
        RectF newYorkMap = new RectF(-73.99f, 40.756f, -73.972f, 40.771f);
        RectF newYorkMapSouth = new RectF(-74.016f, 40.709f, -74.01f, 40.715f);
        RectF londonMap = new RectF(-0.146f, 51.498f, 0.122f, 51.509f);
        RectF romeMap = new RectF(12.48f, 41.885f, 12.494f, 41.896f);
        RectF florenceMap = new RectF(11.251f, 43.767f, 11.257f, 43.776f);

        boolean isInVenice = false;
        boolean isInParis = false;
        boolean isInNewYork = false;
        boolean isInLondon  = false;
        boolean isInRome  = false;
        boolean isInFlorence  = false;

        // The doubles are narrowed to float before the test. At these magnitudes a float keeps
        // about five decimal places, still finer than the third-decimal rectangle edges.
        if (JsGuideV.cityIndex == 1) {
            if (veniceMap.contains((float) JsGuideV.currentLongitude, (float) JsGuideV.currentLatitude)) {
                isInVenice = true;
            }
        }

        if (JsGuideV.cityIndex == 2) {
            // Three rectangles cover this city; the position counts if it falls in any one of
            // them.
            if (parisMap.contains((float) JsGuideV.currentLongitude, (float) JsGuideV.currentLatitude)
                    ||  parisMapEast.contains((float) JsGuideV.currentLongitude, (float) JsGuideV.currentLatitude)
                    ||  parisMapWest.contains((float) JsGuideV.currentLongitude, (float) JsGuideV.currentLatitude)
            ) {
                isInParis = true;
            }
        }

        if (JsGuideV.cityIndex == 3) {
            if (newYorkMap.contains((float) JsGuideV.currentLongitude, (float) JsGuideV.currentLatitude)
                    || newYorkMapSouth.contains((float) JsGuideV.currentLongitude, (float) JsGuideV.currentLatitude)
            ) {
                isInNewYork = true;
            }
        }

        if (JsGuideV.cityIndex == 4) {
            if (londonMap.contains((float) JsGuideV.currentLongitude, (float) JsGuideV.currentLatitude)
            ) {
                isInLondon = true;
            }
        }

        if (JsGuideV.cityIndex == 5) {
            if (romeMap.contains((float) JsGuideV.currentLongitude, (float) JsGuideV.currentLatitude)
            ) {
                isInRome = true;
            }
        }

        if (JsGuideV.cityIndex == 6) {
            if (florenceMap.contains((float) JsGuideV.currentLongitude, (float) JsGuideV.currentLatitude)
            ) {
                isInFlorence = true;
            }
        }


        // At most one flag can be true, since each block runs for a different cityIndex.
        boolean isInCityMap = isInVenice || isInParis || isInNewYork || isInLondon || isInRome || isInFlorence;
        Log.d("JS", "MapFrag__trackingLoc_me_avant___" + JsGuideV.trackingLocation + "__"  + (float) JsGuideV.currentLatitude + "__"  + (float) JsGuideV.currentLongitude+"_z=_" + isInCityMap);
        return isInCityMap;
    }

    /**
     * Returns the folder folderName inside the app's internal files directory, creating it and any
     * missing parents first. A failed mkdirs is only logged, so the returned File may point at a
     * folder that does not exist. Writes into it then fail inside the caller, as in
     * copyAssetToFile, where the open error is printed.
     */
    public static File getImageFolder(String folderName) {

        File image_folder = new File(MyApplication.getAppContext().getFilesDir(), folderName);

        if (image_folder.exists() == false) {

            boolean success = image_folder.mkdirs();
            if (!success) {
                Log.d("JS", "Problem creating Image folder"+image_folder);

            }
            Log.d("JS", "creating Image folder"+image_folder);

        }

        Log.d("JS", " Image folder exists"+image_folder);
        return image_folder;

    }

    /**
     * Reports whether the device's location setting is on. From API 19 (KITKAT) any LOCATION_MODE
     * other than 0 counts as on, and a missing setting is treated as 0, so as off. Below API 19
     * the allowed-providers string must be non-empty, so one enabled provider is enough.
     */
    private static boolean isLocationEnabled(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int mode;
            try {
                mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                mode = 0;
            }
            Log.d("JS", "JsGuideV_is location enabled____if______0");
            return (mode != 0); // 0 == LOCATION_MODE_OFF

        } else {
            String provider = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            Log.d("JS", "JsGuideV_is location enabled____else______" + (!TextUtils.isEmpty(provider)));
            return (!TextUtils.isEmpty(provider));
        }
    }

    /**
     * IArchiveFile members required by the declared interface. The fragment holds no archive, so
     * init and close have nothing to open or release.
     */
    @Override
    public void init(File pFile) {

    }

    @Override
    public void close() {

    }

    /**
     * Reports no tile source names, returning null rather than an empty set.
     */
    @Override
    public Set<String> getTileSources() {
        return null;
    }

    /**
     * Supplies no tile data for any tile source or tile index.
     */
    @Override
    public InputStream getInputStream(ITileSource pTileSource, long pMapTileIndex) {
        return null;
    }

    @Override
    public void setIgnoreTileSource(boolean pIgnoreTileSource) {

    }

    /**
     * Returns {minimum zoom, maximum zoom} for the current city, menu and tour; setupMap reads
     * only the maximum. Every listed city has minimum 12. Cities 2, 3 and 4 cap at 16, cities 1
     * and 6 at 17, and city 5 at 16 unless a tour sets its own zoom. For a cityIndex outside 1 to
     * 6 the array is empty.
     */
    public static int[] getZoomRange() {

        int[] zoomRange = new int[0];

        if (JsGuideV.cityIndex == 1) {
            zoomRange = new int[]{12, 17};
            try {
                // City 1 lowers its cap from 17 to 16 for site ids above 162 in menu type 1, and
                // for tours 14, 16, 17, 18 and 19 in menu type 3. Any exception is printed and the
                // cap assigned so far is kept.
                if (JsGuideV.menuType == 1 && JsGuideV.siteId > 162) {
                    zoomRange = new int[]{12, 16};
                }
                if (JsGuideV.menuType == 3 && (JsGuideV.tourId == 14 || JsGuideV.tourId == 16 || JsGuideV.tourId == 17 || JsGuideV.tourId == 18 || JsGuideV.tourId == 19)) {
                    zoomRange = new int[]{12, 16};
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (JsGuideV.cityIndex == 2) {
            zoomRange = new int[]{12, 16};
        }

        if (JsGuideV.cityIndex == 3) {
            zoomRange = new int[]{12, 16};
        }

        if (JsGuideV.cityIndex == 4) {
            zoomRange = new int[]{12, 16};
        }

        if (JsGuideV.cityIndex == 5) {
            zoomRange = new int[]{12, 16};
            // In menu type 3, city 5 takes the tour's stored zoom as the cap when it differs from
            // 16. A tour zoom of 15 gives {12, 15}, and one of 17 gives {12, 17}.
            if (JsGuideV.menuType == 3 && DataRepository.getTourZoomById(JsGuideV.tourId) != 16) {
                zoomRange = new int[]{12, DataRepository.getTourZoomById(JsGuideV.tourId)};
            }
        }

        if (JsGuideV.cityIndex == 6) {
            zoomRange = new int[]{12, 17};
        }
        return zoomRange;
    }

    /**
     * Decides whether the stored position lies inside the area covered by the current city's
     * offline maps. With the offline_map preference off, every position counts as inside.
     * Otherwise the city's rectangles are tested, each match sets a non-zero code, and the method
     * returns whether the sum of codes is non-zero. setupMap calls it after loading preferences
     * and clears trackingLocation on false.
     */
    public boolean isInOfflineMapArea() {
        // OpenStreetMap Offline Map areas

        if (!preferences.getBoolean("offline_map", false)) {
            return true;
        } else {

            // Rectangles use the same (west longitude, south latitude, east longitude, north
            // latitude) layout as isInCityBounds. Several of them overlap, which only changes
            // which code ends up stored.
            RectF venice1Map = new RectF(12.306f, 45.2228f, 12.3675f, 45.45f);
            RectF venice2Map = new RectF(12.343f, 45.45f, 12.3612f, 45.4663f);
            RectF venice3Map = new RectF(12.308f, 45.33f, 12.4f, 45.435f);

            RectF venice4Map = new RectF(12.4f, 45.483f, 12.424f, 45.5f);
            RectF venice5Map = new RectF(11.854f, 45.3844f, 12.2694f, 45.4552f);

            RectF parisMap = new RectF(2.2289f, 48.8137f, 2.48f, 48.904f);

            RectF newYorkMap = new RectF(-74.267685f, 40.486233f, -73.67318f, 40.917664f);
            RectF londonMap = new RectF(-0.216f, 51.4523f, 0.04f, 51.5722f);
            RectF londonMapLarge = new RectF(-0.38f, 51.3f, -0.05f, 51.7f);
            RectF londonMapWest = new RectF(-0.61f, 51.47f, -0.59f, 51.49f);
            RectF romeMap = new RectF(12.112f, 41.7f, 12.956f, 42.05f);
            RectF florenceMap = new RectF(11.195f, 43.755f, 11.2999f, 43.8108f);

            // Only zero versus non-zero matters for the result; the distinct values record which
            // rectangle matched last. Each block tests its own cityIndex, so at most one of these
            // becomes non-zero.
            int isInVenice = 0;
            int isInParis = 0;
            int isInNewYork = 0;
            int isInLondon = 0;
            int isInRome = 0;
            int isInFlorence = 0;

            // Later tests overwrite earlier ones, so the last matching rectangle sets the code. A
            // point inside both venice3Map and venice1Map, such as 45.40 N, 12.33 E, ends with
            // code 1.
            if (JsGuideV.cityIndex == 1) {
                if (venice5Map.contains((float) JsGuideV.currentLongitude, (float) JsGuideV.currentLatitude)) {
                    isInVenice = 5;
                }

                if (venice3Map.contains((float) JsGuideV.currentLongitude, (float) JsGuideV.currentLatitude)) {
                    isInVenice = 3;
                }

                if (venice2Map.contains((float) JsGuideV.currentLongitude, (float) JsGuideV.currentLatitude)) {
                    isInVenice = 2;
                }
                if (venice4Map.contains((float) JsGuideV.currentLongitude, (float) JsGuideV.currentLatitude)) {
                    isInVenice = 4;
                }
                if (venice1Map.contains((float) JsGuideV.currentLongitude, (float) JsGuideV.currentLatitude)) {
                    isInVenice = 1;
                }


            }
            if (JsGuideV.cityIndex == 2) {
                if (parisMap.contains((float) JsGuideV.currentLongitude, (float) JsGuideV.currentLatitude)) {
                    isInParis = 1;
                }

            }

            if (JsGuideV.cityIndex == 3) {
                if (newYorkMap.contains((float) JsGuideV.currentLongitude, (float) JsGuideV.currentLatitude)) {
                    isInNewYork = 1;
                }

            }

            // London first accepts the large or west rectangle (code 1), then raises the code to 2
            // inside the central one. Example: longitude -0.1, latitude 51.5 lies in
            // londonMapLarge (-0.38 to -0.05, 51.3 to 51.7) and in londonMap (-0.216 to 0.04,
            // 51.4523 to 51.5722), so the code ends at 2 and the method returns true.
            if (JsGuideV.cityIndex == 4) {
                if (londonMapLarge.contains((float) JsGuideV.currentLongitude, (float) JsGuideV.currentLatitude)
                || londonMapWest.contains((float) JsGuideV.currentLongitude, (float) JsGuideV.currentLatitude)) {
                    isInLondon = 1;
                }
                if (londonMap.contains((float) JsGuideV.currentLongitude, (float) JsGuideV.currentLatitude)
                ) {
                    isInLondon = 2;
                }

            }

            if (JsGuideV.cityIndex == 5) {
                if (romeMap.contains((float) JsGuideV.currentLongitude, (float) JsGuideV.currentLatitude)
                ) {
                    isInRome = 1;
                }

            }
            if (JsGuideV.cityIndex == 6) {
                if (florenceMap.contains((float) JsGuideV.currentLongitude, (float) JsGuideV.currentLatitude)
                ) {
                    isInFlorence = 2;
                }

            }

            // No match in the current city leaves every code at 0, so the method returns false.
            int isInCityMap = isInVenice + isInParis +isInNewYork + isInLondon + isInRome + isInFlorence;
            return (isInCityMap != 0);
        }
    }

    /**
     * Draws one group of the layer string built in setupMap. demMap[0] is the kind: 1 sites and
     * other points chosen by menu type, 2 restaurants, 3 itinerary KML, 4 shops, 5 metro, 6
     * toilets, 8 favorites. demMap[1] is the style, and every entry from index 2 is an id; empty
     * ids are skipped and other kinds draw nothing. Each drawn item is appended to mapView's
     * overlay list, so later items paint over earlier ones. The list is cleared before returning
     * so setupMap can reuse one buffer for every group, which means it must be modifiable.
     */
    public MapView addLayers(List<String> demMap, MapView mapView) {

        IMapController mapController = mapView.getController();
        // Local array that hides the field of the same name. It starts at {0, 0}, and an id whose
        // menu type matches no lookup keeps the previous id's position.
        Double[] coordinates = new Double[]{0.0, 0.0};
        GeoPoint startPoint = new GeoPoint(coordinates[0], coordinates[1]);
        String addLayerStyle = demMap.get(1);
        // Base of the drawable name, carried from one id to the next; each menu branch below
        // replaces it.
        String resourceImage = null;

        for (int demMapCount = 2; demMapCount < demMap.size(); demMapCount++) {

            // A fresh marker per entry, labelled with a single space until setLabelText supplies
            // text; markers made for empty entries are never added to the map.
            LabeledMarker markerTarget = new LabeledMarker(mapView," ");

            switch (demMap.get(0)) {

                // *** 1 sights
                case "1":
                    // Kind 1 does not fix the table: the menu type decides where the id is looked
                    // up. Menus 1 and 3 read sites, 2 restaurants and 4 shops; menu 5 with choice
                    // 3, 4 or 6 reads toilets, metro or favorites, and menu 11 favorites. Ids here
                    // are already non-zero integers, because setupMap only collects entries that
                    // parse as such.
                    if (!demMap.get(demMapCount).equals("")) {
                        int itemId = Integer.valueOf(demMap.get(demMapCount));
                        if (JsGuideV.menuType == 1) {
                            coordinates = DataRepository.getSiteLocationById(itemId);
                        }
                        if (JsGuideV.menuType == 2) {
                            coordinates = DataRepository.getRestLocationById(itemId);
                        }

                        if (JsGuideV.menuType == 3) {
                            coordinates = DataRepository.getSiteLocationById(itemId);
                        }
                        if (JsGuideV.menuType == 4) {
                            coordinates = DataRepository.getShopLocationById(itemId);
                        }
                        // Coordinates toilets markers
                        if (JsGuideV.menuType == 5 && JsGuideV.choiceCode == 3) {
                            coordinates = PoiDatabase2.getToiletLocation(itemId);
                        }
                        // Coordinates metro markers
                        if (JsGuideV.menuType == 5 && JsGuideV.choiceCode == 4) {
                            coordinates = PoiDatabase2.getMetroLocation(itemId);
                        }
                        // Coordinates favorites markers
                        if (JsGuideV.menuType == 5 && JsGuideV.choiceCode == 6) {
                            coordinates = DataRepository.getFavoriteLocationById(itemId);
                        }
                        if (JsGuideV.menuType == 11) {
                            coordinates = DataRepository.getFavoriteLocationById(itemId);
                        }
                        // coordinates is {latitude, longitude}, matching GeoPoint's argument
                        // order.
                        startPoint = new GeoPoint(coordinates[0], coordinates[1]);
                        // Kind 1 markers are centred on their point; the restaurant and shop kinds
                        // below anchor at the bottom centre instead.
                        markerTarget.setAnchor(0.5f, 0.5f);
                        markerTarget.setInfoWindow(new MoreInfoWindow(mapView));
                        // Site type 2 replaces the info window with the clipboard one. The type is
                        // looked up by id in the site table for every menu type, including those
                        // whose ids come from other tables.
                        if (DataRepository.getSiteTypeById(itemId) == 2) {
                            markerTarget.setInfoWindow(new ClipboardInfoWindow(mapView));
                        }
                        markerTarget.setPosition(startPoint);
                        if (JsGuideV.menuType == 1) {
                            markerTarget.setTitle(DataRepository.getSiteNfrById(demMap.get(demMapCount)));
                            markerTarget.setLabelText(DataRepository.getSiteNitById(demMap.get(demMapCount)));
                            markerTarget.setSubDescription(demMap.get(demMapCount));
                        }
                        if (JsGuideV.menuType == 2) {
                            markerTarget.setTitle(DataRepository.getRestNfrById(demMap.get(demMapCount)));
                            markerTarget.setSubDescription(DataRepository.getRestPriceById(demMap.get(demMapCount)));
                        }

                        if (JsGuideV.menuType == 3) {
                            markerTarget.setTitle(DataRepository.getSiteNfrById(demMap.get(demMapCount)));
                            markerTarget.setLabelText(DataRepository.getSiteNitById(demMap.get(demMapCount)));
                            markerTarget.setSubDescription(demMap.get(demMapCount));
                        }

                        if (JsGuideV.menuType == 4) {
                            markerTarget.setTitle(DataRepository.getShopNfrById(demMap.get(demMapCount)));
                            markerTarget.setSubDescription(DataRepository.getShopPriceById(demMap.get(demMapCount)));
                        }

                        // Toilets
                        if (JsGuideV.menuType == 5 && JsGuideV.choiceCode == 3) {
                            markerTarget.setTitle("WC");
                        }
                        // Metro
                        if (JsGuideV.menuType == 5 && JsGuideV.choiceCode == 4) {
                            markerTarget.setTitle("Metro");
                        }
                        // Favorite POI
                        if (JsGuideV.menuType == 5 && JsGuideV.choiceCode == 6) {
                            markerTarget.setTitle(DataRepository.getFavoriteNfrById(demMap.get(demMapCount)));
                        }
                        // All Favorite POI
                        if (JsGuideV.menuType == 11) {
                            markerTarget.setTitle(DataRepository.getFavoriteNfrById(demMap.get(demMapCount)));
                        }
                        // For sites, one field of the record (markerNop) gives both the icon name,
                        // prefixed with the current city's entry in JsGuideV.cityPrefixes, and the
                        // preference value that picks the plain or _pref node.
                        if (JsGuideV.menuType == 1) {
                            String markerNop = DataRepository.getSiteNopById(demMap.get(demMapCount));

                            markerStyle = DataRepository.getSitePrefByNop(markerNop);

                            resourceImage = JsGuideV.cityPrefixes[JsGuideV.cityIndex] + markerNop;
                        }

                        if (JsGuideV.menuType == 2) {
                            resourceImage = "ic_" + DataRepository.getRestTypeById(demMap.get(demMapCount));
                            markerStyle = DataRepository.getRestPrefById(demMap.get(demMapCount));
                        }

                        if (JsGuideV.menuType == 3) {
                            String markerNop = DataRepository.getSiteNopById(demMap.get(demMapCount));
                            markerStyle = DataRepository.getSitePrefByNop(markerNop);
                            resourceImage = JsGuideV.cityPrefixes[JsGuideV.cityIndex] + markerNop;
                        }
                        if (JsGuideV.menuType == 4) {
                            resourceImage = "ic_" + DataRepository.getShopTypeById(demMap.get(demMapCount));
                            markerStyle = DataRepository.getShopPrefById(demMap.get(demMapCount));
                        }
                        if (JsGuideV.menuType == 5 && JsGuideV.choiceCode == 3) {
                            resourceImage = "toilets";
                        }
                        if (JsGuideV.menuType == 5 && JsGuideV.choiceCode == 4) {
                            resourceImage = "metro";
                        }
                        if (JsGuideV.menuType == 5 && JsGuideV.choiceCode == 6) {
                            resourceImage = "favoriteplace32";
                        }
                        if (JsGuideV.menuType == 7) {
                            resourceImage = "map50_ico";
                        }
                        if (JsGuideV.menuType == 11) {
                            resourceImage = "favoriteplace32";
                        }

                        // Spaces are removed so the name can match a drawable resource name: a
                        // type value 'fast food' gives ic_fastfood, which is looked up below as
                        // ic_fastfood_ico.
                        resourceImage = resourceImage.replace(" ", "");

                        // The style sets the node icon and what the map does with this marker.
                        // Styles 1, 2, 6, 7, 8 and 10 use yellow, yellow, orange, red, green and
                        // red nodes, each with a _pref variant when markerStyle is not 1. Styles
                        // 1, 4, 9, 10, 11 and 12 recentre the map, and 1, 9 and 10 also open the
                        // info window; in a group with several ids the last one keeps the centre.
                        // Style 3 is the position marker, and an unknown style keeps the default
                        // marker icon.
                        switch (addLayerStyle) {
                            case "1":
                                if (markerStyle == 1) {
                                    markerTarget.setIcon(getResources().getDrawable(R.drawable.marker_node_yellow));
                                } else {
                                    markerTarget.setIcon(getResources().getDrawable(R.drawable.marker_node_yellow_pref));
                                }
                                // getIdentifier returns 0 when no drawable has the name, and
                                // getDrawable(0) then throws Resources.NotFoundException.
                                markerTarget.setImage(getResources().getDrawable(getResources().getIdentifier(resourceImage + "_ico", "drawable", "com.js.guide.firenze")));
                                markerTarget.showInfoWindow();
                                mapController.setCenter(startPoint);
                                break;

                            case "2":
                                Log.d("JS", "MapFragment_Metro_style case 2_");
                                if (markerStyle == 1) {
                                    markerTarget.setIcon(getResources().getDrawable(R.drawable.marker_node_yellow));
                                } else {
                                    markerTarget.setIcon(getResources().getDrawable(R.drawable.marker_node_yellow_pref));
                                }
                                markerTarget.setImage(getResources().getDrawable(getResources().getIdentifier(resourceImage + "_ico", "drawable", "com.js.guide.firenze")));
                                break;


                            case "3":
                                // Position marker icon: with fiveIndex 1 it is the empty pin; with
                                // fiveIndex 0 it is green when a fix is tracked and red otherwise.
                                // The single & evaluates both sides but gives the same result as
                                // && on booleans.
                                if (JsGuideV.trackingLocation == false & JsGuideV.fiveIndex == 0) {
                                    markerTarget.setIcon(getResources().getDrawable(R.drawable.me_red));
                                }
                                if (JsGuideV.trackingLocation == true & JsGuideV.fiveIndex == 0) {
                                    markerTarget.setIcon(getResources().getDrawable(R.drawable.me_green));
                                }
                                if (JsGuideV.fiveIndex == 1) {
                                    markerTarget.setIcon(getResources().getDrawable(R.drawable.null_pin));
                                }
                                Log.d("JS", "MapFragment_marker_me_" + JsGuideV.trackingLocation + "_______" + JsGuideV.fiveIndex);
                                break;

                            // Styles 4 and 5 mark an itinerary's first and last node with green
                            // and red flags; only the start recentres the map.
                            case "4":
                                markerTarget.setImage(getResources().getDrawable(getResources().getIdentifier(resourceImage + "_ico", "drawable", "com.js.guide.firenze")));
                                markerTarget.setIcon(getResources().getDrawable(R.drawable.green_flag));
                                mapController.setCenter(startPoint);
                                break;

                            case "5":
                                markerTarget.setImage(getResources().getDrawable(getResources().getIdentifier(resourceImage + "_ico", "drawable", "com.js.guide.firenze")));
                                markerTarget.setIcon(getResources().getDrawable(R.drawable.red_flag));
                                break;

                            case "6":
                                if (markerStyle == 1) {
                                    markerTarget.setIcon(getResources().getDrawable(R.drawable.marker_node_orange));
                                } else {
                                    markerTarget.setIcon(getResources().getDrawable(R.drawable.marker_node_orange_pref));
                                }
                                markerTarget.setImage(getResources().getDrawable(getResources().getIdentifier(resourceImage + "_ico", "drawable", "com.js.guide.firenze")));
                                break;

                            case "7":
                                if (markerStyle == 1) {
                                    markerTarget.setIcon(getResources().getDrawable(R.drawable.marker_node_red));
                                } else {
                                    markerTarget.setIcon(getResources().getDrawable(R.drawable.marker_node_red_pref));
                                }
                                markerTarget.setImage(getResources().getDrawable(getResources().getIdentifier(resourceImage + "_ico", "drawable", "com.js.guide.firenze")));
                                break;

                            case "8":
                                if (markerStyle == 1) {
                                    markerTarget.setIcon(getResources().getDrawable(R.drawable.marker_node_green));
                                } else {
                                    markerTarget.setIcon(getResources().getDrawable(R.drawable.marker_node_green_pref));
                                }
                                markerTarget.setImage(getResources().getDrawable(getResources().getIdentifier(resourceImage + "_ico", "drawable", "com.js.guide.firenze")));
                                break;

                            // Style 9 shows only the item's image over an empty node, recentres
                            // and opens the info window. Menu type 7 swaps the image for map50_ico
                            // and also animates to the point.
                            case "9":
                                mapController.setCenter(startPoint);
                                markerTarget.setIcon(getResources().getDrawable(R.drawable.marker_node_null));
                                String imageName = resourceImage + "_ico";

                                if (JsGuideV.menuType == 7) {
                                    mapController.setCenter(startPoint);
                                    mapController.animateTo(startPoint);
                                    imageName = "map50_ico";
                                }
                                markerTarget.setImage(getResources().getDrawable(getResources().getIdentifier(imageName, "drawable", "com.js.guide.firenze")));
                                markerTarget.showInfoWindow();
                                break;

                            case "10":
                                mapController.setCenter(startPoint);
                                if (markerStyle == 1) {
                                    markerTarget.setIcon(getResources().getDrawable(R.drawable.marker_node_red));
                                } else {
                                    markerTarget.setIcon(getResources().getDrawable(R.drawable.marker_node_red_pref));
                                }
                                markerTarget.setImage(getResources().getDrawable(getResources().getIdentifier(resourceImage + "_ico", "drawable", "com.js.guide.firenze")));
                                markerTarget.showInfoWindow();
                                break;

                            // Styles 11 and 12 both use the favorite icon and recentre, so with
                            // several favorites the map ends centred on the last one.
                            case "11":
                                mapController.setCenter(startPoint);
                                markerTarget.setIcon(getResources().getDrawable(R.drawable.ic_favorite_ico_30));
                                break;

                            case "12":
                                mapController.setCenter(startPoint);
                                markerTarget.setIcon(getResources().getDrawable(R.drawable.ic_favorite_ico_30));
                                break;
                        }

                        // Only entries with an id reach here, so the overlay list grows by exactly
                        // one marker per id.
                        mapView.getOverlays().add(markerTarget);

                    }
                    break;

                // *** 2 restaurants
                case "2":
                    // Kind 2 always reads the restaurant table, whatever the menu type. The info
                    // window is the clipboard one outside the restaurants menu. Style 2 opens it,
                    // which is how setupMap highlights the selected restaurant with a '0,2,2,<id>'
                    // group while neighbours use style 1.
                    if (!demMap.get(demMapCount).equals("")) {
                        int itemId = Integer.valueOf(demMap.get(demMapCount));
                        coordinates = DataRepository.getRestLocationById(itemId);
                        startPoint = new GeoPoint(coordinates[0], coordinates[1]);
                        Log.d("JS", "makeLayer__03____lat___" + coordinates[0] + "__long__" + coordinates[1]);
                        markerTarget.setAnchor(0.5f, 1.0f);
                        markerTarget.setPosition(startPoint);
                        markerTarget.setInfoWindow(new ClipboardInfoWindow(mapView));
                        if (JsGuideV.menuType == 2) {
                            markerTarget.setInfoWindow(new MoreInfoWindow(mapView));
                        }
                        markerTarget.setTitle(DataRepository.getRestNfrById(demMap.get(demMapCount)));
                        markerTarget.setSubDescription(demMap.get(demMapCount));
                        // Unlike kind 1, the subdescription keeps the id and the price goes into
                        // the snippet.
                        markerTarget.setSnippet(DataRepository.getRestPriceById(demMap.get(demMapCount)));
                        resourceImage = "ic_" + DataRepository.getRestTypeById(demMap.get(demMapCount));
                        resourceImage = resourceImage.replace(" ", "");
                        markerTarget.setIcon(getResources().getDrawable(R.drawable.ic_restau_ico));
                        int identifier;
                        try {
                            identifier = getResources().getIdentifier(resourceImage + "_ico", "drawable", "com.js.guide.firenze");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            identifier = 0;
                        }
                        markerTarget.setImage(getResources().getDrawable(identifier));
                        if (addLayerStyle.equals("2")) {
                            markerTarget.showInfoWindow();
                        }
                        mapView.getOverlays().add(markerTarget);
                    }
                    break;

                // *** 3 itinerary
                case "3":
                    // Kind 3 treats each id as a route. Asset 'kml<id>' is copied into files/kml,
                    // parsed, saved back to the same file and parsed again, and the features read
                    // become a folder overlay. For example, id 7 reads asset kml7 and writes
                    // files/kml/kml7.
                    if (!demMap.get(demMapCount).equals("")) {
                        Log.d("JS", "makeLayer__init_333333___kml________33333333333_" + demMap.get(demMapCount));
                        String kmlString = "kml" + demMap.get(demMapCount);

                        Log.d("JS", "MapActivity__kml__________" + kmlString);
                        copyAssetToFile(kmlString);
                        KmlDocumentStorage kmlStorage = new KmlDocumentStorage();
                        File kmlFile = kmlStorage.getDefaultPathForAndroid(kmlString);
                        Log.d("JS", "MapActivity__kml__________" + kmlFile + "_" + kmlString);
                        kmlStorage.parseKMLFile(kmlFile);
                        kmlStorage.saveAsKML(kmlFile);
                        // Only this second parse's result is kept, and it is only logged.
                        boolean kmlParsed = kmlStorage.parseKMLFile(kmlFile);
                        Style kmlDefaultStyle = null;

                        Log.d("JS", "MapActivity___4___" + kmlParsed);

                        // Each style gives the KML style the pin bitmap, a line colour, a line
                        // width and a fill colour. Style 1 uses width 10, styles 2 to 5 width 7,
                        // and styles 3 to 5 are identical. Any other style leaves kmlDefaultStyle
                        // null for buildOverlay.
                        switch (addLayerStyle) {
                            case "1":
                                Bitmap defaultIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.pin)).getBitmap();
                                kmlDefaultStyle = new Style(defaultIcon, 0x800000FF, 10.0f, Color.BLACK);
                                Log.d("JS", "MapActivity___uuuuuuuuuuuuuuuuuuuuuuuuuuu4___" + kmlParsed);

                            break;

                            case "2":
                                defaultIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.pin)).getBitmap();
                                kmlDefaultStyle = new Style(defaultIcon, 0x801010FF, 7.0f, Color.GREEN);
                                break;
                            case "3":
                                defaultIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.pin)).getBitmap();
                                kmlDefaultStyle = new Style(defaultIcon, 0x80FF0000, 7.0f, 0x80FF1010);
                                break;

                            case "4":
                                defaultIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.pin)).getBitmap();
                                kmlDefaultStyle = new Style(defaultIcon, 0x80FF0000, 7.0f, 0x80FF1010);
                                break;

                            case "5":
                                defaultIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.pin)).getBitmap();
                                kmlDefaultStyle = new Style(defaultIcon, 0x80FF0000, 7.0f, 0x80FF1010);
                                break;
                        }
                        // buildOverlay turns the parsed KML tree into overlays, using the default
                        // style for features without their own; the cast relies on the root
                        // yielding a folder overlay.
                        FolderOverlay kmlOverlay = (FolderOverlay) kmlStorage.mKmlRoot.buildOverlay(mapView, kmlDefaultStyle, null, kmlStorage);
                        mapView.getOverlays().add(kmlOverlay);
                    }
                    break;

                // *** 4 shops
                case "4":
                    // Kind 4 mirrors kind 2 for shops, with the shop icon. When the type image
                    // lookup throws Resources.NotFoundException, the marker is still added,
                    // without an image.
                    if (!demMap.get(demMapCount).equals("")) {
                        int itemId = Integer.valueOf(demMap.get(demMapCount));
                        coordinates = DataRepository.getShopLocationById(itemId);
                        startPoint = new GeoPoint(coordinates[0], coordinates[1]);
                        Log.d("JS", "makeLayer__03____lat___" + coordinates[0] + "__long__" + coordinates[1]);
                        markerTarget.setAnchor(0.5f, 1.0f);
                        markerTarget.setPosition(startPoint);
                        markerTarget.setInfoWindow(new ClipboardInfoWindow(mapView));
                        if (JsGuideV.menuType == 4) {
                            markerTarget.setInfoWindow(new MoreInfoWindow(mapView));
                        }
                        markerTarget.setTitle(DataRepository.getShopNfrById(demMap.get(demMapCount)));
                        markerTarget.setSubDescription(demMap.get(demMapCount));
                        markerTarget.setSnippet(DataRepository.getShopPriceById(demMap.get(demMapCount)));
                        resourceImage = "ic_" + DataRepository.getShopTypeById(demMap.get(demMapCount));
                        resourceImage = resourceImage.replace(" ", "");
                        markerTarget.setIcon(getResources().getDrawable(R.drawable.ic_shop_ico_30));
                        try {
                            markerTarget.setImage(getResources().getDrawable(getResources().getIdentifier(resourceImage + "_ico", "drawable", "com.js.guide.firenze")));
                        } catch (Resources.NotFoundException ex) {
                            ex.printStackTrace();
                        }
                        if (addLayerStyle.equals("2")) {
                            markerTarget.showInfoWindow();
                        }
                        mapView.getOverlays().add(markerTarget);
                    }
                    break;

                // *** 5 metro
                case "5":
                    // Kind 5 reads metro stops. City 1 uses its own station icon; other cities use
                    // the metro icon, switched to the tram icon in city 5 when the stop label
                    // starts with 'T' and to the metro-and-toilets icon in city 4 when the stop's
                    // line is '1'. The style code is not read for this kind.
                    if (!demMap.get(demMapCount).equals("")) {
                        Log.d("JS", "makeLayer__init_222222222_metro_222222222222222_" + demMap.get(demMapCount));
                        int itemId = Integer.valueOf(demMap.get(demMapCount));
                        coordinates = PoiDatabase2.getMetroLocation(itemId);
                        startPoint = new GeoPoint(coordinates[0], coordinates[1]);
                        Log.d("JS", "makeLayer__metro____lat___" + coordinates[0] + "__long__" + coordinates[1]);
                        markerTarget.setInfoWindow(new ClipboardInfoWindow(mapView));
                        markerTarget.setPosition(startPoint);
                        if (JsGuideV.cityIndex == 1) {
                            markerTarget.setIcon(getResources().getDrawable(R.drawable.vapo_station_ico_30));

                        } else {
                            markerTarget.setIcon(getResources().getDrawable(R.drawable.metro_station_ico_30));

                            if (JsGuideV.cityIndex == 5) {
                                if (PoiDatabase2.getMetroLabel(String.valueOf(itemId)).startsWith("T")) {
                                    markerTarget.setIcon(getResources().getDrawable(R.drawable.tram_station_ico_30));
                                }
                            }
                            if (JsGuideV.cityIndex == 4) {
                                if (PoiDatabase2.getMetroLine(String.valueOf(itemId)).equals("1")) {
                                    markerTarget.setIcon(getResources().getDrawable(R.drawable.ic_metro_toilets_ico));
                                }

                            }

                        }
                        // Each metro marker counts JsGuideV.defaultStep down by one without going
                        // below zero; defaultStep 3 with five metro ids ends at 0.
                        if (JsGuideV.defaultStep != 0) {
                            JsGuideV.defaultStep = JsGuideV.defaultStep - 1;
                        }

                        resourceImage = "metro";
                        markerTarget.setImage(getResources().getDrawable(getResources().getIdentifier(resourceImage + "_ico", "drawable", "com.js.guide.firenze")));
                        markerTarget.setTitle(PoiDatabase2.getMetroTitle(demMap.get(demMapCount)));
                        // Only cities 5 and 1 show the stop label as the subdescription.
                        if (JsGuideV.cityIndex == 5 || JsGuideV.cityIndex == 1) {
                            markerTarget.setSubDescription(PoiDatabase2.getMetroLabel(String.valueOf(itemId)));
                        }
                        Log.d("JS", "MapFragment_Metro_style case 2_" + metroStyleCount + "_____" + demMap.get(demMapCount) + "____" + PoiDatabase2.getMetroTitle(demMap.get(demMapCount)));
                        mapView.getOverlays().add(markerTarget);
                    }
                    break;

                // *** 6 toilets
                case "6":
                    // Kind 6 reads toilets. The title is 'WC' except in cities 6 and 1, where a
                    // field of the toilet record replaces it. No anchor is set, so the marker
                    // keeps osmdroid's default anchor.
                    if (!demMap.get(demMapCount).equals("")) {

                        int itemId = Integer.valueOf(demMap.get(demMapCount));
                        Log.d("JS", "makeLayer__init_8888_toilets_88888888_" + demMap.get(demMapCount));
                        coordinates = PoiDatabase2.getToiletLocation(itemId);
                        startPoint = new GeoPoint(coordinates[0], coordinates[1]);
                        markerTarget.setPosition(startPoint);
                        Log.d("JS", "makeLayer__toilets____lat___" + coordinates[0] + "__long__" + coordinates[1]);

                        markerTarget.setImage(getResources().getDrawable(R.drawable.ic_toilets_ico_30));
                        markerTarget.setInfoWindow(new ClipboardInfoWindow(mapView));
                        markerTarget.setTitle("WC");
                        if (JsGuideV.cityIndex == 6 || JsGuideV.cityIndex == 1) {
                            markerTarget.setTitle(PoiDatabase2.getToiletField(demMap.get(demMapCount)));

                        }
                        markerTarget.setIcon(getResources().getDrawable(R.drawable.ic_toilets_ico_30));
                        mapView.getOverlays().add(markerTarget);
                    }
                    break;

                // *** 8 favorites
                case "8":
                    // Kind 8 reads favorites. The name is both title and label, and the label is
                    // shown only when setLabelText accepts it.
                    if (!demMap.get(demMapCount).equals("")) {
                        int itemId = Integer.valueOf(demMap.get(demMapCount));
                        Log.d("JS", "makeLayer__init_8888_favorite_88888888_" + demMap.get(demMapCount));
                        coordinates = DataRepository.getFavoriteLocationById(itemId);
                        startPoint = new GeoPoint(coordinates[0], coordinates[1]);
                        markerTarget.setPosition(startPoint);
                        Log.d("JS", "makeLayer__favs____lat___" + coordinates[0] + "__long__" + coordinates[1]);
                        markerTarget.setImage(getResources().getDrawable(R.drawable.ic_favorite_ico_30));
                        markerTarget.setInfoWindow(new ClipboardInfoWindow(mapView));
                        markerTarget.setTitle(DataRepository.getFavoriteNfrById(demMap.get(demMapCount)));
                        markerTarget.setLabelText(DataRepository.getFavoriteNfrById(demMap.get(demMapCount)));
                        markerTarget.setIcon(getResources().getDrawable(R.drawable.ic_favorite_ico_30));
                        mapView.getOverlays().add(markerTarget);
                    }
                    break;
            }

        }
        // Emptying the caller's list is part of the contract: setupMap collects the next group in
        // this same list.
        demMap.clear();
        return mapView;
    }

    /**
     * Builds the whole map for the current JsGuideV state. It loads settings and starts helpers,
     * clears the overlays and picks the base and extra tile sources. It then settles the centre
     * point, places the position marker and sets the zoom, adds the scale bar and compass, and
     * finally feeds a layer string for the current menu to addLayers group by group. It needs
     * onCreateView to have run and an attached activity. Empty nearby or favorite results return
     * early with a toast, leaving the map without item layers.
     */
    public void setupMap() {

        // Load preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        preferences.edit();

         // Android 6 permissions
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION);

        // LocationAsked starts only when fine location is already granted.
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            // This check runs on every setupMap call, so LocationAsked is started on each rebuild
            // while the permission is granted.
            Intent intent = new Intent(getActivity(), LocationAsked.class);
            startActivity(intent);
        }

        // CompassJs
        if (JsGuideV.compassEnabled == 1) {
            Intent intent = new Intent(getActivity(), CompassJs.class);
            getActivity().startService(intent);
        }
        Log.d("JS", "MapFrag___1_tce_"
                + JsGuideV.menuType + "_"
                + JsGuideV.choiceCode + "_"
                + JsGuideV.stepCode + "_"
                + JsGuideV.siteId + "_"
                + JsGuideV.tourId + "_"
                + JsGuideV.fiveIndex
        );

        // *** load app settings
        AppSettings appSettings = new AppSettings(MyApplication.getAppContext());

        // startDelay 5 writes the current settings; any other value reads them back before the
        // database check.
        if (JsGuideV.startDelay == 5) {
            appSettings.saveSettings();
        } else
            {
            appSettings.loadSettings();
        }

        // check database
        DataRepository.ensureDatabaseReady();

        MapView mapView = (MapView) fragmentView.findViewById(R.id.map_frag1);

        // Overlays are cleared first so repeated calls rebuild the layers instead of stacking
        // copies on top of the previous build.
        mapView.getOverlays().clear();

        mapView.setUseDataConnection(false);

        mapView.setMultiTouchControls(true);

        appContext = MyApplication.getAppContext();

        // osmdroid sends this value as the User-Agent header of its tile downloads.
        Configuration.getInstance().setUserAgentValue("com.js.guide.firenze");

        // The tile cache is kept in the app's internal files directory.
        Configuration.getInstance().setOsmdroidTileCache(appContext.getFilesDir());
        File cacheFile = Configuration.getInstance().getOsmdroidTileCache();

        int cacheSize = Integer.parseInt(String.valueOf(cacheFile.length()));
        Log.d("JS", "MapFrag___1b cache file=" + cacheFile + "  size=" + cacheSize);

        // Without offline maps the base layer is the standard OpenStreetMap tile server, with
        // 256-pixel PNG tiles from zoom 12 to 18. With offline maps the view keeps its current
        // source, and the offline tiles come from the overlay added below.
        if (!preferences.getBoolean("offline_map", false)) {
            XYTileSource webSource = new XYTileSource("MapNik", 12, 18, 256, ".png",
                    new String[]{"https://tile.openstreetmap.org/"},
                    "\u00a9 OpenStreetMap contributors");

        mapView.setTileSource(webSource);
        }

        // Downloads are off while the sources are being changed and on from here; the later
        // repeated calls keep them on.
        mapView.setUseDataConnection(true);

        // Reading through the application context returns the same default preferences file as the
        // activity lookup above.
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        Boolean offlineMapAsked = preferences.getBoolean("offline_map", false);

        Boolean particularMapsAsked = preferences.getBoolean("particular_maps", false);
        Boolean cyclingMapAsked = preferences.getBoolean("cycling_maps", false);
        Log.d("JS", "MapFrag_" + "offlineMapAsked_" + offlineMapAsked + "_particularMapsAsked_" + particularMapsAsked + "_cyclingMapAsked_" + cyclingMapAsked + " JsGuideV.last_zoom_level " + JsGuideV.lastZoomLevel + "zoomLevel" + mapView.getZoomLevel());
        mapView.setMapListener(new MapListener() {
            @Override
            public boolean onZoom(final ZoomEvent e) {
                Log.d("JS", "MapFrag___zoomListener_" + mapView.getZoomLevel());
                // The last zoom level is kept in JsGuideV.lastZoomLevel, so the next setupMap
                // restores it.
                JsGuideV.lastZoomLevel = mapView.getZoomLevel();
                return false;
            }

            @Override
            public boolean onScroll(final ScrollEvent e) {
                return false;
            }
        });

        // base path of the offline tile archives
        File archiveFolder = new File(appContext.getFilesDir(), "Osm");
        // Splash.mapStorageMode picks where offline archives are read. Mode 1 uses internal
        // files/Osm and mode 2 Osm on the best external storage. Mode 3 uses the app's OBB folder,
        // or the OBB path under external storage when the third flag from checkObbFiles is set.
        // Any other value keeps the internal folder set above.
        switch (Splash.mapStorageMode) {
            case 1:
                archiveFolder = new File(appContext.getFilesDir(), "Osm");
                Log.d("JS", "MapFrag___32b0__file offilne =_" + archiveFolder);
                break;
            case 2:
                archiveFolder = new File(ExternalStorage.getBestExternalStorage(appContext), "Osm");
                break;
            case 3:
                // HashMap.put returns the value it replaces. The static block already mapped obb
                // to ZipFileArchive, so the provider registered for obb is ZipFileArchive.class.
                ArchiveFileFactory.registerArchiveFileProvider(archiveTypes.put("obb", ZipFileArchive.class), "obb");
                archiveFolder = appContext.getObbDir();
                Log.d("JS", "MapFrag___32b1__file offilne =_" + archiveFolder);
                boolean stateCheck[] = ExternalStorage.checkObbFiles(appContext);
                if (stateCheck[2]) {
                    archiveFolder = new File(ExternalStorage.getBestExternalStorage(appContext) + ("/Android/obb/" + appContext.getPackageName()));
                    Log.d("JS", "MapFrag___32b2__file offilne =_" + archiveFolder);
                }
                break;
            default:
                break;
        }

        // osmdroid looks for offline archives under this base path, so it is set before the
        // offline providers below are built.
        Configuration.getInstance().setOsmdroidBasePath(new File(String.valueOf(archiveFolder)));

        String osmCityMap;

        // osmCityMap becomes the tile source name of the offline overlay, and archive readers look
        // tiles up under the source name, so it must match the name used inside the city's
        // archive. City 5 has its own name, cities 1 to 4, 6 and 7 share one, and any other index
        // gives null.
        switch (JsGuideV.cityIndex) {

            case 1:
                osmCityMap = "MapQuest";
                break;

            case 2:
                // Paris
                osmCityMap = "MapQuest";
                break;

            case 3:
                // New-York
                osmCityMap = "MapQuest";
                break;

            case 4:
                // London
                osmCityMap = "MapQuest";
                break;

            case 5:
                // Rome
                osmCityMap = "r_roma_offline_global";
                break;

            case 6:
                // Firenze
                osmCityMap = "MapQuest";
                break;

            case 7:
                osmCityMap = "MapQuest";
                break;

            default:
                osmCityMap = null;
                break;
        }

        // With offline maps on, a separate provider serves the city archive as JPEG tiles between
        // minZoom and maxZoom on its own overlay, above the base map. The transparent loading
        // colour lets the base map show wherever no offline tile exists.
        if (preferences.getBoolean("offline_map", false)) {

            MapTileProviderArray mapTileProvider = new MapTileProviderBasic(MyApplication.getAppContext());

            // offline XYZ source
            XYTileSource offlineTileSource = new XYTileSource(osmCityMap, minZoom, maxZoom, 256, ".jpg",
                    new String[]{"https://tile.openstreetmap.org/"},
                    "\u00a9 OpenStreetMap contributors");

            mapTileProvider.setTileSource(offlineTileSource);

            TilesOverlay offlineMapOverlay = new TilesOverlay(mapTileProvider, MyApplication.getAppContext());
            offlineMapOverlay.setLoadingBackgroundColor(Color.TRANSPARENT);
            mapView.getOverlays().add(offlineMapOverlay);

        }

        // Set a particular map if menu site
        String particularMapPlus = " ";
        // For menu types 1 and 3 the site's record names an optional extra map. Any failure in the
        // lookup is printed and leaves the placeholder ' ', which is too short to be used.
        if (JsGuideV.menuType == 1 || JsGuideV.menuType == 3 ) {
            try {
                particularMapPlus = PoiDatabase2.getSitesMapPlug(DataRepository.getSiteNopById(String.valueOf(JsGuideV.siteId)));
                Log.d("JS", "MapFrag___32b20__test mapplug particular =" + particularMapPlus + "id= " + JsGuideV.siteId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String particularMap = particularMapPlus;
        if (JsGuideV.cityIndex == 2 && JsGuideV.menuType == 11 && JsGuideV.sixIndex == 1) {
            particularMap = "map_bois_14_17__jpg";
        }
        // Parks
        if (JsGuideV.cityIndex == 4 && JsGuideV.menuType == 11 && JsGuideV.sixIndex == 1) {
            particularMap = "l_parks_q44_jpg_15_18__jpg";
        }

        // Menu 11 always sets fiveIndex to 1, which selects the position marker icons and
        // geolocation toasts used for that state below.
        if (JsGuideV.menuType == 11 ) {
                JsGuideV.fiveIndex = 1;

        }
        Log.d("JS","MapFrag___32b20a__carte libre mapplug particular =" + particularMap + "editMap= " + JsGuideV.mapOpened + "editMapPlus= " + JsGuideV.sixIndex);

        // A usable extra-map name has at least seven characters and the form '<tile
        // source>__<extension>'. A shorter name clears sixIndex, so the zoom and scale changes for
        // extra maps are skipped too. For example, 'map_bois_14_17__jpg' splits into source
        // 'map_bois_14_17' and extension 'jpg'.
        int particularMapLength = particularMap.length();
        if (JsGuideV.sixIndex == 1 && particularMapLength < 7) {
            JsGuideV.sixIndex = 0;
        }
        if (JsGuideV.sixIndex == 1 && particularMapLength >= 7) {
            String[] osmMap = particularMap.split("__");
            String particularMapName = osmMap[0];
            String mapType = osmMap[1];

            try {
                zoomPlusMax = 18;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each extra overlay gets its own provider, so its source and zoom range stay
            // independent of the base map.
            MapTileProviderArray mapTileProvider = new MapTileProviderBasic(MyApplication.getAppContext());


            Log.d("JS", "MapFrag___32b21__mapplug particular =" + particularMapName + "type = " + mapType);

            // TileUrlSource gives this source its own URL rule; the source name keys the tiles and
            // the extension comes from the name's suffix.
            XYTileSource offlineTileSource = new TileUrlSource(particularMapName, minZoom, zoomPlusMax, 256, "." + mapType,
                    new String[]{"https://tile.openstreetmap.org/"},
                    "\u00a9 OpenStreetMap contributors");

            mapTileProvider.setTileSource(offlineTileSource);

            ((SqlTileWriter)mapView.getTileProvider().getTileWriter()).purgeCache(particularMapName);

            TilesOverlay offlineMapOverlay = new TilesOverlay(mapTileProvider, MyApplication.getAppContext());
            offlineMapOverlay.setLoadingBackgroundColor(Color.TRANSPARENT);
            offlineMapOverlay.setLoadingLineColor(Color.TRANSPARENT);
            mapView.getOverlays().add(offlineMapOverlay);
        }
        // With sevenIndex set, city 2 adds a cycling overlay whose source name carries the zoom
        // bounds: minZoom 14 and maxZoom 16 give 'Map_velo_14_16_v5'. The field writes also lower
        // the caps for the zoom steps below and for later calls.
        if (JsGuideV.sevenIndex > 0 && JsGuideV.cityIndex == 2) {

            Log.d("JS", "MapFrag___32b20__cycling map=_");

            maxZoom = 16;
            minZoom = 14;
            MapTileProviderArray mapTileProvider = new MapTileProviderBasic(MyApplication.getAppContext());

            Log.d("JS", "MapFrag___32b21__mapplug particular =_" + "Map_velo_" + minZoom + "_" + maxZoom + "_v5");

            XYTileSource offlineTileSource = new XYTileSource("Map_velo_" + minZoom + "_" + maxZoom + "_v5", minZoom, maxZoom, 256, ".png",
                    new String[]{"https://tile.openstreetmap.org/"},
                    "\u00a9 OpenStreetMap contributors");

            mapTileProvider.setTileSource(offlineTileSource);
            TilesOverlay offlineMapOverlay = new TilesOverlay(mapTileProvider, MyApplication.getAppContext());
                offlineMapOverlay.setLoadingBackgroundColor(Color.TRANSPARENT);
            mapView.getOverlays().add(offlineMapOverlay);
        }


        // Cities 5 and 6 with sevenIndex set add a bus overlay read from zip archives and named
        // from the bounds, 'busAll_15_16'. The base path is set again, and zip is registered with
        // the class already stored for that extension.
        if (JsGuideV.sevenIndex > 0 && (JsGuideV.cityIndex == 5 || JsGuideV.cityIndex == 6)) {

            maxZoom = 16;
            minZoom = 15;
        Configuration.getInstance().setOsmdroidBasePath(new File(String.valueOf(archiveFolder)));

            Log.d("JS", "MapFrag___32b2__file particular =_" + archiveFolder);

            ArchiveFileFactory.registerArchiveFileProvider(archiveTypes.put("zip", ZipFileArchive.class),"zip");
            MapTileProviderArray mapTileProvider = new MapTileProviderBasic(MyApplication.getAppContext());
            XYTileSource offlineTileSource = new XYTileSource("busAll_"+ minZoom + "_" + maxZoom, minZoom, maxZoom, 256, ".jpg",
                    new String[]{"https://tile.openstreetmap.org/"},
                    "\u00a9 OpenStreetMap contributors");

            mapTileProvider.setTileSource(offlineTileSource);
            TilesOverlay offlineMapOverlay = new TilesOverlay(mapTileProvider, MyApplication.getAppContext());
            offlineMapOverlay.setLoadingBackgroundColor(Color.TRANSPARENT);

            mapView.getOverlays().add(offlineMapOverlay);
        }

        mapView.setMultiTouchControls(true);

        mapView.setUseDataConnection(true);
        int compassEnabled = JsGuideV.compassEnabled;

        Log.d("JS","MapFrag___GPS ajust=_"+JsGuideV.fiveIndex+"loc onOff=" + JsGuideV.twoIndex);

        if (JsGuideV.fiveIndex == 1) {
            // After the toast locationPrompted is 1, so later builds skip it while the flag stays
            // 1; both tests read the same field.
            if (JsGuideV.locationPrompted == 0 && JsGuideV.locationPrompted == 0) {
                Toast.makeText(getActivity(), getString(R.string.start_geoloc), Toast.LENGTH_LONG).show();
                JsGuideV.locationPrompted = 1;
            }
        }
        Log.d("JS", "Location find________" + JsGuideV.currentLatitude +"____"+ JsGuideV.currentLongitude);

        Log.d("JS","MapActivity___41___");

        Log.d("JS","MapFrag__trackingLoc_me_fix___" + JsGuideV.trackingLocation + "__"  + JsGuideV.currentLatitude + "__"  + JsGuideV.fiveIndex);

        // Created now and configured once the centre point is known.
        Marker positionMarker = new Marker(mapView);

        // Check offline geolocation detection area
        Boolean isMeIntoOfflineMap = isInOfflineMapArea();

        // A position outside every offline area clears trackingLocation. When the offline_map preference
        // is off, isInOfflineMapArea always returns true.
        if (isMeIntoOfflineMap) {
            JsGuideV.trackingLocation = true;
        } else {
            JsGuideV.trackingLocation = false;
        }
        Log.d("JS","MapFrag__trackingLoc_me_apres_test interieur carte__" + JsGuideV.trackingLocation + " isMeIntoOfflineMap = "+isMeIntoOfflineMap);

        // Location switched off in settings overrides the area test and also resets twoIndex and
        // locationSignalLevel.
        if (!isLocationEnabled(MyApplication.getAppContext())) {
            JsGuideV.twoIndex = 0;
            JsGuideV.trackingLocation = false;
            JsGuideV.locationSignalLevel = 0;
            Log.d("JS", "Location not available____location__");
        }

        // A current position equal to home on either axis counts as no real fix; a matching
        // latitude alone is enough to clear trackingLocation.
        if (JsGuideV.currentLatitude == JsGuideV.homeLatitude) {
            Log.d("JS", "Location me= " + JsGuideV.currentLatitude +"___fix= "+ JsGuideV.homeLatitude);
            JsGuideV.trackingLocation = false;
        }
        if (JsGuideV.currentLongitude == JsGuideV.homeLongitude) {
            Log.d("JS", "Location me= " + JsGuideV.currentLongitude +"___fix= "+ JsGuideV.homeLongitude);
            JsGuideV.trackingLocation = false;
        }

        Log.d("JS","MapFrag__trackingLoc_me_fix__00_" + JsGuideV.trackingLocation + "_mapajust_" + JsGuideV.fiveIndex);

        if (JsGuideV.trackingLocation == false && JsGuideV.fiveIndex == 1) {
            Toast.makeText(getActivity(), getString(R.string.no_geolocation), Toast.LENGTH_SHORT).show();
        }

        // Without a fix, or with fiveIndex 0, the centre falls back to home and then to a
        // menu-specific point. That point is the tour centre for menu 3 steps 0 and 1, and the
        // selected site for menu 3 step 2 and menu 1. Menu 2 uses the restaurant, menu 4 the shop,
        // and menu 5 choice 6 the first checked favorite. These writes change the shared current
        // position, which the nearby queries below then measure from.
        if (JsGuideV.trackingLocation == false || JsGuideV.fiveIndex == 0) {
            JsGuideV.currentLatitude = JsGuideV.homeLatitude;
            JsGuideV.currentLongitude = JsGuideV.homeLongitude;
            if (JsGuideV.menuType == 3 & JsGuideV.stepCode <= 1 ) {
                // The tour record gives the id of its centre site, whose location is then looked
                // up.
                coordinates = DataRepository.getSiteLocationById(DataRepository.getTourCentreById(JsGuideV.tourId));
                JsGuideV.currentLatitude = coordinates[0];
                JsGuideV.currentLongitude = coordinates[1];
                Log.d("JS","MapFrag__trackingLoc_me_fix___" + JsGuideV.trackingLocation + "__"  + coordinates[0]);
            }
            if (JsGuideV.menuType == 3 & JsGuideV.stepCode == 2 ) {
                coordinates = DataRepository.getSiteLocationById(JsGuideV.siteId);
                JsGuideV.currentLatitude = coordinates[0];
                JsGuideV.currentLongitude = coordinates[1];
            }
            if (JsGuideV.menuType == 1 ) {
                coordinates = DataRepository.getSiteLocationById(JsGuideV.siteId);
                JsGuideV.currentLatitude = coordinates[0];
                JsGuideV.currentLongitude = coordinates[1];
                Log.d("JS","MapFrag__trackingLoc_me_fix___" + JsGuideV.trackingLocation + "__"  + coordinates[0]);
            }
            if (JsGuideV.menuType == 2 ) {
                coordinates = DataRepository.getRestLocationById(JsGuideV.siteId);
                JsGuideV.currentLatitude = coordinates[0];
                JsGuideV.currentLongitude = coordinates[1];
                Log.d("JS","MapFrag__trackingLoc_me_fix___" + JsGuideV.trackingLocation + "__"  + coordinates[0]);
            }


            if (JsGuideV.menuType == 4 ) {
                coordinates = DataRepository.getShopLocationById(JsGuideV.siteId);
                JsGuideV.currentLatitude = coordinates[0];
                JsGuideV.currentLongitude = coordinates[1];
                Log.d("JS","MapFrag__trackingLoc_me_fix___" + JsGuideV.trackingLocation + "__"  + coordinates[0]);
            }

            if (JsGuideV.menuType == 5 && JsGuideV.choiceCode == 6 ) {
                String[] favIcIds = DataRepository.getFavoriteIdChecked();

                if (favIcIds != null && favIcIds.length > 0) {
                    siteId = Integer.parseInt(favIcIds[0]);
                    coordinates = DataRepository.getFavoriteLocationById(siteId);

                    JsGuideV.currentLatitude = coordinates[0];
                    JsGuideV.currentLongitude = coordinates[1];
                    Log.d("JS","MapFrag__fav_"+ coordinates[0]);
                }
            }
        }
        // Icon and snippet follow the state. A fix with fiveIndex 1 gives a green 'You are here'.
        // fiveIndex 0 gives an empty pin. No fix in fiveIndex 1 gives a red 'Fictive location'
        // plus a toast. Other fiveIndex values keep osmdroid's default icon.
        if (JsGuideV.trackingLocation == true & JsGuideV.fiveIndex == 1) {
            positionMarker.setIcon(getResources().getDrawable(R.drawable.me_green));
            positionMarker.setSnippet("You are here");
        }

        if ( JsGuideV.fiveIndex == 0) {
            positionMarker.setIcon(getResources().getDrawable(R.drawable.null_pin));
            positionMarker.setSnippet("You are here");
        }

        if (JsGuideV.trackingLocation == false & (JsGuideV.fiveIndex == 1)) {
            positionMarker.setIcon(getResources().getDrawable(R.drawable.me_red));
            positionMarker.setSnippet("Fictive location");
            Toast.makeText(getActivity(), getString(R.string.no_geolocation), Toast.LENGTH_SHORT).show();
        }

        // The marker sits on the possibly replaced current position, anchored at its bottom centre
        // so the pin tip marks the point.
        GeoPoint startPoint  = new GeoPoint(JsGuideV.currentLatitude, JsGuideV.currentLongitude);
        positionMarker.setPosition(startPoint);
        positionMarker.setAnchor(0.5f, 1.0f);
        mapView.getOverlays().add(positionMarker);

        // Controller settings
        IMapController mapController = mapView.getController();

        // Online maps without sevenIndex 1 allow zoom 18. Otherwise the cap comes from
        // getZoomRange and the saved zoom is clamped to it: offline city 2 caps at 16, so a saved
        // zoom of 17.5 becomes 16.
        if (!preferences.getBoolean("offline_map", false) && JsGuideV.sevenIndex != 1) {

            maxZoom = 18;
            mapView.setMaxZoomLevel(18.0);
            Log.d("JS", "MapFrag _1_max zoom_level  = " + String.valueOf(Double.valueOf(18.0)) + "__last zoom_level  = " + JsGuideV.lastZoomLevel);
        } else {

            maxZoom = getZoomRange()[1];
            mapView.setMaxZoomLevel((double) maxZoom);
            if (JsGuideV.lastZoomLevel > maxZoom) {
                JsGuideV.lastZoomLevel = maxZoom;
            }
            Log.d("JS", "MapFrag _0_zoom_level  = " + Double.valueOf(maxZoom));
        }
        // The calls that follow may change the zoom again. The call at the end of this block uses
        // lastZoomLevel and replaces any setZoom in between that did not also write lastZoomLevel.
        mapController.setZoom(JsGuideV.lastZoomLevel);

        // Rome with the bus map fixes zoom at 16. Writing lastZoomLevel keeps that value through
        // the final setZoom below.
        if (JsGuideV.sevenIndex > 0 && (JsGuideV.cityIndex == 5 )){
            maxZoom = 16;
            minZoom = 15;
            JsGuideV.lastZoomLevel = 16;
            mapController.setZoom((double) 16);
        }
        // This tour zoom is not written to lastZoomLevel, so the setZoom(lastZoomLevel) below
        // replaces it.
        if (preferences.getBoolean("offline_map", false) && JsGuideV.menuType == 3 && DataRepository.getTourZoomById(JsGuideV.tourId) != 16 && JsGuideV.cityIndex == 5 ) {
            mapController.setZoom((double) (DataRepository.getTourZoomById(JsGuideV.tourId)));
        }
        // Scales tiles to the screen density so they keep their physical size on dense screens.
        mapView.setTilesScaledToDpi(true);

        // Extra maps other than the two named ones raise the cap to 18, and outside city 4 they
        // draw tiles at scale factor 2.
        if (JsGuideV.sixIndex == 1 && (!particularMap.equals("map_bois_14_17__jpg") && !particularMap.equals("l_parks_q44_jpg_15_18__jpg") )) {
            Log.d("JS", "MapFrag __mapparticular hors bois");
            mapView.setMaxZoomLevel((double) 18);
            mapController.setZoom((double) 18);
            if (JsGuideV.cityIndex != 4) {
                mapView.setTilesScaleFactor(2.0f);
            }

        }
        // The map_bois_14_17__jpg map caps zoom at 17 and clamps the saved zoom to it, so 18
        // becomes 17.
        if (JsGuideV.cityIndex == 2 && JsGuideV.sixIndex == 1 && particularMap.equals("map_bois_14_17__jpg")) {
            Log.d("JS", "MapFrag __mapparticular paris bois lastZoomLevel=" + JsGuideV.lastZoomLevel);
            zoomPlusMax = 17;
            maxZoom = 17;
            mapView.setMaxZoomLevel((double) 17);
            if (JsGuideV.lastZoomLevel >17) {
                JsGuideV.lastZoomLevel = 17;
            }
        }
        Log.d("JS", "MapFrag __zoom_level 1  " + JsGuideV.lastZoomLevel + " max zoom =  " + maxZoom  + " zoomMapPlusMax =  " + zoomPlusMax + "lastZoomLevel=" +JsGuideV.lastZoomLevel);
        mapController.setZoom((double) JsGuideV.lastZoomLevel);

        startPoint  = new GeoPoint(JsGuideV.currentLatitude, JsGuideV.currentLongitude);

            // Centring follows the zoom so the point is placed at the final zoom; animateTo then
            // moves to the same point.
            mapView.getController().setCenter(startPoint);

        mapController.setCenter(startPoint);
        mapController.animateTo(startPoint);

        // Scale bar and compass are added after the position marker and before the item layers, so
        // item markers paint above them.
        ScaleBarOverlay myScaleBarOverlay = new ScaleBarOverlay(mapView);
        mapView.getOverlays().add(myScaleBarOverlay);

        CompassOverlay compassOverlay = new CompassOverlay(getActivity(), mapView);
        // enableCompass starts reading the orientation sensor for the compass rose.
        compassOverlay.enableCompass();
        mapView.getOverlays().add(compassOverlay);

        mapView.setBuiltInZoomControls(true);

        // A second location check after the map is built; it resets only twoIndex.
        if (!isLocationEnabled(MyApplication.getAppContext())) {
            JsGuideV.twoIndex = 0;
            Log.d("JS", "Location not available___________");
        }

        // Starts as an empty list, so menus or branches that build nothing are skipped by the size
        // test below.
        List<String> demMap = new ArrayList<>();
        String demMapString = null;

        Log.d("JS", "MapFrag___4_" + "type=_" + JsGuideV.menuType + "_choix=" + JsGuideV.choiceCode + "_etap=" + JsGuideV.stepCode + "_site=" + JsGuideV.siteId + "_tour=" + JsGuideV.tourId + "_ses=" + JsGuideV.quartierId);


        // Each menu builds a comma-separated layer string of groups '0,<kind>,<style>,<ids>'
        // closed by a final ',0', using the codes addLayers reads. Groups drawn later paint over
        // earlier ones, so selected items are placed after their neighbours.
        switch (JsGuideV.menuType) {


            case 1:

                //***** sites
                if (JsGuideV.stepCode == 0) {
                    switch (JsGuideV.choiceCode) {

                        // More visited
                        case 0:
                            // Choice 0 draws the category's non-preferred sites with style 8.
                            demMapString = "0,1,8," + ArrayJoiner.join(DataRepository.getUnprefSitesByCat(JsGuideV.quartierId), ",") + ",0";
                            demMap = Arrays.asList(demMapString.split(","));
                            Log.d("JS", "MapActivity___5 sites pref___" + JsGuideV.menuType + "____" + JsGuideV.choiceCode + "____" + JsGuideV.stepCode);
                            Log.d("JS", "MapActivity__demMap__0__" + demMap + "_0_");
                            break;

                        // Single site
                        case 1:
                            Log.d("JS", "MapActivity___search_type=_" + JsGuideV.menuType + "_choix=" + JsGuideV.choiceCode + "_etap=" + JsGuideV.stepCode + "_site=" + JsGuideV.siteId + "_tour=" + JsGuideV.tourId + "_ses=" + JsGuideV.quartierId);
                            // A single site, '0,1,1,<siteId>,0', drawn with style 1, which
                            // recentres on it and opens its info window.
                            demMap = Arrays.asList(new String[]{"0", "1", "1", String.valueOf(JsGuideV.siteId), "0"});
                            break;

                        // Three stars
                        case 3:
                            // Three-star sites of the category with style 7; a null result leaves
                            // demMap empty and draws nothing.
                            String[] starsTour = DataRepository.getThreeStarSitesByCat(JsGuideV.quartierId);
                            if (starsTour != null) {
                                demMapString = "0,1,7," + ArrayJoiner.join(starsTour, ",") + ",0";
                                demMap = Arrays.asList(demMapString.split(","));
                                Log.d("JS", "MapActivity___6 sites tous___" + JsGuideV.menuType + "____" + JsGuideV.choiceCode + "____" + JsGuideV.stepCode);
                                Log.d("JS", "MapActivity__demMap__0__" + demMap + "_0_");
                            }

                            break;

                        // Close with bus or metro
                        case 2:
                            if (JsGuideV.stepCode != 0) {

                                String[] nearbySites = DataRepository.getSitesNearby(JsGuideV.choiceCode, JsGuideV.currentLatitude, JsGuideV.currentLongitude, JsGuideV.shopRadius);

                                if (nearbySites != null && nearbySites.length > 0) {
                                    Log.d("JS", "MapActivity__demMap__sites restProxi[0]=_" + nearbySites[0] + "_tce=_" + JsGuideV.tceCode);
                                    demMapString = "0,1,6," + ArrayJoiner.join(nearbySites, ",") + ",0,1,1," + String.valueOf(JsGuideV.siteId) + ",0";
                                    demMap = Arrays.asList(demMapString.split(","));
                                } else {
                                    demMapString = "0,1,1," + String.valueOf(JsGuideV.siteId) + ",0";
                                    demMap = Arrays.asList(demMapString.split(","));
                                }

                            }
                        break;

                    }

                }

                // sub Menu
                if (JsGuideV.stepCode == 1) {

                    // Sites of frequencies 1, 2 and 3 within siteRadius of the current position
                    // give the style 8, 6 and 7 groups.
                    if (JsGuideV.stepCode != 0 && JsGuideV.choiceCode == 2) {
                        Log.d("JS", "MapFrag__tce 112___" + JsGuideV.trackingLocation + "__" + JsGuideV.currentLatitude + "__" + JsGuideV.currentLongitude);
                        String[] idsPerso = DataRepository.getSitesNearby(1, JsGuideV.currentLatitude, JsGuideV.currentLongitude, JsGuideV.siteRadius);
                        String[] idsPref = DataRepository.getSitesNearby(2, JsGuideV.currentLatitude, JsGuideV.currentLongitude, JsGuideV.siteRadius);
                        String[] idsStars = DataRepository.getSitesNearby(3, JsGuideV.currentLatitude, JsGuideV.currentLongitude, JsGuideV.siteRadius);

                        if (idsPerso != null && idsPerso.length > 0){
                            sitesPart1 = "0,1,8," + ArrayJoiner.join(idsPerso, ",") + ",";
                        } else { sitesPart1 = "";}

                        if (idsPref != null && idsPref.length > 0) {
                            sitesPart2 =  "0,1,6," + ArrayJoiner.join(idsPref, ",") + ",";
                        } else {sitesPart2 = "";}

                        if (idsStars != null && idsStars.length > 0) {
                            sitesPart3 =  "0,1,7," + ArrayJoiner.join(idsStars, ",") + ",";
                        } else {sitesPart3 = "";}

                        Log.d("JS", "MapActivity__demMap__sites restProxi[0]=__tce=_" + JsGuideV.tceCode);

                        // showAllNearby 0 shows only sites around the selected one. Value 1 adds
                        // restaurants, toilets, favorites, shops and metro within the given radius
                        // of the selected site.
                        if (JsGuideV.showAllNearby == 0) {
                            // Example: ids 3 and 4 for frequency 1, none for 2, id 9 for 3 and
                            // site 12 give '0,1,8,3,4,0,1,7,9,0,1,1,12,0'. Sites 3 and 4 are drawn
                            // green and 9 red, then 12 on top with its window open.
                            demMapString = sitesPart1 + sitesPart2 + sitesPart3 + "0,1,1," + String.valueOf(JsGuideV.siteId) + ",0";
                            Log.d("JS", "MapActivity__demMap__sites _demMapString=_" + demMapString);
                        }

                        if (JsGuideV.showAllNearby == 1) {
                            // Neighbour lookups here measure from the selected site, not from the
                            // current position, and use the fixed counts and radii shown.
                            coordinates = DataRepository.getSiteLocationById(JsGuideV.siteId);
                            String[] nearestMetros = PoiDatabase2.getNearestMetros(5, coordinates[0], coordinates[1], 10);
                            metroIds = PoiDatabase2.getNearestMetros(5, coordinates[0], coordinates[1], 10);
                            shopIds = DataRepository.getShopsNearby(2, coordinates[0], coordinates[1], 1000);
                            restaurantIds = DataRepository.getRestsNearby(2, coordinates[0], coordinates[1], 1000);
                            favoriteIds = DataRepository.getFavoritesNearby(2, coordinates[0], coordinates[1], 1000);
                            toiletIds = PoiDatabase2.getNearestToilets(5, coordinates[0], coordinates[1], 1000);

                            if (shopIds != null && shopIds.length > 0) {
                                shopsPart =  ",0,4,1," + ArrayJoiner.join(shopIds, ",");
                            } else {shopsPart = "";}

                            if (restaurantIds != null && restaurantIds.length > 0) {
                                restaurantsPart =  ",0,2,1," + ArrayJoiner.join(restaurantIds, ",");
                            } else {restaurantsPart = "";}

                            if (toiletIds != null && toiletIds.length > 0) {
                                toiletsPart =  ",0,6,1," + ArrayJoiner.join(toiletIds, ",");
                            } else {toiletsPart = "";}

                            if (favoriteIds != null && favoriteIds.length > 0) {
                                favoritesPart =  ",0,8,1," + ArrayJoiner.join(favoriteIds, ",");
                            } else {favoritesPart = "";}

                            if (metroIds != null && metroIds.length > 0) {
                                metroPart =  ",0,5,2," + ArrayJoiner.join(metroIds, ",");
                            } else {metroPart = "";}

                            // The selected-site group comes after all neighbour groups and is
                            // followed by a second metro group for the nearest stops.
                            demMapString = sitesPart1 + sitesPart2 + sitesPart3 + restaurantsPart + toiletsPart + favoritesPart + shopsPart + metroPart + ",0,1,1," + String.valueOf(JsGuideV.siteId) + ",0,5,2," + ArrayJoiner.join(nearestMetros, ",") + ",0";
                        }
                        demMap = Arrays.asList(demMapString.split(","));
                    } else {
                        // Other choices take the category from the selected site and store it in
                        // the shared JsGuideV.quartierId, which later menus also read.
                        JsGuideV.quartierId = DataRepository.getSiteCatById(JsGuideV.siteId);
                        siteType = DataRepository.getSiteTypeById(JsGuideV.siteId);

                        // Script type = 1
                        if (siteType == 1) {
                            // For site type 1 the record's linked-node list is spliced in
                            // unchanged and split on commas later, so it must hold comma-separated
                            // ids.
                            sitesPart1 = "0,1,8," + DataRepository.getSiteLinkedNodesById(JsGuideV.siteId) + ",";
                            demMapString = sitesPart1 + "0,1,1," + String.valueOf(JsGuideV.siteId) + ",0";

                            Log.d("JS", "MapActivity__demMap__ sites liés =" + demMapString + "__type___" + siteType);
                        } else {

                            Log.d("JS", "MapActivity__demMap__sites _tce=_" + JsGuideV.tceCode);
                            String[] idsPerso = DataRepository.getIdsByCatAndFreq("sites", 1, JsGuideV.quartierId);
                            String[] idsPref = DataRepository.getIdsByCatAndFreq("sites", 2, JsGuideV.quartierId);
                            String[] idsStars = DataRepository.getIdsByCatAndFreq("sites", 3, JsGuideV.quartierId);

                            if (idsPerso != null && idsPerso.length > 0){
                                sitesPart1 = "0,1,8," + ArrayJoiner.join(idsPerso, ",") + ",";
                            } else { sitesPart1 = "";}

                            if (idsPref != null && idsPref.length > 0) {
                                sitesPart2 =  "0,1,6," + ArrayJoiner.join(idsPref, ",") + ",";
                            } else {sitesPart2 = "";}


                            if (idsStars != null && idsStars.length > 0) {
                                sitesPart3 =  "0,1,7," + ArrayJoiner.join(idsStars, ",") + ",";
                            } else {sitesPart3 = "";}

                            Log.d("JS", "MapActivity__demMap__sites _tce=_" + JsGuideV.tceCode+"_sp1=_"+sitesPart1);

                            // Global menu
                            if (JsGuideV.showAllNearby == 0) {
                                demMapString = sitesPart1 + sitesPart2 + sitesPart3 + "0,1,1," + String.valueOf(JsGuideV.siteId) + ",0";
                            }

                            // Nearest Menu
                            if (JsGuideV.showAllNearby == 1) {
                                coordinates = DataRepository.getSiteLocationById(JsGuideV.siteId);
                                metroIds = PoiDatabase2.getNearestMetros(5, coordinates[0], coordinates[1], 10);
                                shopIds = DataRepository.getShopsNearby(2, coordinates[0], coordinates[1], 1000);
                                restaurantIds = DataRepository.getRestsNearby(2, coordinates[0], coordinates[1], 1000);
                                favoriteIds = DataRepository.getFavoritesNearby(2, coordinates[0], coordinates[1], 1000);
                                toiletIds = PoiDatabase2.getNearestToilets(5, coordinates[0], coordinates[1], 1000);

                                if (shopIds != null && shopIds.length > 0) {
                                    shopsPart =  ",0,4,1," + ArrayJoiner.join(shopIds, ",");
                                } else {shopsPart = "";}

                                if (restaurantIds != null && restaurantIds.length > 0) {
                                    restaurantsPart =  ",0,2,1," + ArrayJoiner.join(restaurantIds, ",");
                                } else {restaurantsPart = "";}


                                if (toiletIds != null && toiletIds.length > 0) {
                                    toiletsPart =  ",0,6,1," + ArrayJoiner.join(toiletIds, ",");
                                } else {toiletsPart = "";}


                                if (favoriteIds != null && favoriteIds.length > 0) {
                                    favoritesPart =  ",0,8,1," + ArrayJoiner.join(favoriteIds, ",");
                                } else {favoritesPart = "";}

                                if (metroIds != null && metroIds.length > 0) {
                                    metroPart =  ",0,5,2," + ArrayJoiner.join(metroIds, ",");
                                } else {metroPart = "";}

                                // Here the neighbour parts follow the selected id directly. Each
                                // starts with ',0,', which closes the site group: '0,1,1,12' +
                                // ',0,2,1,5' gives '0,1,1,12,0,2,1,5'.
                                demMapString = sitesPart1 + sitesPart2 + sitesPart3 + "0,1,1," + String.valueOf(JsGuideV.siteId) + restaurantsPart + toiletsPart + favoritesPart + shopsPart + metroPart + ",0";
                                Log.d("JS", "MapActivity__demMap__sites + metro =" + demMapString + "___x___" + siteId);
                            }
                        }
                        demMap = Arrays.asList(demMapString.split(","));
                    }
                }

                break;

            // ** Restaus
            case 2:
                // *** home restaus screen

                if (JsGuideV.stepCode == 0) {

                    switch (JsGuideV.choiceCode) {

                        case 0:
                            // Choices 0 and 1 draw the category's restaurants for that choice with
                            // style 1; choice 0 draws nothing when the lookup returns null.
                            String[] restIds = DataRepository.getRestIdsByChoice(JsGuideV.quartierId, 0);
                            if (restIds != null) {
                                demMapString = "0,2,1," + ArrayJoiner.join(restIds, ",") + ",0";
                                demMap = Arrays.asList(demMapString.split(","));
                            }
                            break;

                        case 1:
                            demMapString = "0,2,1," + ArrayJoiner.join(DataRepository.getRestIdsByChoice(JsGuideV.quartierId, 1), ",") + ",0";
                            demMap = Arrays.asList(demMapString.split(","));
                            break;

                        // Close to me
                        case 2:
                            // Nearby queries use the current position, which may already be the
                            // fallback point chosen above.
                            String[] restaus = DataRepository.getRestsNearby(2, JsGuideV.currentLatitude, JsGuideV.currentLongitude, JsGuideV.restaurantRadius);
                            if (restaus == null  || restaus.length < 1) {
                                Log.d("JS", "MapActivity__proxi restaus __null");
                                Toast.makeText(getActivity(), getString(R.string.no_restaus_proxi), Toast.LENGTH_LONG).show();
                                // Returning here skips the marker layers and the end-of-method
                                // resets of fiveIndex and lastZoomLevel. The position marker, scale
                                // bar and compass have already been added.
                                return;
                            }
                            demMapString = "0,2,1," + ArrayJoiner.join(restaus, ",") + ",0";
                            demMap = Arrays.asList(demMapString.split(","));
                            break;

                        case 3:
                            String[] allRestaus = DataRepository.getRestsNearby(0, JsGuideV.currentLatitude, JsGuideV.currentLongitude, JsGuideV.restaurantRadius);
                            if (allRestaus == null  || allRestaus.length < 1) {
                                Log.d("JS", "MapActivity__proxi restaus __null");
                                Toast.makeText(getActivity(), getString(R.string.no_restaus_proxi), Toast.LENGTH_LONG).show();
                                return;
                            }
                            demMapString = "0,2,1," + ArrayJoiner.join(allRestaus, ",") + ",0";
                            demMap = Arrays.asList(demMapString.split(","));
                            break;

                    }

                }

                // For a selected restaurant, nearby ones are drawn with style 1 and the selected
                // one with style 2, which opens its info window. Without neighbours, the
                // restaurant's category is used when showAllNearby is 0.
                if (JsGuideV.stepCode != 0) {
                    // *** items details

                    String[] restProxi = DataRepository.getRestsNearby(JsGuideV.choiceCode, JsGuideV.currentLatitude, JsGuideV.currentLongitude, JsGuideV.restaurantRadius);
                        // restProxi comes from a nearby query whose first argument is the choice
                        // code. With no neighbours, showAllNearby 0 falls back to the restaurant's
                        // category at frequency 4. showAllNearby 1 draws only the selected
                        // restaurant and its nearest metro stops.
                        if (restProxi == null  || restProxi.length < 1) {

                            if (JsGuideV.showAllNearby == 0) {
                                JsGuideV.quartierId = DataRepository.getRestCatById(JsGuideV.siteId);
                                String[] idsPref = DataRepository.getIdsByCatAndFreq("restaus", 4, JsGuideV.quartierId);
                                if (idsPref != null && idsPref.length > 0) {
                                    categoryPart = "0,2,1," + ArrayJoiner.join(idsPref, ",") + ",";
                                } else {
                                    categoryPart = "";
                                }
                                demMapString = categoryPart + "0,2,2," + String.valueOf(JsGuideV.siteId) + ",0";
                            }
                            if (JsGuideV.showAllNearby == 1) {
                                coordinates = DataRepository.getRestLocationById(JsGuideV.siteId);
                                String[] nearestMetros = PoiDatabase2.getNearestMetros(5, coordinates[0], coordinates[1], 10);
                                demMapString = "0,2,2," + String.valueOf(JsGuideV.siteId) + ",0,5,2," + ArrayJoiner.join(nearestMetros, ",") + ",0";
                                Log.d("JS", "MapActivity__demMap__sites + metro =" + demMapString + "___x___" + nearestMetros);
                            }
                            demMap = Arrays.asList(demMapString.split(","));
                        } else {


                            Log.d("JS", "MapActivity__demMap__restaus restProxi[0]=_" + restProxi[0] + "_tce=_" + JsGuideV.tceCode);
                            if (JsGuideV.showAllNearby == 0) {
                                // Example: neighbours 5 and 6 with selected 9 give
                                // '0,2,1,5,6,0,2,2,9,0', so 9 is drawn last and opens its info
                                // window.
                                demMapString = "0,2,1," + ArrayJoiner.join(restProxi, ",") + ",0,2,2," + String.valueOf(JsGuideV.siteId) + ",0";
                            }
                            if (JsGuideV.showAllNearby == 1) {

                                coordinates = DataRepository.getRestLocationById(JsGuideV.siteId);
                                String[] nearestMetros = PoiDatabase2.getNearestMetros(5, coordinates[0], coordinates[1], 10);
                                demMapString = "0,2,1," + ArrayJoiner.join(restProxi, ",") + ",0,2,2," + String.valueOf(JsGuideV.siteId) + ",0,5,2," + ArrayJoiner.join(nearestMetros, ",") + ",0";
                            }
                            demMap = Arrays.asList(demMapString.split(","));
                        }


                        }

                break;

            // *** Shops
            case 4:
                // *** home shops screen
                if (JsGuideV.stepCode == 0) {

                    switch (JsGuideV.choiceCode) {
                        case 0:
                            // A null result stops the build with a toast; an empty array continues
                            // and builds no shop group.
                            String[] idsPref = DataRepository.getShopIdsByChoice(JsGuideV.quartierId, 0);
                            if (idsPref == null ) {
                                Log.d("JS", "MapActivity__proxi shops __null");
                                Toast.makeText(getActivity(), getString(R.string.no_shops_proxi), Toast.LENGTH_LONG).show();
                                return;
                            }
                            if (JsGuideV.showAllNearby == 0) {
                                demMapString = "0,4,1," + ArrayJoiner.join(idsPref, ",") + ",0";
                            }
                            if (JsGuideV.showAllNearby == 1) {

                                // In this branch the metro search is centred on the location of
                                // JsGuideV.siteId read from the site table.
                                coordinates = DataRepository.getSiteLocationById(JsGuideV.siteId);
                                String[] nearestMetros = PoiDatabase2.getNearestMetros(5, coordinates[0], coordinates[1], 10);
                                demMapString = "0,4,1," + ArrayJoiner.join(idsPref, ",") + ",0,5,2," + ArrayJoiner.join(nearestMetros, ",") + ",0";
                            }

                            demMap = Arrays.asList(demMapString.split(","));


                            break;

                        case 1:
                            demMapString = "0,4,1," + ArrayJoiner.join(DataRepository.getShopIdsByChoice(JsGuideV.quartierId, 1), ",") + ",0";
                            demMap = Arrays.asList(demMapString.split(","));
                            break;


                        case 2:
                            String[] shopProxi = DataRepository.getShopsNearby(2, JsGuideV.currentLatitude, JsGuideV.currentLongitude, JsGuideV.shopRadius);

                            Log.d("JS", "MapActivity__proxi shops0 __null" + shopProxi);


                            if (shopProxi == null || shopProxi.length < 1) {
                                Log.d("JS", "MapActivity__proxi shops __null");

                                Toast.makeText(getActivity(), getString(R.string.no_shops_proxi), Toast.LENGTH_LONG).show();
                                return;
                            }
                            Log.d("JS", "MapActivity__proxi shops1 __!null" + shopProxi);
                            demMapString = "0,4,1," + ArrayJoiner.join(shopProxi, ",") + ",0";
                            demMap = Arrays.asList(demMapString.split(","));

                            break;

                        case 3:
                            String[] allShops = DataRepository.getShopsNearby(0, JsGuideV.currentLatitude, JsGuideV.currentLongitude, JsGuideV.shopRadius);
                            if (allShops == null || allShops.length < 1) {
                                Log.d("JS", "MapActivity__proxi shops __null");
                                Toast.makeText(getActivity(), getString(R.string.no_shops_proxi), Toast.LENGTH_LONG).show();
                                return;
                            }
                            demMapString = "0,4,1," + ArrayJoiner.join(allShops, ",") + ",0";
                            demMap = Arrays.asList(demMapString.split(","));
                            break;

                    }


                }


                if (JsGuideV.stepCode != 0) {
                    // *** items details

                    String[] shopProxi = DataRepository.getShopsNearby(JsGuideV.choiceCode, JsGuideV.currentLatitude, JsGuideV.currentLongitude, JsGuideV.shopRadius);



                    if (shopProxi != null && shopProxi.length > 0) {

                        Log.d("JS", "MapActivity__demMap__shops restProxi[0]=_" + shopProxi[0] + "_tce=_" + JsGuideV.tceCode);


                        if (JsGuideV.showAllNearby == 0) {
                            demMapString = "0,4,1," + ArrayJoiner.join(shopProxi, ",") + ",0,4,2," + String.valueOf(JsGuideV.siteId) + ",0";
                        }
                        // With neighbours and showAllNearby 1 the neighbour group is left out:
                        // only the selected shop and its nearest metro stops are drawn.
                        if (JsGuideV.showAllNearby == 1) {

                            coordinates = DataRepository.getShopLocationById(JsGuideV.siteId);
                            String[] nearestMetros = PoiDatabase2.getNearestMetros(5, coordinates[0], coordinates[1], 10);
                            demMapString = "0,4,2," + String.valueOf(JsGuideV.siteId) + ",0,5,2," + ArrayJoiner.join(nearestMetros, ",") + ",0";

                            Log.d("JS", "MapActivity__demMap__shops + metro =" + demMapString + "___x___" + nearestMetros);
                        }
                        demMap = Arrays.asList(demMapString.split(","));


                    } else {

                        // Without neighbours, showAllNearby 0 falls back to the shop's category at
                        // frequency 4 and draws the selected shop last with style 2.
                        if (JsGuideV.showAllNearby == 0) {

                            JsGuideV.quartierId = DataRepository.getShopCatById(JsGuideV.siteId);
                            String[] idsPref = DataRepository.getIdsByCatAndFreq("shops", 4, JsGuideV.quartierId);
                            if (idsPref != null && idsPref.length > 0) {
                                categoryPart = "0,4,1," + ArrayJoiner.join(idsPref, ",") + ",";
                            } else {
                                categoryPart = "";
                            }
                            demMapString = categoryPart + "0,4,2," + String.valueOf(JsGuideV.siteId)+ ",0";
                        }
                        if (JsGuideV.showAllNearby == 1) {
                            coordinates = DataRepository.getShopLocationById(JsGuideV.siteId);
                            String[] nearestMetros = PoiDatabase2.getNearestMetros(5, coordinates[0], coordinates[1], 10);
                            demMapString = "0,4,2," + String.valueOf(JsGuideV.siteId) + ",0,5,2," + ArrayJoiner.join(nearestMetros, ",") + ",0";
                            Log.d("JS", "MapActivity__demMap__sites + metro =" + demMapString + "___x___" + nearestMetros);
                        }


                        demMap = Arrays.asList(demMapString.split(","));
                    }


                }


                break;

            // *** Metro
            case 5:
                // A single '0' is too short to draw, so choices other than 3, 4, 6 and 20 show no
                // item layers.
                List<String> defaultMap = Arrays.asList("0");

                Log.d("JS", "MapActivity__demMap__0__" + defaultMap + "_0_");

                // *** Nearest toilets and metro
                if (JsGuideV.choiceCode == 3 || JsGuideV.choiceCode == 4) {

                    // Choices 3 and 4 both draw nearby metro stops and toilets around the current
                    // position, each within its own radius.
                    toiletIds = PoiDatabase2.getNearestToilets(2, JsGuideV.currentLatitude, JsGuideV.currentLongitude, JsGuideV.toiletRadius);

                    metroIds = PoiDatabase2.getNearestMetros(5, JsGuideV.currentLatitude, JsGuideV.currentLongitude, JsGuideV.metroRadius);


                    if (toiletIds != null && toiletIds.length > 0) {
                        toiletsPart = ",0,6,1," + ArrayJoiner.join(toiletIds, ",") ;
                    } else {toiletsPart = "";}


                    if (metroIds != null && metroIds.length > 0) {
                        metroPart =  "0,5,1," + ArrayJoiner.join(metroIds, ",") ;
                    } else {metroPart = "";}

                    // Example: metros 3 and 4 and toilet 7 give '0,5,1,3,4,0,6,1,7,0'. With no
                    // metros the string starts ',0,6,1' and the empty first group is ignored; with
                    // neither, ',0' is too short to draw.
                    demMapString = metroPart + toiletsPart + ",0";

                    demMap = Arrays.asList(demMapString.split(","));
                } else if (JsGuideV.choiceCode == 6) {
                    // *** find favorite places
                    String[] favIcIds = DataRepository.getFavoriteIdChecked();
                    Log.d("JS", "MapActivity__fav2" + favIcIds);
                    if (favIcIds == null || favIcIds.length <= 0) {
                        Toast.makeText(getActivity(), getString(R.string.no_favorite), Toast.LENGTH_LONG).show();
                        return;
                    }
                    Log.d("JS", "MapActivity__fav3" + favIcIds);
                    // Favorites are drawn as kind 1 with style 11 after the metro stops near the
                    // current position. addLayers resolves kind 1 to the favorites table because
                    // the menu is 5 with choice 6.
                    demMapString = "0,5,2," + ArrayJoiner.join(PoiDatabase2.getNearestMetros(5, JsGuideV.currentLatitude, JsGuideV.currentLongitude, JsGuideV.metroRadius), ",") + ",0,1,11," + ArrayJoiner.join(favIcIds, ",") + ",0";

                    demMap = Arrays.asList(demMapString.split(","));
                } else if (JsGuideV.choiceCode == 20) {
                    // A null list skips all item layers.
                    demMap = null;
                } else {
                    demMap = defaultMap;
                }
                break;

            // *** All favorite places
            case 11:
                String[] allFavIds;

                try {
                    // Any error while reading favorites is printed and treated as none, so nothing
                    // is drawn.
                    allFavIds = DataRepository.getFavoriteIds();
                } catch (Exception e) {
                    e.printStackTrace();
                    allFavIds = null;
                }

                if (allFavIds != null) {
                    // With menu 11, kind 1 ids are looked up as favorites, and style 11 recentres
                    // on the last one.
                    demMapString = "0,1,11," + ArrayJoiner.join(allFavIds, ",") + ",0";

                    demMap = Arrays.asList(demMapString.split(","));
                }
                break;

            // *** Itinerary
            case 3:
                // *** home itinerary screen
                if (JsGuideV.stepCode == 0 || JsGuideV.stepCode == 1) {
                    // Steps 0 and 1 draw the tour route (kind 3 from the tour's KML id), then all
                    // tour nodes with style 2, then nodes by frequency with styles 8, 6 and 7.
                    // Last come the first and last nodes with the start and end flags, so the
                    // flags paint on top.
                    String[] itiTotal = DataRepository.getTourNodes(JsGuideV.tourId);
                    String[] idsStars = DataRepository.getTourNodesByFreq(JsGuideV.tourId, 3);
                    String[] idsPref = DataRepository.getTourNodesByFreq(JsGuideV.tourId, 2);
                    String[] idsPerso = DataRepository.getTourNodesByFreq(JsGuideV.tourId, 1);

                    String itiBegin = itiTotal[0];
                    String itiEnd = itiTotal[itiTotal.length - 1];

                    demMapString = "0,3,1," + String.valueOf(DataRepository.getTourKmlById(JsGuideV.tourId)) + ",0,1,2," + ArrayJoiner.join(itiTotal, ",") + ",0,1,8," + ArrayJoiner.join(idsPerso, ",") + ",0,1,6," + ArrayJoiner.join(idsPref, ",") + ",0,1,7," + ArrayJoiner.join(idsStars, ",") + ",0,1,4," + itiBegin + ",0,1,5," + itiEnd + ",0";
                    demMap = Arrays.asList(demMapString.split(","));

                    Log.d("JS", "MapActivity__demMap__1__" + demMap + "__" + JsGuideV.tourId);
                } else if (JsGuideV.stepCode == 2) {
                    String[] itiTotal = DataRepository.getTourNodes(JsGuideV.tourId);
                    String[] idsStars = DataRepository.getTourNodesByFreq(JsGuideV.tourId, 3);
                    String[] idsPref = DataRepository.getTourNodesByFreq(JsGuideV.tourId, 2);
                    String[] idsPerso = DataRepository.getTourNodesByFreq(JsGuideV.tourId, 1);

                    String itiBegin = itiTotal[0];
                    String itiEnd = itiTotal[itiTotal.length - 1];

                    // Without a selected site, step 2 draws the same layers as steps 0 and 1.
                    if (JsGuideV.siteId == 0) {

                        demMapString = "0,3,1," + String.valueOf(DataRepository.getTourKmlById(JsGuideV.tourId)) + ",0,1,2," + ArrayJoiner.join(itiTotal, ",") + ",0,1,8," + ArrayJoiner.join(idsPerso, ",") + ",0,1,6," + ArrayJoiner.join(idsPref, ",") + ",0,1,7," + ArrayJoiner.join(idsStars, ",") + ",0,1,4," + itiBegin + ",0,1,5," + itiEnd + ",0";
                    }

                    if (JsGuideV.siteId != 0 && JsGuideV.showAllNearby == 0) {
                        // With a selected site, it is drawn with style 9 after the frequency
                        // groups. The frequency order is reversed, so frequency 1 paints above
                        // frequency 3.
                        demMapString = "0,3,1," + String.valueOf(DataRepository.getTourKmlById(JsGuideV.tourId)) + ",0,1,2," + ArrayJoiner.join(itiTotal, ",") + ",0,1,7," + ArrayJoiner.join(idsStars, ",") + ",0,1,6," + ArrayJoiner.join(idsPref, ",") + ",0,1,8," + ArrayJoiner.join(idsPerso, ",") + ",0,1,9," + String.valueOf(JsGuideV.siteId) + ",0,1,4," + itiBegin + ",0,1,5," + itiEnd + ",0";
                    }

                    if (JsGuideV.siteId != 0 && JsGuideV.showAllNearby == 1) {
                        coordinates = DataRepository.getSiteLocationById(JsGuideV.siteId);
                        metroIds = PoiDatabase2.getNearestMetros(5, coordinates[0], coordinates[1], 10);
                        shopIds = DataRepository.getShopsNearby(2, coordinates[0],  coordinates[1], 1000);
                        restaurantIds = DataRepository.getRestsNearby(2, coordinates[0],  coordinates[1], 1000);
                        toiletIds = PoiDatabase2.getNearestToilets(5, coordinates[0],  coordinates[1], 1000);
                        favoriteIds = DataRepository.getFavoritesNearby(2, coordinates[0],  coordinates[1], 1000);

                        if (shopIds != null && shopIds.length > 0) {
                            shopsPart =  ",0,4,1," + ArrayJoiner.join(shopIds, ",");
                        } else {shopsPart = "";}

                        if (restaurantIds != null && restaurantIds.length > 0) {
                            restaurantsPart =  ",0,2,1," + ArrayJoiner.join(restaurantIds, ",");
                        } else {restaurantsPart = "";}


                        if (toiletIds != null && toiletIds.length > 0) {
                            toiletsPart =  ",0,6,1," + ArrayJoiner.join(toiletIds, ",");
                        } else {toiletsPart = "";}

                        if (metroIds != null && metroIds.length > 0) {
                            metroPart =  ",0,5,2," + ArrayJoiner.join(metroIds, ",");
                        } else {metroPart = "";}

                        if (favoriteIds != null && favoriteIds.length > 0) {
                            favoritesPart =  ",0,8,1," + ArrayJoiner.join(favoriteIds, ",");
                        } else {favoritesPart = "";}


                        // The nearby parts follow the KML id directly and close the route group
                        // with their leading ',0,'.
                        demMapString = "0,3,1," + String.valueOf(DataRepository.getTourKmlById(JsGuideV.tourId)) + restaurantsPart + toiletsPart + favoritesPart + shopsPart + metroPart +  ",0,1,2," + ArrayJoiner.join(itiTotal, ",") + ",0,1,7," + ArrayJoiner.join(idsStars, ",") + ",0,1,6," + ArrayJoiner.join(idsPref, ",") + ",0,1,8," + ArrayJoiner.join(idsPerso, ",") + ",0,1,9," + String.valueOf(JsGuideV.siteId) + ",0,5,2," + ArrayJoiner.join(metroIds, ",") + ",0,1,4," + itiBegin + ",0,1,5," + itiEnd + ",0";
                    }

                    demMap = Arrays.asList(demMapString.split(","));
                    Log.d("JS", "MapActivity__demMap__2__" + demMap + "__" + JsGuideV.siteId + "____" + JsGuideV.tourId);
                } else if (JsGuideV.stepCode == 3) {
                    // Step 3 builds no layer string, so only the base layers, position marker,
                    // scale bar and compass remain.
                    Log.d("JS", "MapActivity__tour_etape_3_sans objet!!!!!_" + demMap + "__" + JsGuideV.siteId + "____" + JsGuideV.tourId);
                }

                break;

        }

        // The layer string is read as groups separated by "0" entries. Index 0 is skipped. Each
        // nonzero entry is appended to listPageItemsLayer, and each "0" hands the collected group
        // to addLayers, which empties it again; a "0" with nothing collected, as when the string
        // starts with ",0", hands over nothing. A list too short to hold a group (fewer than four
        // entries) is not read. Example: "0,1,8,12,15,0,5,2,7,0" draws sites 12
        // and 15 with style 8, then metro 7 with style 2. A group with no closing "0" is never
        // drawn, which is why every string built above ends with ",0".
        if (!(demMap == null || demMap.size() < 4)) {

            JsGuideV.computeTce();
            Log.d("JS","MapLand__demap __tce= " + JsGuideV.tceCode + "demap= " + demMap + "demapString= " + demMapString + "demMap(3)=" + demMap.get(3) +"___");

            if (demMap.get(3) != null) {
                List<String> listPageItemsLayer = new ArrayList<>();
                for (int i = 1; i < (demMap.size()); i++) {

                    // Empty entries are skipped without closing a group. They arise where a part
                    // ending in ',' meets one starting with ',0'.
                    if (!demMap.get(i).equals("")) {
                        try {
                            // Entries are compared as integers, so an id of 0 can never be drawn:
                            // it always acts as a group separator.
                            if (Integer.parseInt(demMap.get(i)) != 0) {
                                listPageItemsLayer.add(demMap.get(i));
                            } else if (!listPageItemsLayer.isEmpty()) {
                                Log.d("JS", "MapActivity__05__i__" + i + "__" + listPageItemsLayer + "____" + demMap.get(i));

                                addLayers(listPageItemsLayer, mapView);
                            }
                        } catch (NumberFormatException nfe) {
                            // A non-numeric entry is printed and dropped, and the group it sat in
                            // is still drawn at the next '0'.
                            nfe.printStackTrace();
                        }
                    }

                }

            }

        }
        Log.d("JS", "MapFrag compass_trackingLoc=" + JsGuideV.trackingLocation + "_map_ajust_" + JsGuideV.fiveIndex + "_compass=" + JsGuideV.compassEnabled +  "_editMap=" + JsGuideV.mapOpened + "_");
        // The map is rotated by the negated JsGuideV.compassBearing only with a fix, fiveIndex 1 and
        // compassEnabled 1.
        if (JsGuideV.trackingLocation == true && JsGuideV.fiveIndex == 1 && JsGuideV.compassEnabled == 1 ) {
            Log.d("JS","MapFrag__bearing_"+JsGuideV.compassBearing);
            mapView.setMapOrientation( - JsGuideV.compassBearing);

        }
        Log.d("JS","MapLand__end________");
        Log.d("JS", "MapFrag end_" + JsGuideV.menuType + "__" + JsGuideV.choiceCode + "_" + JsGuideV.stepCode + "_" + JsGuideV.siteId + "_" + JsGuideV.tourId + "_");
        Log.d("JS", "MapFrag end_last_zoom_level 2=" + mapView.getZoomLevel());

        // Requests a redraw with the new overlays.
        mapView.invalidate();
        // fiveIndex is reset after every complete build, so the next build uses 0 unless a caller
        // sets it again. The zoom reached here is saved as the starting zoom for the next build.
        JsGuideV.fiveIndex = 0;
        JsGuideV.lastZoomLevel = mapView.getZoomLevel();

        // Toast new location situation
        if (JsGuideV.locationSignalLevel == 0 && JsGuideV.locationToastPending == 1) {
            // Each status toast shows once; clearing locationToastPending stops it repeating on the next
            // build.
            JsGuideV.locationToastPending = 0;
            Toast.makeText(getActivity(), "Location Off", Toast.LENGTH_LONG).show();
        }

        if (JsGuideV.locationSignalLevel == 1 && JsGuideV.locationToastPending == 1) {
            JsGuideV.locationToastPending = 0;
            Toast.makeText(getActivity(), "Net Signal On - Waiting GPS", Toast.LENGTH_LONG).show();
        }
        // A signal level other than 0, 1 or 2 shows no toast and leaves locationToastPending set.
        if (JsGuideV.locationSignalLevel == 2 && JsGuideV.locationToastPending == 1) {
            JsGuideV.locationToastPending = 0;
            Toast.makeText(getActivity(), "GPS Signal On", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * XYTileSource with its own URL rule: base URL, then zoom/x/y unpacked from the tile index. A
     * base URL containing 'https' always gets '.png', and any other base URL gets the source's
     * filename ending. Example: tile zoom 15, x 17500, y 12000 on an https base gives
     * '<base>15/17500/12000.png'.
     */
    public class TileUrlSource extends XYTileSource {

        public TileUrlSource(final String aName, final int aZoomMinLevel, final int aZoomMaxLevel, int aTileSizePixels, final String aImageFilenameEnding, final String[] aBaseUrl, final String aCopyright) {

            super(aName, aZoomMinLevel, aZoomMaxLevel, aTileSizePixels, aImageFilenameEnding, aBaseUrl, aCopyright);
        }

        @Override
        public String getTileURLString(long pMapTileIndex) {

            if (getBaseUrl().contains("https")) {
                return getBaseUrl()
                        + MapTileIndex.getZoom(pMapTileIndex)
                        + "/" + MapTileIndex.getX(pMapTileIndex)
                        + "/" + MapTileIndex.getY(pMapTileIndex)
                        + ".png";
            } else {
                return getBaseUrl()
                        + MapTileIndex.getZoom(pMapTileIndex)
                        + "/" + MapTileIndex.getX(pMapTileIndex)
                        + "/" + MapTileIndex.getY(pMapTileIndex)
                        + mImageFilenameEnding;

            }
        }
    }
    /**
     * Marker that also writes a text label under its point. draw always goes through drawLabel,
     * which draws the normal marker and then the text centred 50 pixels below the marker's screen
     * position.
     */
    public class LabeledMarker extends Marker {
       Paint labelPaint = null;
        String labelText = null;

        public LabeledMarker(MapView mapView,String label){
            super(mapView);
            labelText = label;
            labelPaint = new Paint();
            labelPaint.setColor(Color.RED);
            // Default label style is red, size 40, anti-aliased and centred on x; setLabelText
            // rebuilds it with a smaller size.
            labelPaint.setTextSize(40);
            labelPaint.setAntiAlias(true);
            labelPaint.setTextAlign(Paint.Align.CENTER);
        }

        public void drawLabel(Canvas canvas, MapView map)
        {

            // super.draw projects the position into mPositionPixels, so the label drawn next uses
            // this frame's screen point. The shadow pass is never drawn.
            super.draw(canvas, map, false);
            canvas.drawText(labelText,
                    (mPositionPixels.x - 0),
                    (mPositionPixels.y + 50),
                    labelPaint);

        }

        /**
         * Changes the label only when JsGuideV.mapPoiLabelsOn is set. Otherwise the label from the
         * constructor stays. If cleaning the text throws, the raw text is used.
         */
        public void setLabelText(String text){
            if (JsGuideV.mapPoiLabelsOn) {
                try {
                    labelText = CityGuideFragment.cleanText(text);
                } catch (Exception e) {
                    e.printStackTrace();
                    labelText = text;
                }

                labelPaint = new Paint();
                labelPaint.setColor(Color.RED);
                // Screen density 1 uses text size 30, and any other value 35.
                if (JsGuideV.screenDensity == 1) {
                    labelPaint.setTextSize(30);
                } else {
                    labelPaint.setTextSize(35);
                }

                labelPaint.setAntiAlias(true);
                labelPaint.setTextAlign(Paint.Align.CENTER);
            }
        }

        /**
         * Ignores the shadow argument, so each call draws marker and label once.
         */
        @Override
        public void draw(android.graphics.Canvas canvas,  MapView mapView, boolean shadow)
        {
            drawLabel(canvas, mapView);

        }
    }

    /**
     * Only delegates to Fragment; no map or overlay state is saved or restored here.
     */
    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    /**
     * Copies the asset named assetName into files/kml/assetName in 1 KB chunks. FileOutputStream
     * without append replaces any earlier copy on each call.
     */
    public void copyAssetToFile(String assetName) {

        // Sets appContext here as well, independent of setupMap.
        appContext = MyApplication.getAppContext();
        File image_folder = getImageFolder("kml");
        File targetFile = new File(image_folder, assetName);
        Log.d("JS", "uploadInDefaultPath___" + targetFile);
        FileOutputStream output = null;
        try {
            // If the file cannot be opened, the error is printed and output stays null.
            output = new FileOutputStream(targetFile);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // The asset is read through the attached activity's AssetManager; an open failure is
        // printed and leaves is null.
        InputStream is = null;
        try {
            is = getActivity().getAssets().open(assetName);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        try {
            // read returns -1 at the end of the asset, which ends the loop. A 2500-byte asset is
            // written as 1024, 1024 and 452 bytes.
            while ((len = is.read(buf)) > 0) {
                output.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.d("JS", "DisplayMap___fin de transfert_KML__" + targetFile);

    }

}
