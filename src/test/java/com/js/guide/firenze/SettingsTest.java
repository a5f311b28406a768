/*
 * Checks that preference boxes in SettingsActivity reach the JsGuideV statics and the offline-map
 * download, that AppSettings round-trips the navigation statics, and that Editext1 refuses a bad
 * unlock code. setUp gives each test a new user row under a fresh device id and gives MapLoadTask
 * the application context. It then runs the first-start account handling, so every test begins at
 * the trial level. The purchase tests buy through BillingTest before the settings screen is built,
 * so the screen opens at the bought level.
 */
package com.js.guide.firenze;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.android.billingclient.api.b_2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Settings (preferences, offline map pack), the saved navigation state and the unlock-code screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The application context, set in setUp and used for preferences, resources and the files
     * folder.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // System.nanoTime makes the id differ from test to test, so a row left by an earlier test
        // is not reused.
        AccountsTest.openUserRow("d0000000" + System.nanoTime());
        MapLoadTask.appContext = context; // as Splash's MapLoadTask sets it
        UserAccounts.manageUsersDocAtStart(JsGuideV.deviceId); // first start: trial
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Idling after setChecked lets the preference listener, and anything it posts, run before the
     * box is returned. Callers then read its checked state, which the listener may have reset.
     */
    private static CheckBoxPreference check(SettingsActivity settings, String key, boolean on) {
        CheckBoxPreference box = (CheckBoxPreference) settings.findPreference(key);
        box.setChecked(on); // what a tap on the box does
        shadowOf(getMainLooper()).idle();
        return box;
    }

    @Test
    public void preferenceChangeReachesItsStatic() {
        // Set to true first, so the false asserted below can only come from the box.
        JsGuideV.mapPoiLabelsOn = true;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        check(settings, "map_poi_label", false);
        assertFalse(JsGuideV.mapPoiLabelsOn);
    }

    @Test
    public void compassBoxAppliesAtStartOnADeviceWithACompass() {
        // The compass feature is declared so only the stored preference decides. startHome runs
        // twice to show the value is read again at each start: true gives 1 and false gives 0.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS, true);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean("compass", true).commit();
        StartApp.startHome();
        assertEquals(1, JsGuideV.compassEnabled);
        prefs.edit().putBoolean("compass", false).commit();
        StartApp.startHome();
        assertEquals(0, JsGuideV.compassEnabled);
    }

    @Test
    public void offlineMapIsRefusedAtAFreshInstallsLevel() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // At the trial level the box is unchecked again, a toast explains why, and no zip appears
        // under Osm.
        CheckBoxPreference box = check(settings, "offline_map", true);
        assertEquals(context.getString(R.string.offline_only_plus), ShadowToast.getTextOfLatestToast());
        assertFalse(box.isChecked());
        assertFalse(new File(context.getFilesDir(), "Osm/firenze_fiesole_11_17.zip").exists());
    }

    @Test
    public void offlineMapAfterAPurchaseComesFromThePackIntoFilesOsm() throws Exception {
        // The purchase is made before the settings screen exists, so the screen opens at the
        // bought level.
        b_2.setNextPurchasePaid();
        BillingTest.buy();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CheckBoxPreference box = check(settings, "offline_map", true);
        File map = new File(context.getFilesDir(), "Osm/firenze_fiesole_11_17.zip");
        // The copy must have the same length as the shipped asset, which is read from the source
        // tree relative to the working directory.
        assertEquals(new File("src/main/assets/asset_js1/offline_maps/firenze_fiesole_11_17.zip").length(), map.length());
        assertTrue(box.isChecked());
        // the finished download is not taken for a new request: one download, one progress dialog
        assertEquals(1, progressDialogsShown());
    }

    @Test
    public void leavingSettingsDuringTheMapDownloadLeavesNoListenerBehind() throws Exception {
        b_2.setNextPurchasePaid();
        BillingTest.buy();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        ((CheckBoxPreference) controller.get().findPreference("offline_map")).setChecked(true); // download starts
        // The activity is taken through pause, stop and destroy while the copy is still pending on
        // the looper.
        controller.pause().stop().destroy();
        int shown = ShadowDialog.getShownDialogs().size();
        shadowOf(getMainLooper()).idle(); // the download runs on
        // The number of shown dialogs is unchanged after the download finishes, so nothing left
        // behind reacted to its end.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Counts only ProgressDialog instances among all the dialogs shown so far; other dialog types
     * are ignored.
     */
    private static int progressDialogsShown() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) count++;
        }
        return count;
    }

    @Test
    public void appSettingsRestoresWhatItSaved() {
        JsGuideV.menuType = 3;
        JsGuideV.choiceCode = 2;
        JsGuideV.currentNopTour = "t4";
        // The statics are saved, overwritten with other values, then loaded, so each asserted
        // value can only come from the save; setting currentNopTour to null shows that a null is
        // replaced too.
        new AppSettings(context).saveSettings();
        JsGuideV.menuType = 1;
        JsGuideV.choiceCode = 1;
        JsGuideV.currentNopTour = null;
        new AppSettings(context).loadSettings();
        assertEquals(3, JsGuideV.menuType);
        assertEquals(2, JsGuideV.choiceCode);
        assertEquals("t4", JsGuideV.currentNopTour);
    }

    @Test
    public void wrongUnlockCodeIsRefused() {
        JsGuideV.menuType = 6;
        Editext1 screen = Robolectric.buildActivity(Editext1.class).setup().get();
        ((EditText) screen.findViewById(R.id.edit_text)).setText("1234abcd");
        screen.findViewById(R.id.btnSearch).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(context.getString(R.string.code_nok), ShadowToast.getTextOfLatestToast());
        // Neither appLevel nor column 10 of user row 1 moves from 1 after the refusal.
        assertEquals(1, JsGuideV.appLevel);
        assertEquals(1, DataRepository.getUserIntColumn("1", 10));
    }
}
