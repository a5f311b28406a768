/*
 * Runs the app's real start under Robolectric. It links the device data path to Robolectric's data
 * folder, starts Splash from a launcher intent with its AsyncTask work held on a paused executor,
 * drains that work and the main looper, then builds the JsGuideV activity Splash started. The
 * other test classes reuse startHome, openDatabases and shownList. The start test itself draws the
 * home window with native graphics into a PNG and prints the list texts.
 */
package com.js.guide.firenze;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

/**
 * The start command (mvn test -Dtest=StartApp): starts Splash as a launcher does, lets MapLoadTask
 * finish, follows to JsGuideV, prints the home screen's texts and saves its picture as
 * target/start_home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * The app copies its databases to /data/data/<package>/databases/ and opens them from the
     * context's database folder: one folder on a device, here a link to Robolectric's.
     */
    static void linkAppData() {
        Application app = RuntimeEnvironment.getApplication();
        Path link = new File("/data/data/" + app.getPackageName()).toPath();
        // getDatabasePath gives the databases folder's dbin file, so two parents up is the app
        // data folder the link points at.
        File dataDir = app.getDatabasePath("dbin").getParentFile().getParentFile();
        dataDir.mkdirs();
        try {
            Files.createDirectories(link.getParent());
            // A link left by an earlier test or run is removed first, since createSymbolicLink
            // fails if the path exists. A real non-empty directory there makes deleteIfExists
            // throw, which surfaces as UncheckedIOException.
            Files.deleteIfExists(link);
            Files.createSymbolicLink(link, dataDir.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The databases as MapLoadTask copies and opens them at start. */
    static void openDatabases() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The link comes first, then cityIndex and Splash.initState as at start. After that each
        // database is copied or initialised before it is opened.
        linkAppData();
        JsGuideV.cityIndex = 6;
        Splash.initState = 1;
        DataRepository.initDatabase(app);
        DataRepository.openDatabase();
        PoiDatabase2.copyDatabaseFromAssets(app);
        PoiDatabase2.openDatabase();
    }

    /** Splash from the launcher intent, MapLoadTask run to its end, then the JsGuideV it opens. */
    static ActivityController<JsGuideV> startHome() {
        // the device's own id, as every phone has one (the host leaves it unset)
        return startHome("3f2a9c41d07be865");
    }

    /** The start on a device with this ANDROID_ID; null for a device without one. */
    static ActivityController<JsGuideV> startHome(String androidId) {
        Application app = RuntimeEnvironment.getApplication();
        linkAppData();
        // AsyncTasks go to a paused executor so MapLoadTask does not run during setup. runAll then
        // runs it to its end, and idling delivers its results on the main thread.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // With a null id the secure setting is left unset, which is how a device without an
        // ANDROID_ID is simulated.
        if (androidId != null) {
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, Splash.class);
        Splash splash = Robolectric.buildActivity(Splash.class, launcher).setup().get();
        background.runAll();
        shadowOf(getMainLooper()).idle();
        // Splash's Intent for the next screen is replayed to build the home activity; the second
        // idle lets its fragment transactions finish.
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityController<JsGuideV> home = Robolectric.buildActivity(JsGuideV.class, next).setup();
        shadowOf(getMainLooper()).idle();
        return home;
    }

    /** The adapter of the list fragment on top in the home container. */
    static ListAdapter shownList(JsGuideV home) {
        // The cast assumes a ListFragment is on top; its rows are Maps keyed titre and
        // description.
        return ((android.app.ListFragment) home.getFragmentManager()
                .findFragmentById(R.id.tfx_frag_container)).getListAdapter();
    }

    @Test
    public void start() throws Exception {
        JsGuideV home = startHome().get();
        System.out.println(home.getActionBar().getTitle());
        ListAdapter rows = shownList(home);
        for (int i = 0; i < rows.getCount(); i++) {
            Map<?, ?> row = (Map<?, ?>) rows.getItem(i);
            System.out.println(i + "  " + row.get("titre") + "  |  " + row.get("description"));
        }
        View screen = home.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size from the configured qualifiers, so the
        // width is 360 dp at xhdpi, 720 pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File png = new File("target/start_home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("home screen picture: " + png.getAbsolutePath());
    }
}
