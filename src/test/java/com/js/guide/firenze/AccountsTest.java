/*
 * Exercises UserAccounts against a fresh local user row and a fresh server user document in each
 * test, then reads both sides back: JsGuideV statics, columns 10 and 11 of user row "1", and the
 * document's pi and pp fields. Every call that reaches Firestore is followed by idling the main
 * looper, so its callbacks have run before the asserts.
 */
package com.js.guide.firenze;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;

/** UserAccounts' sync of the level and install count with the user document (Firestore stand-in). */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /** The local user row as MapLoadTask leaves it (the app copies to /data/data/<package>/databases/, here a link). */
    static void openUserRow(String deviceId) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StartApp.linkAppData();
        context.getDatabasePath("dbin").getParentFile().mkdirs();
        // Replacing the existing dbin copy gives every test the same starting row, whatever an
        // earlier test wrote.
        try (java.io.InputStream shipped = context.getAssets().open("dbout")) { // as a former start left it
            Files.copy(shipped, context.getDatabasePath("dbin").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        JsGuideV.cityIndex = 6;
        Splash.initState = 1;
        DataRepository.initDatabase(context);
        DataRepository.openDatabase();
        JsGuideV.deviceId = deviceId;
    }

    /** The user document as the server holds it. */
    static Map<String, Object> userDoc(String deviceId) {
        // A one-element array lets the listener lambda hand back the data, since a lambda can only
        // capture effectively final locals.
        final Map<?, ?>[] data = new Map<?, ?>[1];
        FirebaseFirestore.getInstance().collection("users").document(deviceId + "_f").get()
                .addOnSuccessListener(snapshot -> data[0] = snapshot.getData());
        // Without this idle the success listener has not run yet, and the method returns null.
        shadowOf(getMainLooper()).idle();
        @SuppressWarnings("unchecked") Map<String, Object> doc = (Map<String, Object>) data[0];
        return doc;
    }

    @Before
    public void setUp() throws Exception {
        // The nanoTime suffix makes a new document id per test, so no test sees the install count
        // another test left behind.
        openUserRow("a0000000" + System.nanoTime()); // the user documents live for the whole test run
    }

    private static void atStart() {
        UserAccounts.manageUsersDocAtStart(JsGuideV.deviceId);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void firstStartCreatesTheDocumentAndStartsTheTrial() {
        atStart();
        assertEquals("1", userDoc(JsGuideV.deviceId).get("pi").toString());
        assertEquals("0", userDoc(JsGuideV.deviceId).get("pp").toString());
        assertEquals(1, JsGuideV.appLevel);
        assertEquals(1, DataRepository.getUserIntColumn("1", 10));
        assertEquals(1, DataRepository.getUserIntColumn("1", 11));
    }

    @Test
    public void secondInstallOfTheSameDeviceCountsUpAndEndsTheTrial() {
        atStart();
        // Two starts on one device id: the first writes pi 1 and trial level 1, and the second
        // raises pi to 2 and drops the level to 0, both in JsGuideV and in column 10.
        atStart();
        assertEquals("2", userDoc(JsGuideV.deviceId).get("pi").toString());
        assertEquals(2, JsGuideV.noInstallCount);
        assertEquals(0, JsGuideV.appLevel);
        assertEquals(0, DataRepository.getUserIntColumn("1", 10));
    }

    @Test
    public void incrementUserFieldRaisesPpWhichAReinstallRestores() {
        atStart();
        UserAccounts.incrementUserField(JsGuideV.deviceId, "pp", 3);
        shadowOf(getMainLooper()).idle();
        assertEquals("3", userDoc(JsGuideV.deviceId).get("pp").toString());
        // A restart after pp reached 3 takes the level from pp, giving 3 locally and in column 10,
        // while pi still counts this start, reaching 2.
        atStart();
        assertEquals(3, JsGuideV.appLevel);
        assertEquals(3, DataRepository.getUserIntColumn("1", 10));
        assertEquals("2", userDoc(JsGuideV.deviceId).get("pi").toString());
    }

    @Test
    public void incrementUserFieldWithoutDocumentCreatesIt() {
        // No start has run, so the document does not exist yet; the increment creates it with pi 1
        // next to pp 2.
        UserAccounts.incrementUserField(JsGuideV.deviceId, "pp", 2);
        shadowOf(getMainLooper()).idle();
        assertEquals("1", userDoc(JsGuideV.deviceId).get("pi").toString());
        assertEquals("2", userDoc(JsGuideV.deviceId).get("pp").toString());
    }
}
