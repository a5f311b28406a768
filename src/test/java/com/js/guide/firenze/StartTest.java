/*
 * Follows the start path and the home menu. Each test starts through StartApp.startHome and clicks
 * rows of whichever ListFragment sits in tfx_frag_container. It then checks the fragment now on
 * top, the statics menuType and choiceCode, or the Intent of the next started activity. Row
 * positions come from the home and sub-menu lists, so reordering those lists changes the indexes
 * expected here. Further tests cover a start without an ANDROID_ID, a blocked map folder, a
 * landscape start, and the return and exit intents.
 */
package com.js.guide.firenze;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.Intent;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Map;

/**
 * The start path: Splash to the JsGuideV home list, a home row to its TF2 sub-menu, a sub-menu row to
 * the screen onCategoryChosen opens for its choice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    private static String title(ListAdapter rows, int position) {
        // Each row is a Map whose title is under the key titre.
        return (String) ((Map<?, ?>) rows.getItem(position)).get("titre");
    }

    /** Clicks a row of the list fragment on top in the home container. */
    private static void click(JsGuideV home, int position) {
        // The fragment is looked up on every call because a click can replace it. Idling
        // afterwards lets the resulting transaction or activity start settle.
        ListFragment top = (ListFragment) home.getFragmentManager().findFragmentById(R.id.tfx_frag_container);
        shadowOf(top.getListView()).performItemClick(position);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void splashOpensTheHomeListOnTheShippedDatabases() {
        JsGuideV home = StartApp.startHome().get();
        ListAdapter rows = StartApp.shownList(home);
        assertEquals(10, rows.getCount());
        assertEquals(home.getString(R.string.title_sites), title(rows, 0));
        assertEquals(home.getString(R.string.title_support_us), title(rows, 7));
        // A non-empty dbin file shows the database really was copied into the folder that
        // linkAppData links.
        assertTrue(home.getDatabasePath("dbin").length() > 0);
        // the settings row tells the level read from the shipped user row: free on a first start
        assertEquals(home.getString(R.string.version_inuse) + " " + home.getString(R.string.version_free),
                ((Map<?, ?>) rows.getItem(6)).get("description"));
    }

    @Test
    public void startWithoutAndroidIdStoresAGeneratedId() {
        JsGuideV home = StartApp.startHome(null).get();
        // Without an ANDROID_ID the id is kay followed by exactly twelve characters, and the same
        // id is stored in column 1 of user row 1.
        assertTrue(JsGuideV.deviceId.matches("kay.{12}"));
        assertEquals(JsGuideV.deviceId, DataRepository.getUserStringColumn("1", 1));
        assertEquals(10, StartApp.shownList(home).getCount());
    }

    @Test
    public void startWhereTheMapFolderCannotBeMade() throws Exception {
        // a file stands where the Osm folder of the map zips goes, so no zip can be written there
        File osm = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Osm");
        // The parent is made first so createNewFile can put a plain file named Osm in place; the
        // start must still reach the ten-row home list.
        osm.getParentFile().mkdirs();
        assertTrue(osm.createNewFile());
        JsGuideV.mapFilesCopied = 0;
        assertEquals(10, StartApp.shownList(StartApp.startHome().get()).getCount());
    }

    @Test
    public void missingMapAssetLeavesNoFileBehind() {
        MapLoadTask.appContext = RuntimeEnvironment.getApplication();
        // The asset does not exist, so the copy fails and must leave no file under Osm, not even
        // an empty one.
        MapLoadTask.copyMapFile("f_absent_16_18.zip", null);
        assertFalse(new File(MapLoadTask.appContext.getFilesDir(), "Osm/f_absent_16_18.zip").exists());
    }

    @Test
    public void homeRowOpensItsSubMenu() {
        JsGuideV home = StartApp.startHome().get();
        // Row 2 replaces the list with a TF2 sub-menu and sets menuType to 3; the sub-menu's first
        // row is all tours.
        click(home, 2);
        assertTrue(home.getFragmentManager().findFragmentById(R.id.tfx_frag_container) instanceof TF2);
        assertEquals(3, JsGuideV.menuType);
        assertEquals(home.getString(R.string.title_tours_all), title(StartApp.shownList(home), 0));
    }

    @Test
    public void subMenuRowOpensTheScreenForItsChoice() {
        JsGuideV home = StartApp.startHome().get();
        click(home, 0);
        // Each click goes to whichever list is on top, so this second click lands in the sub-menu
        // the first one opened.
        click(home, 1);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LesSites.class.getName(), next.getComponent().getClassName());
        assertEquals(2, JsGuideV.choiceCode);
    }

    @Test
    public void searchRowOpensTheSearchInput() {
        JsGuideV home = StartApp.startHome().get();
        click(home, 0);
        click(home, 3);
        assertEquals(Editext1.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void extrasRowOpensTheWeatherScreen() {
        JsGuideV home = StartApp.startHome().get();
        // Extras row, then its first row, weather: Extra1s is started with choiceCode 17 and, once
        // built, forwards straight to Weather.
        click(home, 1);
        assertEquals(home.getString(R.string.title_meteo), title(StartApp.shownList(home), 0));
        click(home, 0);
        Intent extras = shadowOf(home).getNextStartedActivity();
        assertEquals(17, JsGuideV.choiceCode);
        Extra1s screen = Robolectric.buildActivity(Extra1s.class, extras).setup().get();
        assertEquals(Weather.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void blankRowShowsTheAppVersionId() {
        JsGuideV home = StartApp.startHome().get();
        // Row 8 answers a click with a dialog instead of opening a screen.
        click(home, 8);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("App Version Id", shadowOf(dialog).getTitle().toString());
        assertEquals("29d3f2a9c4a6", shadowOf(dialog).getMessage().toString()); // StartApp's ANDROID_ID
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xhdpi")
    public void landscapeStartAsksForPortrait() {
        // Built without Splash under a landscape qualifier; the notice it starts is an
        // AlertDialogClass activity, which shows the dialog once it is set up.
        JsGuideV home = Robolectric.buildActivity(JsGuideV.class).setup().get();
        Intent notice = shadowOf(home).getNextStartedActivity();
        Robolectric.buildActivity(AlertDialogClass.class, notice).setup();
        assertEquals(home.getString(R.string.portraitmode),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void actionOneComesBackToTheHomeList() {
        ActivityController<JsGuideV> controller = StartApp.startHome();
        click(controller.get(), 1);
        // newIntent delivers action 1 to the running activity, which must put TourTitleFragment
        // back in the container.
        controller.newIntent(new Intent(controller.get(), JsGuideV.class).putExtra("action", 1));
        shadowOf(getMainLooper()).idle();
        assertTrue(controller.get().getFragmentManager().findFragmentById(R.id.tfx_frag_container) instanceof TourTitleFragment);
    }

    @Test
    public void stopMenuOfASubScreenExits() {
        Intent stop = new Intent(RuntimeEnvironment.getApplication(), JsGuideV.class).putExtra("LOGOUT", true);
        // Only create runs; the LOGOUT extra is enough for the activity to be finishing already.
        assertTrue(Robolectric.buildActivity(JsGuideV.class, stop).create().get().isFinishing());
    }
}
