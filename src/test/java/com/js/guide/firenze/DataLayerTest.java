/*
 * Checks the data layer on the two databases that StartApp.openDatabases copies from the assets
 * and opens. The @Before method repeats that start before every test. Each test then reads or
 * writes rows only through DataRepository, PoiDatabase2 and ActionResolver, and checks the rows
 * shipped in the assets. Some results also land in JsGuideV static fields, such as nearbyDistances
 * and restoredSites, which the assertions read directly.
 */
package com.js.guide.firenze;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

/**
 * The two databases copied from the assets at start (MapLoadTask's order) and the queries the lists rest on,
 * on the shipped rows.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private Context context;

    /** The databases as the start leaves them. */
    @Before
    public void startAsMapLoadTask() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The English shipped texts the assertions compare against, such as the cathedral text,
        // need this language set before the databases are opened.
        JsGuideV.promoLanguage = "en";
        StartApp.openDatabases();
    }

    @After
    public void removeLink() throws Exception {
        // Removes the /data/data/<package> entry if present. Files.deleteIfExists deletes a
        // symbolic link itself rather than its target, and it throws if the path is a non-empty
        // directory.
        Files.deleteIfExists(new File("/data/data/" + context.getPackageName()).toPath());
    }

    @Test
    public void startCopiesBothAssetsAndOpensThem() {
        // File.length gives 0 for a missing file, so a positive length shows each asset was copied
        // and is not empty.
        assertTrue(context.getDatabasePath("dbin").length() > 0);
        assertTrue(context.getDatabasePath("dbin_2").length() > 0);
        // A landmark key resolves to its display name in the first database, and a key looked up
        // through PoiDatabase2 yields its text from the second, so both opened databases are
        // checked.
        assertEquals("Palazzo Vecchio", DataRepository.getSiteNfrByNop(JsGuideV.cityLandmarks[6]));
        assertTrue(PoiDatabase2.getTextByNop("duomo").startsWith("Florence Cathedral"));
    }

    @Test
    public void districtListsFollowCategoryAndStars() {
        assertArrayEquals(new String[]{"Centro storico", "Oltrarno"}, DataRepository.getCategories("sites"));
        // District index 0, the first category returned above, holds three sites under choice 1.
        assertEquals(3, DataRepository.getSiteNfrsByChoice(0, 1).length);
        // choice 3: two stars or more
        String[] stars = DataRepository.getSiteNfrsByChoice(1, 3);
        // Sorted first because the query's row order is not what this test checks.
        Arrays.sort(stars);
        assertArrayEquals(new String[]{"Jardin de Boboli", "Palais Pitti"}, stars);
    }

    @Test
    public void restaurantListAndClickedRowAgree() {
        // The list names and the key found for a clicked position come from separate queries. Each
        // position i must resolve back to names[i], or a tap would open the wrong restaurant.
        String[] names = DataRepository.getRestNfrsByPref(1, 1);
        assertEquals(2, names.length);
        for (int position = 0; position < names.length; position++) {
            String nop = DataRepository.getRestNopByChoice(1, position, 1);
            assertEquals(names[position], DataRepository.getRestNfrByNop(nop));
        }
    }

    @Test
    public void nearAPointSortedByDistance() {
        // The point is the cathedral's own position, so it comes first with distance "0". The
        // query fills JsGuideV.nearbyDistances as a side effect, one entry per returned site.
        String[] sites = DataRepository.getSitesNearbySorted(1, 43.77314, 11.25598, 500);
        assertArrayEquals(new String[]{"Cathédrale Santa Maria del Fiore", "Baptistère Saint-Jean", "Palazzo Vecchio"},
                sites);
        assertEquals(3, JsGuideV.nearbyDistances.size());
        assertEquals("0", JsGuideV.nearbyDistances.get(0));
        // Metro ids come back nearest first, here "2" before "1".
        assertEquals(Arrays.asList("2", "1"), Arrays.asList(PoiDatabase2.getNearestMetros(2, 43.77314, 11.25598, 0)));
        // With no site within 500 of the point, the result is null rather than an empty array.
        assertNull(DataRepository.getSitesNearbySorted(1, 43.70, 11.10, 500));
    }

    @Test
    public void nearbySiteIdsForChoiceZeroNewestFirst() {
        // Under choice 0 the ids come back in descending order, the newest row first.
        assertArrayEquals(new String[]{"3", "2", "1"}, DataRepository.getSitesNearby(0, 43.77314, 11.25598, 500));
    }

    @Test
    public void preferenceButtonMarksAndUnmarks() {
        // The shipped pref is 1. unmarkSiteChecked makes the site appear in the choice-0 list and
        // in countPrefsByType(1), and markSiteChecked removes it again, so the direction is the
        // reverse of what the method names suggest.
        assertEquals(1, DataRepository.getSitePrefByNop("boboli"));
        DataRepository.unmarkSiteChecked("boboli");
        assertArrayEquals(new String[]{"Jardin de Boboli"}, DataRepository.getSiteNfrsByChoice(1, 0));
        assertEquals(1, DataRepository.countPrefsByType(1));
        DataRepository.markSiteChecked("boboli");
        assertEquals(0, DataRepository.getSiteNfrsByChoice(1, 0).length);
    }

    @Test
    public void nextStartKeepsMarksUnlessTheDbVersionChanged() throws Exception {
        DataRepository.unmarkSiteChecked("boboli");
        // With the stored versions unchanged, initDatabase keeps the earlier mark, so the pref
        // stays 0.
        DataRepository.initDatabase(context);
        assertEquals(0, DataRepository.getSitePrefByNop("boboli"));
        DataRepository.updateUserVersions("1", "2", "1");
        // Cleared first so the list holds only the keys restored by the second initDatabase call.
        JsGuideV.restoredSites.clear();
        DataRepository.initDatabase(context);
        // After the version change, the shipped pref 1 is back and the previously marked key is
        // recorded in restoredSites.
        assertEquals(1, DataRepository.getSitePrefByNop("boboli"));
        assertEquals(Arrays.asList("boboli"), JsGuideV.restoredSites);
    }

    @Test
    public void favouritesCheckUncheckReset() {
        DataRepository.insertFavorite(new Favorite2("Hotel", 43.7700, 11.2500, 1));
        // A new favourite is not checked until setFavoriteChecked gives it 0. The checked id is
        // then "1", the first inserted row, and resetFavoritesFormerUse clears all checks.
        assertNull(DataRepository.getFavoriteIdChecked());
        DataRepository.setFavoriteChecked("Hotel", 0);
        assertEquals("1", DataRepository.getFavoriteIdChecked()[0]);
        DataRepository.resetFavoritesFormerUse();
        assertNull(DataRepository.getFavoriteIdChecked());
    }

    @Test
    public void userRowReadAndUpdate() {
        assertEquals(0, DataRepository.getUserRecord(1).getLevel());
        // checkVersion reads the stored user versions: the shipped row gives 4, and the same row
        // after updateUserVersions("1", "2", "1") gives 2.
        assertEquals(4, ActionResolver.checkVersion());
        DataRepository.updateUserVersions("1", "2", "1");
        assertEquals(2, ActionResolver.checkVersion());
        ContentValues values = new ContentValues();
        values.put("ufirstpresencedate", "15 Dec 2026 10 00");
        DataRepository.updateUser("1", values);
        // getUserStringColumn reads by column index, and index 8 is the ufirstpresencedate column
        // written just above.
        assertEquals("15 Dec 2026 10 00", DataRepository.getUserStringColumn("1", 8));
    }
}
