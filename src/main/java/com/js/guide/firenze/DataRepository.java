/*
 * Stores and queries the guide's data in one encrypted SQLCipher database, through static methods
 * that all share the database field. The handle has to be opened before any lookup. initDatabase
 * and initDatabaseFromCopy copy the asset "dbout" into the file "dbin" when it is missing, will
 * not open, or when Splash.initState is below 4; they then build the helper and, on some paths,
 * call openDatabase. ensureDatabaseReady repeats this setup when a probe query throws. Most
 * lookups fetch whole rows of sites, restaus, shops, tours, favorite or user and read columns by
 * position, so each index depends on the table's column order or on the projection passed to
 * query. Several methods also read or write static state on JsGuideV and Splash, such as
 * choiceCode, cityIndex, nearbyDistances, the restored lists and savedFavorites.
 */
package com.js.guide.firenze;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * SQLite access via the SQLCipher helper.
 */
public class DataRepository {

    /**
     * The single open handle shared by every query here. It stays null until openDatabase runs, so
     * any lookup called before that throws NullPointerException at its first database call.
     */
    private static SQLiteDatabase database;
    /**
     * Helper built by initDatabase and initDatabaseFromCopy for the file "dbin". openDatabase asks
     * it for the writable handle, and closeHelper closes it.
     */
    private static GuideDbHelper dbHelper;
    /**
     * Set only by initDatabaseFromCopy: 1 when openDatabase succeeded there, 0 when it threw and
     * the asset copy ran instead.
     */
    public static int dbReady;

    /**
     * Returns the given string reversed.
     */
    public static String reverseString(String forward) {
        // A null argument throws NullPointerException here. Reversal works char by char, so "abc"
        // gives "cba" and a surrogate pair comes out with its two halves swapped.
        int length = forward.length();

        StringBuilder reverse = new StringBuilder(length);

        for (int i = length - 1; i >= 0; i--) {
            reverse.append(forward.charAt(i));
        }
        return reverse.toString();
    }

    /**
     * Copies the encrypted database from the assets when it is missing or outdated and sets up its helper.
     */
    public static void initDatabase(Context context) throws IOException {
        Log.d("JS", "PoiBDD____init bdd 0_____");
        // The key is the reversal of a fixed literal. It is set before dbFileExists because that
        // check opens the file with dbKey.
        dbKey = reverseString("DB_KEY_PLACEHOLDER");
        // dbFileExists reads dbPath before the next line rebuilds it from the package name. The
        // check therefore uses the value dbPath held on entry, which is the static default on a
        // first call.
        boolean dbExists = dbFileExists();
        Log.d("JS", "PoiBDD____init bdd avant test exist_____" + dbExists);
        dbPath = "/data/data/" + context.getPackageName() + "/databases/";

        // The asset is copied when the file did not open with the key, or when
        // JsGuideV.databasesReady is false. JsGuideV.dbLoadState is reset to 0 before the copy.
        if (!dbExists || !JsGuideV.databasesReady) {
            JsGuideV.dbLoadState = 0;
            File destDir = new File(dbPath);
            // mkdir creates only the last path level. If it cannot, the FileOutputStream below
            // throws FileNotFoundException, which leaves this method as the declared IOException.
            if (!destDir.exists()) {
                destDir.mkdir();
            }
            Log.d("JS", "PoiBDD____chargement DB from assets_____" + dbExists);

            Log.d("JS", "PoiBDD____init bdd 1_____" + dbExists);

            // The asset "dbout" is copied byte for byte to dbPath + "dbin", overwriting any
            // existing file, in chunks of up to 1024 bytes. read returns -1 at the end, which
            // stops the loop.
            InputStream asset = context.getAssets().open("dbout");
            String DbName = dbPath + "dbin";
            OutputStream outIn = new FileOutputStream(DbName);
            Log.d("JS", "PoiBDD____init bdd 2_____" + DbName);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = asset.read(buffer)) > 0) {
                outIn.write(buffer, 0, length);
            }
            outIn.close();
            asset.close();

            Log.d("JS", "PoiBDD DB___fin de transfert___");
        }

        Log.d("JS", "POIBDD_init sur base existante_verif loadbase par extraction d'un monument___");
        // loadLibs loads SQLCipher's native libraries; this has to happen before the helper or any
        // database call is used.
        SQLiteDatabase.loadLibs(context);

        // The helper is rebuilt for "dbin". openDatabase, which obtains the handle, is called in
        // this method only in the reload branch below.
        dbHelper = new GuideDbHelper(context, "dbin", null, 1);
        Log.d("JS", "POIBDD_DB___create___");
        Log.d("JS", "POIBDD_DB___create_2__");

        // Splash.initState is refreshed from ActionResolver.decideAction only when the file
        // opened. Otherwise the value already held in Splash.initState decides whether the copy
        // below runs again.
        if (dbExists) {
            int action = ActionResolver.decideAction();
            Splash.initState = action;
        }
        // Any state below 4 copies the asset over "dbin" again, rebuilds the helper and opens the
        // handle. A state of 4 or more keeps the file and leaves database as it was. For example,
        // when the file did not open and Splash.initState holds 2, the asset is copied twice, once
        // above and once here.
        if (Splash.initState < 4) {
            Log.d("JS", "Poibdd_La base ne correspond pas ReLoad from assets aFaire= " + Splash.initState);

            Log.d("JS", "Poibdd___chargement_path DB1_____" + dbPath);

            InputStream myInput = context.getAssets().open("dbout");
            String outFileName = dbPath + "dbin";
            OutputStream myOutput = new FileOutputStream(outFileName);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            // Close the streams
            myOutput.close();
            myInput.close();
            SQLiteDatabase.loadLibs(context);

            dbHelper = new GuideDbHelper(context, "dbin", null, 1);
            Log.d("JS", "POIBDD_DB___create___");
            Log.d("JS", "POIBDD_DB___create_2__");

            // This is the only place in initDatabase that opens the handle. After the keep branch,
            // database still holds whatever an earlier call opened, possibly null.
            openDatabase();
        } else {
            Log.d("JS", "PoiBDD__base présente_et ok sans Reload__" + Splash.initState);
        }
        Log.d("JS", "Poibdd___fin chargement_path DB1_____" + dbPath);
    }

    /**
     * Base directory for "dbin". initDatabase and initDatabaseFromCopy rebuild it from the package
     * name, and dbFileExists reads whatever value it holds at that moment.
     */
    static String dbPath = "/data/data/com.js.guide.firenze/databases/";

    /**
     * Key for opening "dbin". initDatabase and initDatabaseFromCopy overwrite this default before
     * any open.
     */
    public static String dbKey = "x";

    /**
     * Reports whether dbPath + "dbin" can be opened with dbKey. A wrong key, an unreadable file or
     * a missing directory makes the open throw, and the result is false. Because
     * openOrCreateDatabase creates an absent file in an existing directory, true means only that
     * the file opened, not that it held data beforehand. The probe handle is closed at once.
     */
    static boolean dbFileExists() {
        SQLiteDatabase checkDB = null;

        try {
            checkDB = SQLiteDatabase.openOrCreateDatabase(dbPath + "dbin", dbKey, null);
            Log.d("JS", "PoiBDD____checkDB__1" + checkDB);
        } catch (Throwable e) {
            Log.d("JS", "PoiBDD____checkDB__error");
        }

        if (checkDB != null) {
            checkDB.close();
        }

        return checkDB != null;
    }

    /**
     * Sets up the helper and opens the database; copies it from the assets if opening fails.
     */
    public static void initDatabaseFromCopy(Context context) throws IOException {
        Log.d("JS", "PoiBDD____init bdd 0_____");
        // This is the same key as in initDatabase. dbFileExists again runs before dbPath is
        // rebuilt, and here its result only feeds the log.
        dbKey = reverseString("DB_KEY_PLACEHOLDER");
        boolean dbExists = DataRepository.dbFileExists();
        Log.d("JS", "PoiBDD____init bdd avant test exist_____" + dbExists);
        dbPath = "/data/data/" + context.getPackageName() + "/databases/";

        // Unlike initDatabase, this path never consults Splash.initState. It builds the helper,
        // tries to open the database, and copies the asset only when opening throws.
        SQLiteDatabase.loadLibs(context);

        DataRepository.dbHelper = new GuideDbHelper(context, "dbin", null, 1);
        Log.d("JS", "POIBDD_DB___create___");
        Log.d("JS", "POIBDD_DB___create_2__");

        // Opening is the test of a usable file. Success sets dbReady to 1; any Throwable sets it
        // to 0 and triggers the copy below.
        try {
            openDatabase();
            dbReady = 1;
        } catch (Throwable e) {
            dbReady = 0;
            Log.d("JS", "JsGuideV___exception___search spoi");
        }

        if (dbReady == 0) {
            Log.d("JS", "Poibdd_Base vide non chargée___loadbase");
            Log.d("JS", "Poibdd___chargement_path DB1_____" + dbPath);

            // After this copy, database is not reopened and dbReady stays 0. ensureDatabaseReady
            // calls openDatabase right after this method returns.
            InputStream myInput = context.getAssets().open("dbout");
            String outFileName = dbPath + "dbin";
            OutputStream myOutput = new FileOutputStream(outFileName);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            // Close the streams
            myOutput.close();
            myInput.close();
        } else {
            Log.d("JS", "PoiBDD__base présente___");
        }

        Log.d("JS", "Poibdd___fin chargement_path DB1_____" + dbPath);
    }

    /**
     * Opens the database with the key.
     */
    public static void openDatabase() {
        // Replaces the shared handle with the helper's writable database for dbKey. dbHelper must
        // already be built, or this throws NullPointerException.
        database = dbHelper.getWritableDatabase(dbKey);
        Log.d("JS", "PoiBDD____open DB0_____");
    }

    /**
     * Returns the shared handle as it is, which is null before the first openDatabase.
     */
    public static SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * The database field is not cleared here, so it keeps its reference after the helper is
     * closed.
     */
    public static void closeHelper() {
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    /**
     * Probes the database with one lookup, using the name in JsGuideV.cityLandmarks at
     * JsGuideV.cityIndex. Only an exception triggers setup, because getSiteByNop returns null
     * rather than throwing when no row matches.
     */
    public static void ensureDatabaseReady() {
        Context appContext = MyApplication.getAppContext();
        String firstPoiName = JsGuideV.cityLandmarks[JsGuideV.cityIndex];
        boolean needsInit = false;

        try {
            // A null database makes this call throw NullPointerException, which sets needsInit.
            DataRepository.getSiteByNop(firstPoiName);
        } catch (Throwable t) {
            Log.d("JS", "MapF____exception___initBdd");
            needsInit = true;
        }

        if (needsInit) {
            Log.d("JS", "MapF__init BDD1___");

            try {
                // Failures of each setup step are logged and swallowed, so the next step still
                // runs. If the copy failed, openDatabase below can throw out of this method.
                DataRepository.initDatabaseFromCopy(appContext);
            } catch (Throwable t) {
                Log.d("JS", "MapF____exception___initBdd");
            }

            Log.d("JS", "MapF__create open BDD1___");
            // openDatabase runs here so the handle is open even after the copy branch of
            // initDatabaseFromCopy, which does not reopen.
            DataRepository.openDatabase();

            Log.d("JS", "MapF___create getBDD1___");
            DataRepository.getDatabase();

            Log.d("JS", "MapF__BDD1 OK___");

            Log.d("JS", "PoiBDD___init BDD_2__");
            try {
                // The second database, PoiDatabase2, is set up in the same order: initDatabase,
                // then openDatabase. Errors from its initDatabase are logged and swallowed.
                PoiDatabase2.initDatabase(appContext);
            } catch (Throwable t) {
                Log.d("JS", "JsGuideV____exception___initBdd2");
            }

            Log.d("JS", "JsG___create open BDD2___");
            PoiDatabase2.openDatabase();

            Log.d("JS", "JsG___create getBDD2___");
            PoiDatabase2.getDatabase();

            Log.d("JS", "JsG420__BDD2 OK___");
        }
    }

    /**
     * Returns column 3 of the sites row whose _id matches fid under LIKE. ORDER BY cat DESC picks
     * the row with the highest cat when several match. No match leaves the cursor after the last
     * row, and getString throws.
     */
    public static String getSiteNitById(String fid) {
        Cursor c;
        Log.d("JS", "PoiBDD_getNitById________" + fid);
        // LIKE compares ASCII text case-insensitively and treats % and _ in fid as wildcards. The
        // value is bound as an argument, not spliced into the SQL.
        String findByIdQry = " select * from" + " sites" + " where" + " _id" + " like  ?" + " ORDER BY" + " cat DESC";
        c = database.rawQuery(findByIdQry, new String[]{fid});
        c.moveToFirst();
        String nitCode = c.getString(3);

        c.close();
        Log.d("JS", "PoiBDD_getNitById________" + nitCode);

        return nitCode;
    }

    /**
     * Same lookup as getSiteNitById, but it returns column 1 instead of column 3.
     */
    public static String getSiteNfrById(String fid) {
        Cursor c;
        Log.d("JS", "PoiBDD_getNfrById________" + fid);
        String findByIdQry = " select * from" + " sites" + " where" + " _id" + " like  ?" + " ORDER BY" + " cat DESC";
        c = database.rawQuery(findByIdQry, new String[]{fid});
        c.moveToFirst();
        String nf = c.getString(1);

        c.close();
        Log.d("JS", "PoiBDD_getNfrById________" + nf);

        return nf;
    }

    /**
     * Returns column 4 of the best sites row for nfr. It returns null when any Exception occurs,
     * including the no-match case where getString throws on the empty cursor.
     */
    public static String getSiteNopByNfrSafe(String nfr) {
        Log.d("JS", "BDD___getNopByNfr__init_" + nfr);
        String result;
        Cursor c;
        try {
            String findByNfrQry = " select * from" + " sites" + " where" + " nfr" + " like  ?" + " ORDER BY" + " cat DESC";
            c = database.rawQuery(findByNfrQry, new String[]{nfr});
            c.moveToFirst();
            String nopC = c.getString(4);
            c.close();

            result = nopC;
        } catch (Exception e) {
            return null;
        }
        return result;
    }

    /**
     * Returns column 4 of the sites row matched by _id. Unlike getSiteNopByNfrSafe, a missing row
     * throws.
     */
    public static String getSiteNopById(String fid) {
        Cursor c;
        String nopC;
        String findByIdQry = " select * from" + " sites" + " where" + " _id" + " like  ?" + " ORDER BY" + " cat DESC";
        c = database.rawQuery(findByIdQry, new String[]{fid});
        c.moveToFirst();
        nopC = c.getString(4);

        c.close();
        Log.d("JS", "PoiBDD_getNopById___1____" + nopC);

        return nopC;
    }

    /**
     * Returns the _id of each sites row with seeprox '0' that lies within distance metres of the
     * given point. choice 0 takes every such row, choice 4 also needs utpref '0', and any other
     * value filters on freq equal to the choice.
     */
    public static String[] getSitesNearby(int choice, double latInput, double longiInput, int distance) {
        Log.d("JS", "getSitesChoiceProxy____start" + choice + "__" + latInput + "___" + longiInput);

        Cursor cursor = null;
        // Location.distanceTo gives metres, so distance is a radius in metres. For example, a
        // radius of 500 keeps a row 320 m away and drops one 501 m away.
        Location userLocation = new Location("locationA");
        userLocation.setLatitude(latInput);
        userLocation.setLongitude(longiInput);
        List<String> list = new ArrayList<>();

        if (choice == 0) {
            cursor = database.rawQuery(" select *" +
                    " from 'sites' where seeprox = '0' ORDER BY _id DESC", null);
        }
        if (choice == 4) {
            cursor = database.rawQuery(" select * from sites" +
                    " where seeprox = '0' and utpref = '0' ORDER BY '_id' ASC", null);
        }
        // The choice is spliced into the SQL as a quoted literal, so choice 2 produces freq = '2'.
        if ((choice != 4) && (choice != 0)) {
            Log.d("JS", "getSitesChoiceProxy____freq__= " + choice);

            String rawSelect2 = " select * from" + " sites" + " where" + " seeprox" + " = '0' and" + " freq" + " = " + " '" + choice + "'" + " ORDER BY" + " cat DESC";
            cursor = database.rawQuery(rawSelect2, null);
        }

        Log.d("JS", "getSitesChoiceProxy____liste entries" + choice + "__" + latInput + "___" + longiInput);
        if (cursor == null) {
            Log.d("JS", "getSitesChoiceProxy____liste entries NULL!!" + choice + "__" + latInput + "___" + longiInput);
            return null;
        }

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            Location destinationPoi = new Location("locationB");
            // Columns 11 and 12 of the row are read as latitude and longitude. In the projection
            // used by getSiteByNop, those positions are lat and longi.
            destinationPoi.setLatitude(cursor.getDouble(11));
            destinationPoi.setLongitude(cursor.getDouble(12));

            // The comparison is inclusive, so a row exactly at the radius is kept.
            if (userLocation.distanceTo(destinationPoi) <= distance) {
                Log.d("JS", "getRestChoiceProxy____liste entries___lat compare ok");

                list.add(cursor.getString(0));
            }

            cursor.moveToNext();
        }

        cursor.close();

        Log.d("JS", "PoiBDD____liste entries_" + list);
        // When no rows fall within the radius, the result is an empty array; only a null cursor
        // gives null.
        int count = list.size();
        String[] entries = new String[count];
        list.toArray(entries);

        Log.d("JS", "PoiBDD____liste entries_" + choice + "___" + entries);

        return entries;
    }

    /**
     * Returns column 21 of each selected row as a string, in cat-descending order. tableName is
     * spliced into the SQL inside quotes. Choice 1 keeps rows of category cat with freq >= '1',
     * and choice 2 keeps every row with freq <= '2' whatever its category.
     */
    public static String[] getSiteUserPicCountsByChoice(String tableName, int cat, int choice) {
        List<String> list = new ArrayList<>();
        Log.d("JS", "PoiBDD___getEntChoice__init_" + cat + "__" + choice);
        Cursor cursor = null;

        // Only choices 1 and 2 query tableName; choices 3 and 0 always read sites. Any other choice
        // leaves cursor null, and moveToFirst throws NullPointerException.
        if (choice == 1) {
            Log.d("JS", "PoiBDD___getEntChoice__choice sup 0");
            String rawSelect2 = " select * from'" + tableName + "'" + " where" + " cat" + " like  '" + cat + "'" + " and" + " freq" + " >= " + "'" + choice + "'" + " ORDER BY" + " cat DESC";
            cursor = database.rawQuery(rawSelect2, null);
        }
        if (choice == 2) {
            Log.d("JS", "PoiBDD___getEntChoice__choice sup 0");
            String rawSelect2 = " select * from'" + tableName + "'" + " where" + " freq" + " <= " + "'" + choice + "'" + " ORDER BY" + " cat DESC";
            cursor = database.rawQuery(rawSelect2, null);
        }
        if (choice == 3) {
            Log.d("JS", "PoiBDD___getEntChoice__choice sup 0");
            // Choice 3 lowers the frequency bound by one: the filter becomes freq >= '2'.
            String rawSelect2 = " select * from" + " sites" + " where" + " cat" + " like  '" + cat + "'" + " and" + " freq" + " >= " + "'" + (choice - 1) + "'" + " ORDER BY" + " cat DESC";
            cursor = database.rawQuery(rawSelect2, null);
        }
        if (choice == 0) {
            Log.d("JS", "PoiBDD___getEntChoice__choice _=0");
            String rawSelect2 = " select * from" + " sites" + " where" + " cat" + " like  '" + cat + "'" + " and" + " utpref" + " like" + " '" + choice + "'" + " ORDER BY" + " cat DESC";
            cursor = database.rawQuery(rawSelect2, null);
        }

        // An empty cursor leaves moveToFirst false and isAfterLast true, so no match yields an
        // empty array.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            String picCount = cursor.getString(21);
            list.add(picCount);
            cursor.moveToNext();
        }

        cursor.close();

        int count = list.size();
        String[] entries = new String[count];

        list.toArray(entries);

        Log.d("JS", "PoiBDD____entries_choice__" + choice + "__" + count);

        return entries;
    }

    /**
     * Returns column 1 of each sites row in category cat chosen by choice. Choices 1 and 2 keep
     * freq of at least the choice, 3 keeps freq >= '2', and 0 keeps rows with utpref '0'.
     */
    public static String[] getSiteNfrsByChoice(int cat, int choice) {
        List<String> list = new ArrayList<>();
        Log.d("JS", "PoiBDD___getEntChoice__init_" + cat + "__" + choice);

        Cursor cursor = null;

        // Choices 1 and 2 both select freq >= choice; the single | evaluates both sides but gives the
        // same result as ||.
        if ((choice == 1) | (choice == 2)) {
            Log.d("JS", "PoiBDD___getEntChoice__choice sup 0");
            String rawSelect2 = " select * from" + " sites" + " where" + " cat" + " like  '" + cat + "'" + " and" + " freq" + " >= " + "'" + choice + "'" + " ORDER BY" + " cat DESC";
            cursor = database.rawQuery(rawSelect2, null);
        }

        if (choice == 3) {
            Log.d("JS", "PoiBDD___getEntChoice__choice sup 0");
            String rawSelect2 = " select * from" + " sites" + " where" + " cat" + " like  '" + cat + "'" + " and" + " freq" + " >= " + "'" + (choice - 1) + "'" + " ORDER BY" + " cat DESC";
            cursor = database.rawQuery(rawSelect2, null);
        }
        if (choice == 0) {
            Log.d("JS", "PoiBDD___getEntChoice__choice _=0");
            String rawSelect2 = " select * from" + " sites" + " where" + " cat" + " like  '" + cat + "'" + " and" + " utpref" + " like" + " '" + choice + "'" + " ORDER BY" + " cat DESC";
            cursor = database.rawQuery(rawSelect2, null);
        }
        // The result is an empty array, never null: for no match, and for any choice outside 0 to
        // 3.
        if (cursor != null) {
            // Column 1 values are collected only when at least one row matched. The cursor is
            // closed on both paths.
            if (cursor.getCount() != 0) {

                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    String nfr = cursor.getString(1);
                    list.add(nfr);
                    cursor.moveToNext();
                }

                cursor.close();

                int count = list.size();
                String[] entries = new String[count];

                list.toArray(entries);

                Log.d("JS", "PoiBDD____entries_choice__" + choice + "__" + count + "___entries__");
                return entries;
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        String[] entries = new String[0];
        Log.d("JS", "PoiBDD____entries_choice_null_" + choice + "__" + entries.length + "___entries__");

        return entries;
    }

    /**
     * Returns column 21 of the best sites row for nop, read as an int. A missing row throws from
     * getInt.
     */
    public static int getSiteUserPicCountByNop(String nop) {
        Cursor c;

        Log.d("JS", "PoiBDD_getNbPicsbyNop_0__" + nop);
        String findByNopQry = " select * from" + " sites" + " where" + " nop" + " like  ?" + " ORDER BY" + " cat DESC";
        c = database.rawQuery(findByNopQry, new String[]{nop});
        c.moveToFirst();

        int nbPics = c.getInt(21);
        if (c != null) c.close();

        Log.d("JS", "PoiBDD_getNbPicsbyNop__1_" + nop + "___" + nbPics);

        return nbPics;
    }

    /**
     * Returns column 0 of the best sites row for nfr, or null on any Exception, such as no match.
     */
    public static String getSiteIdByNfrSafe(String nfr) {
        Log.d("JS", "BDD___getIdByNfr__init_" + nfr);
        String result = null;
        Cursor c;
        try {

            String findByNfrQry = " select * from" + " sites" + " where" + " nfr" + " like  ?" + " ORDER BY" + " cat DESC";
            c = database.rawQuery(findByNfrQry, new String[]{nfr});
            c.moveToFirst();
            String id = c.getString(0);
            c.close();

            result = id;
        } catch (Exception e) {
            return result;
        }
        return result;
    }

    /**
     * Same as getSiteIdByNfrSafe, but matched on nop.
     */
    public static String getSiteIdByNopSafe(String nop) {
        Log.d("JS", "BDD___getIdByNop__init_" + nop);
        String result = null;
        Cursor c;
        try {
            String findByNopQry = " select * from" + " sites" + " where" + " nop" + " like  ?" + " ORDER BY" + " cat DESC";
            c = database.rawQuery(findByNopQry, new String[]{nop});
            c.moveToFirst();
            String id = c.getString(0);
            c.close();

            result = id;
        } catch (Exception e) {
            return result;
        }
        return result;
    }

    /**
     * Same lookup as getSiteIdByNopSafe, except that any failure, including no match, propagates
     * to the caller.
     */
    public static String getSiteIdByNop(String nop) {
        Cursor c;
        String findByNopQry = " select * from" + " sites" + " where" + " nop" + " like  ?" + " ORDER BY" + " cat DESC";
        c = database.rawQuery(findByNopQry, new String[]{nop});
        c.moveToFirst();
        String id = c.getString(0);
        c.close();
        Log.d("JS", "PoiBDD_getIdByNop________" + id);
        return id;
    }

    public static void clearSiteEnwiki(String nopCode) {
        getSiteByNop(nopCode);

        ContentValues values = new ContentValues();
        values.put("enwiki", " ");
        // This writes a single space into enwiki of the row whose nop equals nopCode. The
        // getSiteByNop call above does not affect which row changes.
        database.update("sites", values, "nop= ?",

                new String[]{String.valueOf(nopCode)});
    }

    /**
     * Returns column 16 of the sites row for nop, ordered by nop DESC, as an int. It returns 0
     * when no row matches. It also returns 0 when the query or moveToFirst throws, and in that
     * case sets JsGuideV.backPressCount to 1.
     */
    public static int getSitePictureCountByNop(String nop) {
        Cursor c;
        String rawSelect = " select * from" + " sites" + " where" + " nop" + " like  ?" + " ORDER BY" + " nop DESC";
        int picCount = 0;
        try {

            c = database.rawQuery(rawSelect, new String[]{nop});
        } catch (Exception e) {
            JsGuideV.backPressCount = 1;
            Log.d("JS", "PoiBDD2___getTextByNop_error_");
            return picCount;
        }
        try {
            c.moveToFirst();
        } catch (Exception e) {
            JsGuideV.backPressCount = 1;
            Log.d("JS", "PoiBDD2___getTextByNop_error2");
            return picCount;
        }
        if (c != null) {
            if (c.getCount() > 0) {
                picCount = c.getInt(16);
                Log.d("JS", "Poibdd_2_getTextByNop________" + nop + "_______text___" + picCount);

                c.close();
            }
        }

        return picCount;
    }

    /**
     * fid is spliced into the SQL inside quotes, so a null Integer becomes the text 'null' and
     * matches nothing. Column 7 of the matching row is returned, and no match throws.
     */
    public static String getSiteLinkedNodesById(Integer fid) {
        Cursor c;
        String rawSelect = " select * from" + " sites" + " where" + " _id" + " like  '" + fid + "'" + " ORDER BY" + " cat DESC";
        c = database.rawQuery(rawSelect, null);
        c.moveToFirst();
        String linkedNodes = c.getString(7);
        c.close();
        Log.d("JS", "PoiBDD___getSitesLinkedNodesById______" + linkedNodes);
        return linkedNodes;
    }

    /**
     * Returns column 5 of the sites row for fid as an Integer. The query is built the same way as
     * in getSiteLinkedNodesById.
     */
    public static Integer getSiteCatById(Integer fid) {
        Cursor c;
        Integer cat;
        String rawSelect = " select * from" + " sites" + " where" + " _id" + " like  '" + fid + "'" + " ORDER BY" + " cat DESC";
        c = database.rawQuery(rawSelect, null);
        c.moveToFirst();
        cat = c.getInt(5);
        c.close();
        Log.d("JS", "PoiBDD___getCatByID Sites______" + cat);
        return cat;
    }

    /**
     * Returns column 9 of the sites row for fid as an Integer; a missing row throws.
     */
    public static Integer getSiteTypeById(Integer fid) {
        Cursor c;
        Integer type;
        String rawSelect = " select * from" + " sites" + " where" + " _id" + " like  '" + fid + "'" + " ORDER BY" + " cat DESC";
        c = database.rawQuery(rawSelect, null);
        c.moveToFirst();
        type = c.getInt(9);
        c.close();
        Log.d("JS", "PoiBDD___getSitesTypeById______" + type);
        return type;
    }

    /**
     * Reads columns 11 and 12 as text and parses them into the array {latitude, longitude}. An
     * empty or non-numeric value throws NumberFormatException, and a null one throws
     * NullPointerException.
     */
    public static Double[] getSiteLocationById(int fid) {
        Cursor c;
        Log.d("JS", "PoiBDD_getLocationById________" + fid);
        String findByIdQry = " select * from" + " sites" + " where" + " _id" + " like  '" + fid + "'" + " ORDER BY" + " cat DESC";
        c = database.rawQuery(findByIdQry, null);
        c.moveToFirst();

        double latitude = Double.parseDouble(c.getString(11));
        double longitude = Double.parseDouble(c.getString(12));
        Double[] location = new Double[]{latitude, longitude};
        c.close();
        Log.d("JS", "PoiBDD_getNopById________" + location[0] + "______" + location[1]);

        return location;
    }

    /**
     * Same as getSiteLocationById, but for the favorite table. There latitude and longitude are
     * columns 2 and 3, as in the projection "_id, nfr, lat, longi,cat".
     */
    public static Double[] getFavoriteLocationById(int fid) {
        Cursor c;
        String findByIdQry = " select * from" + " favorite" + " where" + " _id" + " like  '" + fid + "'" + " ORDER BY" + " cat DESC";
        c = database.rawQuery(findByIdQry, null);
        c.moveToFirst();

        double latitude = Double.parseDouble(c.getString(2));
        double longitude = Double.parseDouble(c.getString(3));
        Log.d("JS", "PoiBDD_getLocationById_______" + c.getString(2));
        Double[] location = new Double[]{latitude, longitude};
        if (c != null) c.close();
        return location;
    }

    /**
     * Returns 0 when no sites row matches nop, so a stored id of 0 would look the same.
     */
    public static int getSiteIdOrZeroByNop(String nop) {
        PlaceItem item = getSiteByNop(nop);
        return item == null ? 0 : item.getItemId();
    }

    /**
     * Reads column 8, which is freq in the getSiteByNop projection, and parses it as an int. A
     * missing row or non-numeric text throws.
     */
    public static int getSiteFreqByNfr(String nfr) {
        Cursor c;
        String findByNfrQry = " select * from" + " sites" + " where" + " nfr" + " like  ?" + " ORDER BY" + " cat DESC";
        c = database.rawQuery(findByNfrQry, new String[]{nfr});
        c.moveToFirst();
        String freq = c.getString(8);
        c.close();
        return Integer.parseInt(freq);
    }

    /**
     * Same as getSiteFreqByNfr, but matched on _id. getTourNodesByFreq calls this once per node.
     */
    public static int getSiteFreqById(String id) {
        Cursor c;
        String findByIdQry = " select * from" + " sites" + " where" + " _id" + " like  ?" + " ORDER BY" + " cat DESC";
        c = database.rawQuery(findByIdQry, new String[]{id});
        c.moveToFirst();
        String freq = c.getString(8);
        c.close();
        return Integer.parseInt(freq);
    }

    /**
     * Returns column 4, nop in the projection, of every sites row whose jschoix is at most 5. The
     * projection is passed as one comma-separated string, which becomes the select list as it is.
     */
    public static String[] getAllSiteNops(String aTableName) {
        String nop;
        List<String> list;
        Cursor cursor = null;
        Log.d("JS", "PoiBDD___getAllNopsByTable__init__id, nfr, ses, nit, nop, cat, pos, nen, freq, jschoix, utpref, lat, longi,enwiki, frwiki,itwiki,nbpics,picover,picbase,seeprox,zonecond,nbmypics,lastphoto");
        int typeCode = 5;

        // The right-hand "5" is written in double quotes. SQLite reads a double-quoted word as an
        // identifier and falls back to a string literal only when no column has that name.
        cursor = database.query("sites", new String[]{"_id, nfr, ses, nit, nop, cat, pos, nen, freq, jschoix, utpref, lat, longi,enwiki, frwiki,itwiki,nbpics,picover,picbase,seeprox,zonecond,nbmypics,lastphoto"}, "jschoix" + " <= " + "\"" + typeCode + "\"", null, null, null, null);

        list = new ArrayList<>();

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            nop = cursor.getString(4);
            list.add(nop);
            cursor.moveToNext();
        }

        cursor.close();

        int count = list.size();
        String[] entries = new String[list.size()];

        list.toArray(entries);
        Log.d("JS", "PoiBDD___getAllNopsByTable__nbre____" + count);

        return entries;
    }

    /**
     * Returns column 1 of the best sites row for nop; a missing row throws.
     */
    public static String getSiteNfrByNop(String nop) {
        Cursor c;
        String findByNopQry = " select * from" + " sites" + " where" + " nop" + " like  ?" + " ORDER BY" + " cat DESC";
        c = database.rawQuery(findByNopQry, new String[]{nop});
        c.moveToFirst();
        String nfr = c.getString(1);
        c.close();
        Log.d("JS", "PoiBDD_getNopById________" + nfr);
        return nfr;
    }

    /**
     * Loads the row, sets its user preference to 0 and writes it back through updateSiteRecord,
     * which matches on nop. A missing row makes getSiteByNop return null, and the setter throws
     * NullPointerException.
     */
    public static void unmarkSiteChecked(String nop) {
        PlaceItem site = DataRepository.getSiteByNop(nop);

        site.setUserPreference(0);
        DataRepository.updateSiteRecord(site.getItemId(), site);
        DataRepository.getSiteByNop(nop);
    }

    /**
     * Same round trip as unmarkSiteChecked, but with preference 1. The description is also set to
     * "0", which updateSiteRecord stores in enwiki.
     */
    public static void markSiteChecked(String nop) {
        PlaceItem site = DataRepository.getSiteByNop(nop);

        site.setUserPreference(1);
        site.setDescription("0");
        DataRepository.updateSiteRecord(site.getItemId(), site);
        DataRepository.getSiteByNop(nop);
    }

    /**
     * Writes nbmypics on every row whose nop equals the argument exactly. A nop with no row
     * updates nothing.
     */
    public static void setSitePicCount(String nop, int pics) {
        ContentValues values = new ContentValues();
        values.put("nbmypics", pics);
        database.update("sites", values, "nop= ?", new String[]{String.valueOf(nop)});
    }

    /**
     * Same as setSitePicCount, but writes lastphoto.
     */
    public static void setSiteLastPhoto(String nop, String photo) {
        ContentValues values = new ContentValues();
        values.put("lastphoto", photo);
        database.update("sites", values, "nop= ?", new String[]{String.valueOf(nop)});
    }

    /**
     * Sets utpref to "1" and enwiki to "0" on every sites row, because the where clause is null.
     */
    public static void resetSitePrefs() {

        DatabaseUtils.queryNumEntries(database, "sites");

        ContentValues values = new ContentValues();
        values.put("utpref", "1");
        values.put("enwiki", "0");
        database.update("sites", values, null, null);
        Log.d("JS", "PoiBDD____reste pref ______");
    }

    /**
     * Returns column 0 of each sites row in category cat with utpref '0'. No match gives an empty
     * array.
     */
    public static String[] getUnprefSitesByCat(int cat) {
        List<String> list = new ArrayList<>();
        String prefByNopQry = " select * from" + " sites" + " where" + " cat" + " like  '" + cat + "'" + " and" + " utpref" + " like '0'" + " ORDER BY" + " cat DESC";
        Cursor cursor = database.rawQuery(prefByNopQry, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            list.add(cursor.getString(0));
            cursor.moveToNext();
        }

        cursor.close();

        int count = list.size();
        String[] entries = new String[count];

        list.toArray(entries);

        Log.d("JS", "PoiBDD_pref___liste entries_" + cat + "___" + entries);
        return entries;
    }

    /**
     * Same as getUnprefSitesByCat, with freq '3' in place of utpref '0'.
     */
    public static String[] getThreeStarSitesByCat(int cat) {
        List<String> list = new ArrayList<>();
        String prefByNopQry = " select * from" + " sites" + " where" + " cat" + " like  '" + cat + "'" + " and" + " freq" + " like '3'" + " ORDER BY" + " cat DESC";
        Cursor cursor = database.rawQuery(prefByNopQry, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            list.add(cursor.getString(0));
            cursor.moveToNext();
        }

        cursor.close();

        int count = list.size();
        String[] entries = new String[count];

        list.toArray(entries);

        Log.d("JS", "PoiBDD_3stars___liste entries_" + cat + "___" + entries);
        return entries;
    }

    /**
     * Returns 0 when no row matches, which reads the same as a stored preference of 0.
     */
    public static int getSitePrefByNop(String nop) {
        PlaceItem item = getSiteByNop(nop);
        return item == null ? 0 : item.getUserPreference();
    }

    /**
     * Returns column 18 of the best sites row for nop, or the text "null_img" when no row matches.
     */
    public static String getSiteBackgroundByNopText(String nop) {
        Cursor c;
        String picBase;
        String rawSelect = " select * from" + " sites" + " where" + " nop" + " like  ?" + " ORDER BY" + " cat DESC";
        c = database.rawQuery(rawSelect, new String[]{nop});

        if (c != null && c.getCount() != 0) {
            c.moveToFirst();
            picBase = c.getString(18);
            c.close();
            Log.d("JS", "PoiBDD_getBackgroungByNop________" + picBase);
            return picBase;
        }
        c.close();
        Log.d("JS", "PoiBDD_getBackgroungByNop_error__" + nop + "___");
        return "null_img";
    }

    /**
     * Returns column 17 of the best sites row for nop as an int, or 0 when no row matches.
     */
    public static int getSiteOrderByNop(String nop) {
        Cursor cursor;
        int order;
        String findByNopQry = " select * from" + " sites" + " where" + " nop" + " like  ?" + " ORDER BY" + " cat DESC";
        cursor = database.rawQuery(findByNopQry, new String[]{nop});
        if ((cursor == null) || (cursor.getCount() == 0)) {
            cursor.close();
            Log.d("JS", "PoiBDD_getOrderBackgroundByNop_error__" + nop + "___" + 0);
            order = 0;
            return order;
        }
        cursor.moveToFirst();
        order = cursor.getInt(17);
        cursor.close();
        Log.d("JS", "PoiBDD_getOrderBackgroundByNop___" + nop + "___" + order);

        return order;
    }

    /**
     * Returns {cat, pos} from columns 5 and 6 of the best sites row for nfr; a missing row throws.
     */
    public static int[] getSiteCatPosByNfr(String nfr) {
        int cat;
        int position;

        Log.d("JS", "PoiBDD___getNopByNfr__init_");
        Cursor cursor;
        String findByNfrQry = " select * from" + " sites" + " where" + " nfr" + " like  ?" + " ORDER BY" + " cat DESC";
        cursor = database.rawQuery(findByNfrQry, new String[]{nfr});
        cursor.moveToFirst();

        cat = cursor.getInt(5);
        position = cursor.getInt(6);

        cursor.close();
        Log.d("JS", "PoiBDD__cat/pos______" + cat + "___" + position);

        return new int[]{cat, position};
    }

    /**
     * Writes seven fields of site to the row whose nop equals site.getNopCode() exactly. The
     * getter-to-column pairs mirror cursorToSite, for example getDescription to enwiki (column 13)
     * and getSortOrder to nbmypics (column 21), so a load followed by this update keeps those
     * columns unchanged. If the nop code was changed on the object, the row is matched by the new
     * value.
     */
    public static void updateSiteRecord(int id, PlaceItem site) {
        ContentValues values = new ContentValues();

        values.put("nfr", site.getNameFr());
        values.put("nop", site.getNopCode());
        String nopName = site.getNopCode();
        values.put("ses", site.getSession());
        values.put("utpref", site.getUserPreference());
        values.put("enwiki", site.getDescription());
        values.put("nbmypics", site.getSortOrder());
        values.put("lastphoto", site.getImageUrl());

        database.update("sites", values, "nop= ?",

                new String[]{nopName});
    }

    /**
     * Writes only tourutpref, for the tours row whose _id equals id exactly.
     */
    public static void updateTourPref(String id, Tour tour) {
        ContentValues values = new ContentValues();

        values.put("tourutpref", tour.getTourutpref());

        database.update("tours", values, "_id= ?",

                new String[]{id});
    }

    /**
     * "on" stores tourutpref 0 and "off" stores 1; any other text writes back the value just read.
     * The tour is looked up by tn as text, so a missing tour throws NullPointerException.
     */
    public static void setTourOnOff(int tn, String switchPosition) {
        Tour tour = DataRepository.getTourRecordById(Integer.toString(tn));
        if (switchPosition.equals("on")) {
            tour.setTourutpref(0);
        }
        if (switchPosition.equals("off")) {
            tour.setTourutpref(1);
        }
        updateTourPref(String.valueOf(tn), tour);
    }

    /**
     * Sets tourutpref to "1" on every tours row.
     */
    public static void resetTourPrefs() {

        DatabaseUtils.queryNumEntries(database, "tours");

        ContentValues values = new ContentValues();
        values.put("tourutpref", "1");

        database.update("tours", values, null, null);
    }

    /**
     * Builds a PlaceItem from the first row, reading columns by position in the order of the
     * projection in getSiteByNop. Reordering that projection changes which setter gets which
     * column. Returns null for a null or empty cursor, and the cursor is closed in both cases.
     */
    private static PlaceItem cursorToSite(net.sqlcipher.Cursor cursor) {
        if ((cursor == null) || (cursor.getCount() == 0)) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }

        cursor.moveToFirst();
        cursor.getCount();
        PlaceItem site;
        // Every field starts at zero or null and is then overwritten from the row.
        site = new PlaceItem(0, null, null, null, null, 0, 0, null, 0, 0, 0, null, null, null, null, null, 0, 0, null, 0, 0, 0, null, 0, 0, null);

        site.setItemId(cursor.getInt(0));
        site.setNameFr(cursor.getString(1));
        site.setSession(cursor.getString(2));
        site.setNitCode(cursor.getString(3));
        site.setNopCode(cursor.getString(4));
        site.setCategory(cursor.getInt(5));
        site.setPosition(cursor.getInt(6));
        site.setNameEn(cursor.getString(7));
        site.setFrequency(cursor.getInt(8));
        site.onVersionChanged(cursor.getInt(9));
        site.setUserPreference(cursor.getInt(10));
        site.onLabelChanged(cursor.getString(11));
        site.onNoteChanged(cursor.getString(12));
        site.setDescription(cursor.getString(13));
        site.onSessionChanged(cursor.getString(14));
        site.onImageChanged(cursor.getString(15));
        site.setPictureCount(cursor.getInt(16));
        site.onSortChanged(cursor.getInt(17));
        site.onUrlChanged(cursor.getString(18));
        site.onCategoryChanged(cursor.getInt(19));
        site.onPositionChanged(cursor.getInt(20));
        site.setSortOrder(cursor.getInt(21));
        site.setImageUrl(cursor.getString(22));

        cursor.close();
        return site;
    }

    public static PlaceItem getSiteByNop(String nop) {
        net.sqlcipher.Cursor cursor = database.query("sites",
                new String[]{"_id, nfr, ses, nit, nop, cat, pos, nen, freq, jschoix, utpref, lat, longi,enwiki, frwiki,itwiki,nbpics,picover,picbase,seeprox,zonecond,nbmypics,lastphoto"},
                "nop LIKE ?", new String[]{nop}, null, null, null);
        PlaceItem item = cursorToSite(cursor);
        cursor.close();
        return item;
    }

    public static Tour getTourRecordById(String id) {
        net.sqlcipher.Cursor cursor =
                database.query("tours", new String[]{"_id, ntour, kml, style, f1, f2, zone, type, noptour , nozone, act, pois, tourfreq, tourjschoix, tourutpref, modif, onoff, zoom, centre, dist, diff, temps, tourmodif, sens, ntourinit, ntoursens1, poisinit,comment,comment_fr"}, "_id" +
                        " LIKE ?"
                        , new String[]{id}, null, null, null);

        Tour tour = cursorToTour(cursor);
        cursor.close();

        return tour;
    }

    /**
     * Reads a subset of the tour columns by position in the order of getTourRecordById's
     * projection, for example 8 for noptour and 14 for tourutpref. Returns null for a null or
     * empty cursor.
     */
    private static Tour cursorToTour(net.sqlcipher.Cursor cursor) {
        if ((cursor == null) || (cursor.getCount() == 0)) {
            if (cursor != null) cursor.close();
            return null;
        }

        cursor.moveToFirst();
        cursor.getCount();
        Tour tour;

        tour = new Tour(0, null, 0, 0, 0, 0, null, 0, null, 0, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, null, null, null, null, null);

        tour.setId(cursor.getInt(0));
        tour.setNtour(cursor.getString(1));
        tour.setKml(cursor.getInt(2));
        tour.setStyle(cursor.getInt(3));
        tour.setNoptour(cursor.getString(8));
        tour.setTourjschoix(cursor.getInt(13));
        tour.setTourutpref(cursor.getInt(14));
        tour.setZoom(cursor.getInt(17));
        tour.setCentre(cursor.getInt(18));
        tour.setDist(cursor.getInt(19));
        tour.setTemps(cursor.getInt(21));
        tour.setTourmodif(cursor.getInt(22));
        tour.setSens(cursor.getInt(23));
        tour.setNtourinit(cursor.getString(24));
        tour.setNtoursens1(cursor.getString(25));
        tour.setPoisInit(cursor.getString(26));

        cursor.close();
        return tour;
    }

    /**
     * Maps a restaus row in the projection order used by getRestByNop: column 12 is freq, 10 is
     * type, 14 is utpref and 18 is comment. A null or empty cursor gives null.
     */
    private static PointOfInterest cursorToRest(net.sqlcipher.Cursor cursor) {
        if ((cursor == null) || (cursor.getCount() == 0)) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }

        cursor.moveToFirst();
        cursor.getCount();
        PointOfInterest rest;
        rest = new PointOfInterest(0, null, null, null, null, 0, 0, null, null, 0, null, 0, 0, 0, 0, null, null, null, null, null);

        rest.setId(cursor.getInt(0));
        rest.setNfr(cursor.getString(1));
        rest.setNop(cursor.getString(4));
        rest.setFreq(cursor.getInt(12));
        rest.setType(cursor.getString(10));
        rest.setUtpref(cursor.getInt(14));
        rest.setVapo(cursor.getString(3));
        rest.setSes(cursor.getString(2));
        rest.setComment(cursor.getString(18));

        cursor.close();
        return rest;
    }

    /**
     * Same mapping as cursorToRest, for shops, with column 18 going to setNote. updateShopRecord
     * writes that note back to comment.
     */
    private static ItemInfo cursorToShop(net.sqlcipher.Cursor cursor) {
        if ((cursor == null) || (cursor.getCount() == 0)) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        Log.d("JS", "PoiBDD___cursorToSpoi___not null___");

        cursor.moveToFirst();
        cursor.getCount();
        ItemInfo shop;
        shop = new ItemInfo(0, null, null, null, null, 0, 0, null, null, 0, null, 0, 0, 0, 0, null, null, null, null, null);

        shop.setId(cursor.getInt(0));
        shop.setNfr(cursor.getString(1));
        shop.setNop(cursor.getString(4));
        shop.setFreq(cursor.getInt(12));
        shop.setType(cursor.getString(10));
        shop.setUtpref(cursor.getInt(14));
        shop.setSes(cursor.getString(2));
        shop.setVapo(cursor.getString(3));
        shop.setNote(cursor.getString(18));

        cursor.close();
        return shop;
    }

    /**
     * Sets cat to "1" on every favorite row. A failing update is silently ignored.
     */
    public static void resetFavoritesFormerUse() {
        ContentValues values = new ContentValues();
        values.put("cat", "1");
        Log.d("JS", "PoiBDD_Favorite insert restet indic________");
        try {
            database.update("favorite", values, null, null);
        } catch (Exception e) {
        }
    }

    /**
     * Renumbers the favorites' ids in table order and returns their names.
     */
    public static String[] renumberFavorites() {
        // Ids are given out as 1, 2, 3 in the order the cursor returns rows, and the names are
        // returned in that same order. For three rows named A, B and C, the new ids are 1, 2 and
        // 3. Each update changes every row with that name, so rows sharing a name end with the id
        // of the last one.
        List<String> list = new ArrayList<>();
        Cursor cursor = database.rawQuery(" select * from favorite", null);
        Log.d("JS", "PoiBDD__fav__liste entries");
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            int id = 1;
            while (!cursor.isAfterLast()) {
                String nfr = cursor.getString(1);
                list.add(nfr);
                // id is spliced into the SQL as a number, while the name is bound as an argument.
                database.execSQL("UPDATE favorite SET _id=" + id + " WHERE nfr=?", new String[]{String.valueOf(nfr)});
                id++;
                cursor.moveToNext();
            }
        } else {
            Log.d("JS", "PoiBDD____getAllFpoi_1 null  ");
        }
        // A null cursor would reach this point; its NullPointerException is caught and printed.
        try {
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] entries = new String[list.size()];
        list.toArray(entries);
        Log.d("JS", "PoiBDD____liste entries_" + list.size() + "___" + entries);
        return entries;
    }

    /**
     * Returns column 4 of the restaus row at index position among those in category cat, or null
     * when none match. A position past the end throws ArrayIndexOutOfBoundsException.
     */
    public static String getRestNopByChoice(int cat, int position, int choice) {
        List<String> list = new ArrayList<>();
        Log.d("JS", "PoiBDD___getRestNopByChoice__init_" + cat + "_" + position + "_" + choice);
        Cursor cursor = null;
        // The test is true for every choice, so this query always runs. Choices 3 and 0 then
        // replace it with one that also needs utpref to equal the choice.
        if (choice != 3 || choice != 0) {
            Log.d("JS", "PoiBDD___getRestNopByChoice__choice sup 0");
            String rawSelect = " select * from restaus where cat like  '" + cat + "' ORDER BY cat DESC";
            cursor = database.rawQuery(rawSelect, null);
        }
        if (choice == 3 || choice == 0) {
            Log.d("JS", "PoiBDD___getRestNopByChoice__choice _=0");
            String rawSelect = " select * from restaus where cat like  '" + cat + "' and utpref like '" + choice
                    + "' ORDER BY cat DESC";
            cursor = database.rawQuery(rawSelect, null);
        }
        if (cursor != null && cursor.getCount() > 0) {
            Log.d("JS", "PoiBDD___getRestNopByChoice__result != null");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String nop = cursor.getString(4);
                Log.d("JS", "PoiBDD___getRestNopByChoice__result != null" + nop);
                list.add(nop);
                cursor.moveToNext();
            }
            cursor.close();
            String[] entries = new String[list.size()];
            list.toArray(entries);
            Log.d("JS", "PoiBDD__GetRestNopByChoice_entries_choice__" + choice + "_" + list.size() + "_" + entries[0]);
            return entries[position];
        }
        Log.d("JS", "PoiBDD___getRestNopByChoice__result == null");
        return null;
    }

    /**
     * Sets utpref to "1" on every shops row.
     */
    public static void resetShopPrefs() {
        DatabaseUtils.queryNumEntries(database, "shops");
        ContentValues values = new ContentValues();
        values.put("utpref", "1");
        database.update("shops", values, null, null);
    }

    /**
     * Returns column 0 of each favorite row with cat >= 0. Unlike most list methods here, no match
     * returns null instead of an empty array.
     */
    public static String[] getFavoriteIds() {
        List<String> list = new ArrayList<>();
        Cursor cursor = database.query("favorite", new String[]{"_id, nfr, lat, longi,cat"}, "cat >= 0 ", null, null, null,
                null);
        Log.d("JS", "PoiBDD__fav__liste entries");
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(cursor.getString(0));
                cursor.moveToNext();
            }
            if (cursor != null) {
                cursor.close();
            }
            String[] entries = new String[list.size()];
            list.toArray(entries);
            Log.d("JS", "PoiBDD____liste entries_" + list.size() + "___" + entries);
            return entries;
        }
        Log.d("JS", "PoiBDD____getAllFpoi_1 null  ");
        return null;
    }

    /**
     * Returns column 4 of the best restaus row for id; a missing row throws.
     */
    public static String getRestNopById(String id) {
        Log.d("JS", "PoiBDD_getRestNfrById________" + id);
        String rawSelect = " select * from restaus where _id like  ? ORDER BY cat DESC";
        Cursor cursor = database.rawQuery(rawSelect, new String[]{id});
        cursor.moveToFirst();
        String nop = cursor.getString(4);
        cursor.close();
        Log.d("JS", "PoiBDD_getRestNopById________" + nop);
        return nop;
    }

    /**
     * Returns column 0 of the best favorite row for nfr as an int; a missing row throws.
     */
    public static int getFavoriteIdByNfr(String nfr) {
        String rawSelect = " select * from favorite where nfr like  ? ORDER BY cat DESC";
        Cursor cursor = database.rawQuery(rawSelect, new String[]{nfr});
        cursor.moveToFirst();
        int id = cursor.getInt(0);
        if (cursor != null) {
            cursor.close();
        }
        return id;
    }

    /**
     * Returns column 4 of the best restaus row for nfr; a missing row throws.
     */
    public static String getRestNopByNfr(String nfr) {
        String rawSelect = " select * from restaus where nfr like  ? ORDER BY cat DESC";
        Cursor cursor = database.rawQuery(rawSelect, new String[]{nfr});
        cursor.moveToFirst();
        String nop = cursor.getString(4);
        cursor.close();
        return nop;
    }

    /**
     * Returns only the first favorite with cat 0, as a one-element array, or null when none has
     * cat 0. setFavoriteChecked can set cat to 0, and deleteCheckedFavorites removes those rows.
     */
    public static String[] getFavoriteIdChecked() {
        List<String> list = new ArrayList<>();
        Cursor cursor = database.query("favorite", new String[]{"_id, nfr, lat, longi,cat"}, "cat = 0", null, null, null,
                null);
        Log.d("JS", "PoiBDD__fav__liste entries" + cursor.getCount());
        String[] entries;
        if (cursor.getCount() >= 1) {
            cursor.moveToFirst();
            Log.d("JS", "PoiBDD_getFavoriteIdChecked___c=null_");
            list.add(cursor.getString(0));
            entries = new String[list.size()];
            list.toArray(entries);
            Log.d("JS", "PoiBDD____liste entries_" + list.size() + "___" + entries);
        } else {
            entries = null;
        }
        if (cursor != null) {
            cursor.close();
        }
        return entries;
    }

    /**
     * Returns column 14, utpref in the restaus projection, as an int.
     */
    public static int getRestPrefById(String id) {
        String rawSelect = " select * from restaus where _id like  ? ORDER BY cat DESC";
        Cursor cursor = database.rawQuery(rawSelect, new String[]{id});
        cursor.moveToFirst();
        int pref = cursor.getInt(14);
        cursor.close();
        Log.d("JS", "PoiBDD___getPrefByIdRest______" + pref);
        return pref;
    }

    /**
     * Returns column 10, type in the restaus projection.
     */
    public static String getRestTypeById(String id) {
        String rawSelect = " select * from restaus where _id like  ? ORDER BY cat DESC";
        Cursor cursor = database.rawQuery(rawSelect, new String[]{id});
        cursor.moveToFirst();
        String type = cursor.getString(10);
        cursor.close();
        Log.d("JS", "PoiBDD___getTypeByNfrRest______" + type);
        return type;
    }

    /**
     * Returns 0 when no restaus row matches nop.
     */
    public static int getRestIdOrZeroByNop(String nop) {
        PointOfInterest rest = getRestByNop(nop);
        return rest == null ? 0 : rest.getId();
    }

    /**
     * Returns the full restaus row for nfr through cursorToRest, or null when no row matches.
     */
    public static PointOfInterest getRestByNfr(String nfr) {
        net.sqlcipher.Cursor cursor = database.query("restaus",
                new String[]{"_id, nfr, ses, vapo, nop, cat, pos, tel, prix, codeprix,type,qprix,freq,jschoix, utpref, lat, longi, adresse, comment"},
                "nfr LIKE ?", new String[]{nfr}, null, null, null);
        Log.d("JS", "PoiBDD___getRpoiWithNfr__" + nfr + "____" + cursor.getCount());
        PointOfInterest rest = cursorToRest(cursor);
        cursor.close();
        return rest;
    }

    /**
     * Returns 0 when no shops row matches nop.
     */
    public static int getShopIdOrZeroByNop(String nop) {
        ItemInfo shop = getShopByNop(nop);
        return shop == null ? 0 : shop.getId();
    }

    /**
     * Returns column 1 of the best favorite row for id; a missing row throws.
     */
    public static String getFavoriteNfrById(String id) {
        String rawSelect = " select * from favorite where _id like  ? ORDER BY cat DESC";
        Cursor cursor = database.rawQuery(rawSelect, new String[]{id});
        cursor.moveToFirst();
        String nfr = cursor.getString(1);
        if (cursor != null) {
            cursor.close();
        }
        return nfr;
    }

    /**
     * Same as getRestByNfr, but matched on nop.
     */
    public static PointOfInterest getRestByNop(String nop) {
        net.sqlcipher.Cursor cursor = database.query("restaus",
                new String[]{"_id, nfr, ses, vapo, nop, cat, pos, tel, prix, codeprix,type,qprix,freq,jschoix, utpref, lat, longi, adresse, comment"},
                "nop LIKE ?", new String[]{nop}, null, null, null);
        PointOfInterest rest = cursorToRest(cursor);
        cursor.close();
        return rest;
    }

    /**
     * A missing name makes getRestByNfr return null, and this line throws NullPointerException.
     */
    public static int getRestPrefByNfr(String nfr) {
        return getRestByNfr(nfr).getUtpref();
    }

    /**
     * Lists column 1 of every favorite with cat at most 20 and returns the one at index. An index
     * outside the list throws ArrayIndexOutOfBoundsException.
     */
    public static String getFavoriteNfrAt(int index) {
        List<String> list = new ArrayList<>();
        Cursor cursor = database.query("favorite", new String[]{"_id, nfr, lat, longi,cat"},
                "cat <= \"" + 20 + "\"", null, null, null, null);
        Log.d("JS", "PoiBDD__fav__liste entries" + index);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            list.add(cursor.getString(1));
            cursor.moveToNext();
        }
        if (cursor != null) {
            cursor.close();
        }
        String[] entries = new String[list.size()];
        list.toArray(entries);
        String nfr = entries[index];
        Log.d("JS", "PoiBDD____liste entries_" + list.size() + "___" + entries);
        return nfr;
    }

    /**
     * Returns column 5 of the shops row for id, which is spliced into the SQL inside quotes.
     */
    public static Integer getShopCatById(Integer id) {
        String rawSelect = " select * from shops where _id like  '" + id + "' ORDER BY cat DESC";
        Cursor cursor = database.rawQuery(rawSelect, null);
        cursor.moveToFirst();
        Integer cat = cursor.getInt(5);
        cursor.close();
        Log.d("JS", "PoiBDD___getCatByNfrShops______" + cat);
        return cat;
    }

    /**
     * Throws NullPointerException when no shop has that name.
     */
    public static int getShopPrefByNfr(String nfr) {
        return getShopByNfr(nfr).getUtpref();
    }

    /**
     * Returns the _id of each favorite with _id at most 600 that lies within distance metres, or
     * null when none does. choice only appears in the logs.
     */
    public static String[] getFavoritesNearby(int choice, double latInput, double longiInput, int distance) {
        Location userLocation = new Location("locationA");
        userLocation.setLatitude(latInput);
        userLocation.setLongitude(longiInput);
        List<String> list = new ArrayList<>();
        Cursor cursor = database.query("favorite", new String[]{"_id, nfr, lat, longi,cat"},
                "_id <= \"" + 600 + "\"", null, null, null, null);
        if (cursor == null) {
            return null;
        }
        Log.d("JS", "getFavsProxy____liste entries" + choice + "__" + latInput + "___" + longiInput);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Location destinationPoi = new Location("locationB");
            destinationPoi.setLatitude(cursor.getDouble(2));
            destinationPoi.setLongitude(cursor.getDouble(3));
            Log.d("JS", "getFavsChoiceProxy____locations__" + cursor.getDouble(2) + "___" + cursor.getDouble(3));
            double poiDistance = userLocation.distanceTo(destinationPoi);
            Log.d("JS", "getFavsChoiceProxy____locations" + poiDistance);
            if (poiDistance <= distance) {
                Log.d("JS", "getFavsProxy____liste entries___lat compare");
                list.add(cursor.getString(0));
            }
            cursor.moveToNext();
        }
        cursor.close();
        Log.d("JS", "PoiBDD____liste entries_" + list);
        int count = list.size();
        String[] entries = new String[count];
        list.toArray(entries);
        Log.d("JS", "PoiBDD____liste entries_" + choice + "___" + entries);
        if (count == 0) {
            return null;
        }
        return entries;
    }

    /**
     * Turns the int in column 9 into the currency symbol repeated that many times, so 3 gives
     * three symbols. Values outside 1 to 4 return null.
     */
    public static String getShopPriceById(String id) {
        Log.d("JS", "PoiBDD___getPrixByNfrShops__init_");
        String rawSelect = " select * from shops where _id like  ? ORDER BY cat DESC";
        Cursor cursor = database.rawQuery(rawSelect, new String[]{id});
        cursor.moveToFirst();
        int price = cursor.getInt(9);
        cursor.close();
        // the price level is shown as the currency symbol repeated
        String priceText = null;
        if (price == 1) {
            priceText = JsGuideV.currencySymbol;
        }
        if (price == 2) {
            priceText = JsGuideV.currencySymbol + JsGuideV.currencySymbol;
        }
        if (price == 3) {
            priceText = JsGuideV.currencySymbol + JsGuideV.currencySymbol + JsGuideV.currencySymbol;
        }
        if (price == 4) {
            priceText = JsGuideV.currencySymbol + JsGuideV.currencySymbol + JsGuideV.currencySymbol + JsGuideV.currencySymbol;
        }
        Log.d("JS", "PoiBDD___getPrixByNfrShops______" + price);
        return priceText;
    }

    /**
     * Returns one favorite by name through cursorToFavorite, or null when no row matches.
     */
    public static Favorite2 getFavoriteByNfr(String nfr) {
        net.sqlcipher.Cursor cursor = database.query("favorite", new String[]{"_id, nfr, lat, longi,cat"},
                "nfr LIKE ?", new String[]{nfr}, null, null, null);
        Log.d("JS", "PoiBDD_getPoiWithNfr_____" + nfr);
        Favorite2 favorite = cursorToFavorite(cursor);
        if (cursor != null) {
            cursor.close();
        }
        return favorite;
    }

    /**
     * Returns column 1 of each shop in category cat. Choice 0 keeps only rows with utpref '0', and
     * every other choice takes the whole category. No match gives an empty array.
     */
    public static String[] getShopNfrsByChoice(int cat, int choice) {
        List<String> list = new ArrayList<>();
        Log.d("JS", "PoiBDD___getShopsEntChoice__init_" + cat + "__" + choice);
        Cursor cursor = null;
        if (choice != 0) {
            Log.d("JS", "PoiBDD___getShopsEntChoice__choice sup 0");
            String rawSelect = " select * from shops where cat like  '" + cat + "' ORDER BY cat DESC";
            cursor = database.rawQuery(rawSelect, null);
        }
        if (choice == 0) {
            Log.d("JS", "PoiBDD___getShopsEntChoice__choice _=0");
            String rawSelect = " select * from shops where cat like  '" + cat + "' and utpref like '" + choice
                    + "' ORDER BY cat DESC";
            cursor = database.rawQuery(rawSelect, null);
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String nfr = cursor.getString(1);
            Log.d("JS", "PoiBDD____Shops entries_choice__" + choice + "__" + nfr);
            list.add(nfr);
            cursor.moveToNext();
        }
        cursor.close();
        int count = list.size();
        String[] entries = new String[count];
        list.toArray(entries);
        Log.d("JS", "PoiBDD____Shops entries_choice__" + choice + "__" + count);
        return entries;
    }

    /**
     * Throws NullPointerException when no restaurant has that nop.
     */
    public static int getRestPrefByNop(String nop) {
        return getRestByNop(nop).getUtpref();
    }

    /**
     * Returns column 0 of the best shops row for nfr; a missing row throws.
     */
    public static String getShopIdByNfr(String nfr) {
        String rawSelect = " select * from shops where nfr like  ? ORDER BY cat DESC";
        Cursor cursor = database.rawQuery(rawSelect, new String[]{nfr});
        cursor.moveToFirst();
        String id = cursor.getString(0);
        cursor.close();
        return id;
    }

    /**
     * Throws NullPointerException when no shop has that nop.
     */
    public static int getShopPrefByNop(String nop) {
        return getShopByNop(nop).getUtpref();
    }

    /**
     * Returns column 0 of the best shops row for nop; a missing row throws.
     */
    public static String getShopIdByNop(String nop) {
        String rawSelect = " select * from shops where nop like  ? ORDER BY cat DESC";
        Cursor cursor = database.rawQuery(rawSelect, new String[]{nop});
        cursor.moveToFirst();
        String id = cursor.getString(0);
        cursor.close();
        return id;
    }

    /**
     * Collects the rows whose preference column is '0' into the JsGuideV list for type, reading
     * the column given by columns[type]. Type 3 reads column 0 of tours with tourutpref '0' into
     * restoredTours. Types 1, 2 and 4 read column 4 of sites, restaus and shops into
     * restoredSites, restoredRestaurants and restoredShops. Types 0 and 5 query sites but add to
     * no list.
     */
    public static void savePrefByType(int type) {
        int[] columns = {1, 4, 4, 0, 4, 1};
        new ArrayList<>();
        // type must be a valid index of both columns (0 to 5) and JsGuideV.restoredFlags. The flag is
        // set before the query and again after it.
        JsGuideV.restoredFlags[type] = 1;
        String tableName = "sites";
        String prefColumn = "utpref";
        if (type == 2) {
            tableName = "restaus";
        } else if (type == 3) {
            tableName = "tours";
            prefColumn = "tourutpref";
        } else if (type == 4) {
            tableName = "shops";
        }
        // Only fixed table and column names are spliced in here. Rows whose preference text
        // matches '0' are kept.
        String rawSelect = " select * from " + tableName + " where " + prefColumn + " like '0'";
        Log.d("JS", "savePrefByType__0__" + rawSelect);
        Cursor cursor = database.rawQuery(rawSelect, null);
        Log.d("JS", "savePrefByType__2__" + cursor.getCount());
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String value = cursor.getString(columns[type]);
                if (type == 1) {
                    JsGuideV.restoredSites.add(value);
                } else if (type == 2) {
                    JsGuideV.restoredRestaurants.add(value);
                } else if (type == 3) {
                    JsGuideV.restoredTours.add(value);
                } else if (type == 4) {
                    JsGuideV.restoredShops.add(value);
                }
                cursor.moveToNext();
            }
            Log.d("JS", "savePrefByType__4__" + type);
            cursor.close();
        } else {
            Log.d("JS", "savePrefByType__3__" + type);
            if (cursor != null) {
                cursor.close();
            }
        }
        JsGuideV.restoredFlags[type] = 1;
        Log.d("JS", "savePrefByType__fin__" + type);
    }

    /**
     * Same selection as getShopNfrsByChoice, but it returns column 0 instead of column 1.
     */
    public static String[] getShopIdsByChoice(int cat, int choice) {
        List<String> list = new ArrayList<>();
        Log.d("JS", "PoiBDD___getShopsEntChoice__init_" + cat + "__" + choice);
        Cursor cursor = null;
        if (choice != 0) {
            Log.d("JS", "PoiBDD___getShopsEntChoice__choice sup 0");
            String rawSelect = " select * from shops where cat like  '" + cat + "' ORDER BY cat DESC";
            cursor = database.rawQuery(rawSelect, null);
        }
        if (choice == 0) {
            Log.d("JS", "PoiBDD___getShopsEntChoice__choice _=0");
            String rawSelect = " select * from shops where cat like  '" + cat + "' and utpref like '" + choice
                    + "' ORDER BY cat DESC";
            cursor = database.rawQuery(rawSelect, null);
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String id = cursor.getString(0);
            Log.d("JS", "PoiBDD____Shops entries_id_choice__" + choice + "__" + id);
            list.add(id);
            cursor.moveToNext();
        }
        cursor.close();
        int count = list.size();
        String[] entries = new String[count];
        list.toArray(entries);
        Log.d("JS", "PoiBDD____Shops entries_choice__" + choice + "__" + count);
        return entries;
    }

    /**
     * Loads the favorite by name, sets its category and writes it back through updateFavorite.
     * With cat 0, the row becomes a target for getFavoriteIdChecked and deleteCheckedFavorites. A
     * missing name throws NullPointerException.
     */
    public static void setFavoriteChecked(String nfr, int cat) {
        Favorite2 favorite = getFavoriteByNfr(nfr);
        favorite.setCategory(cat);
        Log.d("JS", "PoiBDD_setFavoriteChecked_nfr=_" + nfr + "__i=_" + cat + "_fpoi=_" + favorite.getName());
        updateFavorite(favorite);
    }

    /**
     * Returns the _id of each shop within distance metres. Choice 2 takes rows with jschoix at
     * most 2, choice 3 takes rows with utpref 0, and any other choice returns null. No shop in
     * range gives an empty array.
     */
    public static String[] getShopsNearby(int choice, double latInput, double longiInput, int distance) {
        Location userLocation = new Location("locationA");
        userLocation.setLatitude(latInput);
        userLocation.setLongitude(longiInput);
        List<String> list = new ArrayList<>();
        Cursor cursor = null;
        if (choice == 2) {
            cursor = database.query("shops",
                    new String[]{"_id, nfr, ses, vapo, nop, cat, pos, tel, prix, codeprix,type,qprix,freq,jschoix, utpref, lat, longi,adresse, comment"},
                    "jschoix <= \"" + choice + "\"", null, null, null, null);
        }
        if (choice == 3) {
            cursor = database.query("shops",
                    new String[]{"_id, nfr, ses, vapo, nop, cat, pos, tel, prix, codeprix,type,qprix,freq,jschoix, utpref, lat, longi,adresse, comment"},
                    "utpref = 0", null, null, null, null);
        }
        Log.d("JS", "getShopsChoiceProxy____liste entries" + choice + "__" + latInput + "___" + longiInput);
        if (cursor == null) {
            Log.d("JS", "getRestChoiceProxy____liste entries NULL!!" + choice + "__" + latInput + "___" + longiInput);
            return null;
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Location destinationPoi = new Location("locationB");
            destinationPoi.setLatitude(cursor.getDouble(15));
            destinationPoi.setLongitude(cursor.getDouble(16));
            if (userLocation.distanceTo(destinationPoi) <= distance) {
                Log.d("JS", "getShopsChoiceProxy____liste entries___lat compare ok");
                list.add(cursor.getString(0));
            }
            cursor.moveToNext();
        }
        cursor.close();
        Log.d("JS", "PoiBDD____liste entries_" + list);
        String[] entries = new String[list.size()];
        list.toArray(entries);
        Log.d("JS", "PoiBDD____liste entries_" + choice + "___" + list.size());
        return entries;
    }

    /**
     * Rewrites the name, position and category of every favorite whose nfr equals the current name
     * exactly.
     */
    public static void updateFavorite(Favorite2 favorite) {
        String nfr = favorite.getName();
        ContentValues values = new ContentValues();
        values.put("nfr", favorite.getName());
        values.put("lat", favorite.getLatitude());
        values.put("longi", favorite.getLongitude());
        values.put("cat", favorite.getCategory());
        database.update("favorite", values, "nfr= ?", new String[]{String.valueOf(nfr)});
    }

    /**
     * Returns column 0 of each row of tableName in category cat. freq 4 drops the freq filter; any
     * other freq must match, so freq 2 selects category cat with freq '2'.
     */
    public static String[] getIdsByCatAndFreq(String tableName, int freq, int cat) {
        List<String> list = new ArrayList<>();
        String allSelect = " select * from " + tableName + " where cat like  '" + cat + "' ORDER BY cat DESC";
        String rawSelect = freq != 4
                ? " select * from " + tableName + " where cat like  '" + cat + "' and freq like '" + freq + "' ORDER BY cat DESC"
                : allSelect;
        Cursor cursor = database.rawQuery(rawSelect, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            list.add(cursor.getString(0));
            cursor.moveToNext();
        }
        cursor.close();
        String[] entries = new String[list.size()];
        list.toArray(entries);
        Log.d("JS", "PoiBDD_3stars___liste entries_" + cat + "___" + entries);
        return entries;
    }

    /**
     * Parses columns 15 and 16 of the shops row, lat and longi in the shops projection, as
     * doubles.
     */
    public static Double[] getShopLocationById(int id) {
        String rawSelect = " select * from shops where _id like  '" + id + "' ORDER BY cat DESC";
        Cursor cursor = database.rawQuery(rawSelect, null);
        cursor.moveToFirst();
        double latitude = Double.parseDouble(cursor.getString(15));
        double longitude = Double.parseDouble(cursor.getString(16));
        Log.d("JS", "PoiBDD_getShopsLocationById_______" + cursor.getString(15));
        Double[] location = {latitude, longitude};
        cursor.close();
        Log.d("JS", "PoiBDD_getShopsLocationById________" + location[0] + "______" + location[1]);
        return location;
    }

    /**
     * Returns column 1 of the best shops row for id; a missing row throws.
     */
    public static String getShopNfrById(String id) {
        Log.d("JS", "PoiBDD_getShopsNfrById________" + id);
        String rawSelect = " select * from shops where _id like  ? ORDER BY cat DESC";
        Cursor cursor = database.rawQuery(rawSelect, new String[]{id});
        cursor.moveToFirst();
        String nfr = cursor.getString(1);
        cursor.close();
        Log.d("JS", "PoiBDD_getShopsNfrById________" + nfr);
        return nfr;
    }

    /**
     * Returns column 1 of the best shops row for nop; a missing row throws.
     */
    public static String getShopNfrByNop(String nop) {
        String rawSelect = " select * from shops where nop like  ? ORDER BY cat DESC";
        Cursor cursor = database.rawQuery(rawSelect, new String[]{nop});
        cursor.moveToFirst();
        String nfr = cursor.getString(1);
        cursor.close();
        Log.d("JS", "PoiBDD_getShopsNfrById________" + nfr);
        return nfr;
    }

    /**
     * Returns the nop at index position among the shops of category cat, with choice 0 keeping
     * only utpref '0'. Returns null when none match; a position past the end throws.
     */
    public static String getShopNopByChoice(int cat, int position, int choice) {
        List<String> list = new ArrayList<>();
        Log.d("JS", "PoiBDD___getShopsNopByChoice__init_" + cat + "_" + position + "_" + choice);
        Cursor cursor = null;
        if (choice != 0) {
            Log.d("JS", "PoiBDD___getShopsNopByChoice__choice sup 0");
            String rawSelect = " select * from shops where cat like  '" + cat + "' ORDER BY cat DESC";
            cursor = database.rawQuery(rawSelect, null);
        }
        if (choice == 0) {
            Log.d("JS", "PoiBDD___getShopsNopByChoice__choice _=0");
            String rawSelect = " select * from shops where cat like  '" + cat + "' and utpref like '" + choice
                    + "' ORDER BY cat DESC";
            cursor = database.rawQuery(rawSelect, null);
        }
        if (cursor != null && cursor.getCount() > 0) {
            Log.d("JS", "PoiBDD___getShopsNopByChoice__result != null");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String nop = cursor.getString(4);
                Log.d("JS", "PoiBDD___getShopsNopByChoice__result != null" + nop);
                list.add(nop);
                cursor.moveToNext();
            }
            cursor.close();
            String[] entries = new String[list.size()];
            list.toArray(entries);
            Log.d("JS", "PoiBDD__GetShopsNopByChoice_entries_choice__" + choice + "_" + list.size() + "_" + entries[0]);
            return entries[position];
        }
        Log.d("JS", "PoiBDD___getShopsNopByChoice__result == null");
        return null;
    }

    /**
     * column indexes the 12-column projection, so 0 to 11 are valid; for example, 5 is udbversion.
     * A missing user row throws.
     */
    public static int getUserIntColumn(String id, int column) {
        Cursor cursor = database.query("user",
                new String[]{"_id, udevid, usubnbre, uamount,unote,udbversion,uappversion,ufirstdate,ufirstpresencedate,uetat,univeau,uinstal"},
                "_id LIKE ?", new String[]{id}, null, null, null);
        cursor.moveToFirst();
        int value = cursor.getInt(column);
        if (cursor != null) {
            cursor.close();
        }
        return value;
    }

    public static String getShopNopById(String id) {
        Log.d("JS", "PoiBDD_getShopsNfrById________" + id);
        String rawSelect = " select * from shops where _id like  ? ORDER BY cat DESC";
        Cursor cursor = database.rawQuery(rawSelect, new String[]{id});
        cursor.moveToFirst();
        String nop = cursor.getString(4);
        cursor.close();
        Log.d("JS", "PoiBDD_getShopsNopById________" + nop);
        return nop;
    }

    /**
     * Writes only utpref and comment, for the row whose nop equals rest.getNop() exactly.
     */
    public static void updateRestRecord(int id, PointOfInterest rest) {
        ContentValues values = new ContentValues();
        String nop = rest.getNop();
        values.put("utpref", rest.getUtpref());
        values.put("comment", rest.getComment());
        database.update("restaus", values, "nop= ?", new String[]{nop});
    }

    /**
     * Returns column 4 of the best shops row for nfr; a missing row throws from getString.
     */
    public static String getShopNopByNfr(String nfr) {
        String rawSelect = " select * from shops where nfr like  ? ORDER BY cat DESC";
        Cursor cursor = database.rawQuery(rawSelect, new String[]{nfr});
        Log.d("JS", "PoiBDD_________" + nfr);
        if (cursor == null) {
            Log.d("JS", "PoiBDD___c null______");
            return null;
        }
        cursor.moveToFirst();
        String nop = cursor.getString(4);
        cursor.close();
        return nop;
    }

    /**
     * Writes utpref, and the note into comment, for the shops row whose nop matches exactly.
     */
    public static void updateShopRecord(int id, ItemInfo shop) {
        ContentValues values = new ContentValues();
        String nop = shop.getNop();
        values.put("utpref", shop.getUtpref());
        values.put("comment", shop.getNote());
        database.update("shops", values, "nop= ?", new String[]{nop});
    }

    /**
     * Returns column 14 of the shops row, utpref in the shops projection, as an int.
     */
    public static int getShopPrefById(String id) {
        String rawSelect = " select * from shops where _id like  ? ORDER BY cat DESC";
        Cursor cursor = database.rawQuery(rawSelect, new String[]{id});
        cursor.moveToFirst();
        int pref = cursor.getInt(14);
        cursor.close();
        Log.d("JS", "PoiBDD___getPrefByIdShops______" + pref);
        return pref;
    }

    /**
     * Flips the tour's direction. When direction is "0", sens becomes "1" and ntour is taken from
     * column 24; when it is "1", sens becomes "0" and ntour comes from column 25. pois is stored
     * in both cases, and non-numeric text throws NumberFormatException.
     */
    public static void updateTour(String id, String pois, String direction) {
        int tourId = Integer.parseInt(id);
        int sens = Integer.parseInt(direction);
        ContentValues values = new ContentValues();
        if (sens == 0) {
            values.put("sens", "1");
            values.put("pois", pois);
            // getTourColumn reads the row before the update, so ntour takes the stored value of
            // column 24, which is ntourinit in the tours projection.
            values.put("ntour", getTourColumn(tourId, 24));
            Log.d("JS", "PoiBDD____updateTour__1__" + getTourColumn(tourId, 25));
        }
        if (sens == 1) {
            values.put("sens", "0");
            values.put("pois", pois);
            // Column 25 is ntoursens1 in the tours projection.
            values.put("ntour", getTourColumn(tourId, 25));
            Log.d("JS", "PoiBDD____updateTour__0__" + getTourColumn(tourId, 24));
        }
        Log.d("JS", "PoiBDD____updateTour__");
        database.update("tours", values, "_id= ?", new String[]{id});
        Log.d("JS", "PoiBDD____updateTour__end");
    }

    /**
     * Returns column 10 of the shops row, type in the shops projection.
     */
    public static String getShopTypeById(String id) {
        String rawSelect = " select * from shops where _id like  ? ORDER BY cat DESC";
        Cursor cursor = database.rawQuery(rawSelect, new String[]{id});
        cursor.moveToFirst();
        String type = cursor.getString(10);
        cursor.close();
        Log.d("JS", "PoiBDD___getTypeByNfrShops______" + type);
        return type;
    }

    /**
     * Counts rows with utpref '0' by walking the cursor. Type 1 is sites, 2 is restaus and 4 is
     * shops; any other type returns 0 without querying.
     */
    public static int countPrefsByType(int type) {
        new ArrayList<>();
        int count = 0;
        String tableName;
        if (type == 1) {
            tableName = "sites";
        } else if (type == 2) {
            tableName = "restaus";
        } else if (type == 4) {
            tableName = "shops";
        } else {
            return 0;
        }
        String rawSelect = " select * from " + tableName + " where utpref like '0' ORDER BY cat DESC";
        Cursor cursor = database.rawQuery(rawSelect, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            count++;
            cursor.moveToNext();
        }
        cursor.close();
        return count;
    }

    /**
     * Writes both version columns of the user row whose _id equals id.
     */
    public static void updateUserVersions(String id, String dbVersion, String appVersion) {
        ContentValues values = new ContentValues();
        values.put("udbversion", dbVersion);
        values.put("uappversion", appVersion);
        database.update("user", values, "_id=?", new String[]{id});
    }

    /**
     * Writes whatever columns values holds to the user row for id.
     */
    public static void updateUser(String id, ContentValues values) {
        database.update("user", values, "_id=?", new String[]{id});
    }

    /**
     * Returns column 1 of restaus rows in category cat. Choice 0 keeps utpref '0'; any other
     * choice compares utpref <= the choice, spliced in as a quoted literal.
     */
    public static String[] getRestNfrsByPref(int cat, int choice) {
        List<String> list = new ArrayList<>();
        Log.d("JS", "PoiBDD___getEntRestChoice__init_" + cat + "__" + choice);
        Cursor cursor = null;
        if (choice != 0) {
            Log.d("JS", "PoiBDD___getEntRestChoice__choice sup 0");
            String rawSelect = " select * from restaus where cat like  '" + cat + "' and utpref <= '" + choice
                    + "' ORDER BY cat DESC";
            cursor = database.rawQuery(rawSelect, null);
        }
        if (choice == 0) {
            Log.d("JS", "PoiBDD___getEntChoice__choice _=0");
            String rawSelect = " select * from restaus where cat like  '" + cat + "' and utpref like '" + choice
                    + "' ORDER BY cat DESC";
            cursor = database.rawQuery(rawSelect, null);
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String nfr = cursor.getString(1);
            Log.d("JS", "PoiBDD____entries_choice__" + choice + "__" + nfr);
            list.add(nfr);
            cursor.moveToNext();
        }
        cursor.close();
        int count = list.size();
        String[] entries = new String[count];
        list.toArray(entries);
        Log.d("JS", "PoiBDD____entries_choice__" + choice + "__" + count);
        return entries;
    }

    /**
     * Same selection as getRestNfrsByPref, on shops.
     */
    public static String[] getShopNfrsByPref(int cat, int choice) {
        List<String> list = new ArrayList<>();
        Log.d("JS", "PoiBDD___getEntShopsChoice__init_" + cat + "__" + choice);
        Cursor cursor = null;
        if (choice != 0) {
            Log.d("JS", "PoiBDD___getEntShopsChoice__choice sup 0");
            String rawSelect = " select * from shops where cat like  '" + cat + "' and utpref <= '" + choice + "' ORDER BY cat DESC";
            cursor = database.rawQuery(rawSelect, null);
        }
        if (choice == 0) {
            Log.d("JS", "PoiBDD___getEntChoice__choice _=0");
            String rawSelect = " select * from shops where cat like  '" + cat + "' and utpref like '" + choice
                    + "' ORDER BY cat DESC";
            cursor = database.rawQuery(rawSelect, null);
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            list.add(cursor.getString(1));
            cursor.moveToNext();
        }
        cursor.close();
        int count = list.size();
        String[] entries = new String[count];
        list.toArray(entries);
        Log.d("JS", "PoiBDD____entries_choice__" + choice + "__" + count);
        return entries;
    }

    /**
     * Returns the names of the sites within the distance, nearest first, and stores their distances.
     */
    public static String[] getSitesNearbySorted(int choice, double latInput, double longiInput, int distance) {
        Log.d("JS", "getSitesChoiceProxySort____start" + choice + "__" + latInput + "___" + longiInput);
        Location userLocation = new Location("locationA");
        userLocation.setLatitude(latInput);
        userLocation.setLongitude(longiInput);
        List<ProxyPoi> list = new ArrayList<>();
        Cursor cursor = null;
        // Any choice but 4 takes every sites row with seeprox '0', and freq = freq drops only rows
        // whose freq is NULL. Choice 4 also needs utpref '1'.
        if (choice != 4) {
            Log.d("JS", "getSitesChoiceProxySort____0___" + choice);
            cursor = database.rawQuery(" select * from sites where seeprox = '0' and freq = freq  ORDER BY '_id' ASC", null);
        }
        if (choice == 4) {
            cursor = database.rawQuery(" select * from sites where seeprox = '0' and utpref = '1' ORDER BY '_id' ASC", null);
        }
        Log.d("JS", "getSitesChoiceProxy____liste entries" + choice + "__" + latInput + "___" + longiInput);
        if (cursor != null && cursor.getCount() != 0) {
            Log.d("JS", "getSitesChoiceProxySort__21__locations__");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Log.d("JS", "getSitesChoiceProxySort__3__locations__");
                Location destinationPoi = new Location("locationB");
                destinationPoi.setLatitude(cursor.getDouble(11));
                destinationPoi.setLongitude(cursor.getDouble(12));
                Log.d("JS",
                        "getSitesChoiceProxySort____locations__" + cursor.getString(0) + "______" + cursor.getDouble(11)
                        + "___" + cursor.getDouble(12));
                // Distances are in metres and are rounded to the nearest whole metre by (int)(d +
                // 0.5), so 149.6 becomes 150 and 149.4 becomes 149.
                double poiDistance = userLocation.distanceTo(destinationPoi);
                Log.d("JS", "getSitesChoiceProxySort__4__locations__");
                if (poiDistance <= distance) {
                    Log.d("JS", "getRestChoiceProxySort____liste entries___lat compare ok");
                    ProxyPoi proxyPoi = new ProxyPoi();
                    proxyPoi.setName(cursor.getString(1));
                    proxyPoi.setDistance((int) (poiDistance + 0.5));
                    list.add(proxyPoi);
                }
                Log.d("JS", "getSitesChoiceProxySort__1__proxyPoi" + list.size());
                cursor.moveToNext();
            }
            cursor.close();
            // When no row is in range, the result is null, not an empty array.
            if (list.size() == 0) {
                return null;
            }
            // Collections.sort is stable, so rows at the same rounded distance keep their cursor
            // order.
            Collections.sort(list, new Comparator<ProxyPoi>() {
                @Override
                public int compare(ProxyPoi first, ProxyPoi second) {
                    return Integer.compare(first.distance, second.distance);
                }
            });
            Log.d("JS", "getSitesChoiceProxySort__2__proxyPoi" + list.size());
            String[] entries = new String[list.size()];
            int size = list.size();
            // JsGuideV.nearbyDistances is shared with getShopsNearbySorted and
            // getRestsNearbySorted. Each call empties it, or creates it when null, and refills it,
            // so it only ever describes the latest sorted result.
            ArrayList<String> distances = JsGuideV.nearbyDistances;
            if (distances != null && !distances.isEmpty()) {
                JsGuideV.nearbyDistances.clear();
            }
            if (JsGuideV.nearbyDistances == null) {
                JsGuideV.nearbyDistances = new ArrayList<>();
            }
            // The two counters fill matching slots. size counts down from n-1 and copies
            // list[size] into entries[size], while index counts up and appends list[index]. Both
            // therefore end nearest first, so entries[i] and nearbyDistances[i] describe the same
            // site. Example: distances 120, 40 and 300 give entries ordered 40, 120, 300 and
            // nearbyDistances ["40", "120", "300"].
            int index = 0;
            while (size > 0) {
                size--;
                entries[size] = String.valueOf(list.get(size).getName());
                try {
                    JsGuideV.nearbyDistances.add(String.valueOf(list.get(index).getDistance()));
                    Log.d("JS", "getSitesChoiceProxySort__21__proxyPoi_d= " + list.get(index).getDistance());
                } catch (Exception e) {
                    Log.d("JS", "getSitesChoiceProxySort__21__proxyPoi_exception");
                    entries = null;
                }
                index++;
            }
            return entries;
        }
        Log.d("JS", "POIBDD_getSitesNfrChoiceProxyWithSort____liste entries NULL!!__" + latInput + "___" + longiInput);
        return null;
    }

    /**
     * Returns the names of the shops within the distance, nearest first, and stores their distances.
     */
    public static String[] getShopsNearbySorted(int choice, double latInput, double longiInput, int distance) {
        Location userLocation = new Location("locationA");
        userLocation.setLatitude(latInput);
        userLocation.setLongitude(longiInput);
        List<ProxyPoi> list = new ArrayList<>();
        Cursor cursor = null;
        // Any choice but 3 keeps shops with jschoix at most choice + 10, so choice 2 allows up to
        // 12. Choice 3 keeps shops with utpref 0.
        if (choice != 3) {
            cursor = database.query("shops",
                    new String[]{"_id, nfr, ses, vapo, nop, cat, pos, tel, prix, codeprix,type,qprix,freq,jschoix, utpref, lat, longi,adresse, comment"},
                    "jschoix <= \"" + (choice + 10) + "\"", null, null, null, null);
            if (cursor == null) {
                return null;
            }
        }
        if (choice == 3) {
            cursor = database.query("shops",
                    new String[]{"_id, nfr, ses, vapo, nop, cat, pos, tel, prix, codeprix,type,qprix,freq,jschoix, utpref, lat, longi,adresse, comment"},
                    "utpref = 0", null, null, null, null);
        }
        Log.d("JS", "getShopsChoiceProxy____liste entries" + choice + "__" + latInput + "___" + longiInput);
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Location destinationPoi = new Location("locationB");
                destinationPoi.setLatitude(cursor.getDouble(15));
                destinationPoi.setLongitude(cursor.getDouble(16));
                double poiDistance = userLocation.distanceTo(destinationPoi);
                Log.d("JS", "getShopsChoiceProxy____locat" + cursor.getString(1) + "dist" + poiDistance);
                if (poiDistance <= distance) {
                    Log.d("JS", "getRestChoiceProxySort____liste entries___lat compare ok");
                    ProxyPoi proxyPoi = new ProxyPoi();
                    proxyPoi.setName(cursor.getString(1));
                    // Same rounding as in getSitesNearbySorted: the distance is kept to the
                    // nearest metre.
                    proxyPoi.setDistance((int) (poiDistance + 0.5));
                    list.add(proxyPoi);
                }
                Log.d("JS", "getSitesChoiceProxySort__1__proxyPoi" + list.size());
                cursor.moveToNext();
            }
            cursor.close();
            if (list.size() == 0) {
                return null;
            }
            Collections.sort(list, new Comparator<ProxyPoi>() {
                @Override
                public int compare(ProxyPoi first, ProxyPoi second) {
                    return Integer.compare(first.distance, second.distance);
                }
            });
            Log.d("JS", "getSitesChoiceProxySort__2__proxyPoi" + list.size());
            ArrayList<String> distances = JsGuideV.nearbyDistances;
            if (distances != null && !distances.isEmpty()) {
                JsGuideV.nearbyDistances.clear();
            }
            if (JsGuideV.nearbyDistances == null) {
                JsGuideV.nearbyDistances = new ArrayList<>();
            }
            String[] entries = new String[list.size()];
            int size = list.size();
            // This is the same pairing as in getSitesNearbySorted: entries and nearbyDistances both
            // come out nearest first, index for index.
            int index = 0;
            while (size > 0) {
                size--;
                entries[size] = String.valueOf(list.get(size).getName());
                try {
                    JsGuideV.nearbyDistances.add(String.valueOf(list.get(index).getDistance()));
                    Log.d("JS", "getSitesChoiceProxySort__21__proxyPoi_d= " + list.get(index).getDistance());
                } catch (Exception e) {
                    Log.d("JS", "getSitesChoiceProxySort__21__proxyPoi_exception");
                    entries = null;
                }
                index++;
            }
            return entries;
        }
        Log.d("JS", "POIBDD_getNfrShopsChoiceProxyWithSort____liste entries NULL!!__" + latInput + "___" + longiInput);
        return null;
    }

    /**
     * Returns the full shops row for nfr through cursorToShop, or null when no row matches.
     */
    public static ItemInfo getShopByNfr(String nfr) {
        net.sqlcipher.Cursor cursor = database.query("shops",
                new String[]{"_id, nfr, ses, vapo, nop, cat, pos, tel, prix, codeprix,type,qprix,freq,jschoix, utpref, lat, longi,adresse, comment"},
                "nfr LIKE ?", new String[]{nfr}, null, null, null);
        ItemInfo shop = cursorToShop(cursor);
        cursor.close();
        return shop;
    }

    /**
     * Sets utpref 1 and comment "c" on the restaurant through updateRestRecord. A missing nop
     * throws NullPointerException.
     */
    public static void markRestChecked(String nop) {
        PointOfInterest rest = getRestByNop(nop);
        rest.setUtpref(1);
        rest.setComment("c");
        updateRestRecord(rest.getId(), rest);
        getRestByNop(nop);
    }

    /**
     * Same as getShopByNfr, but matched on nop.
     */
    public static ItemInfo getShopByNop(String nop) {
        Log.d("JS", "PoiBDD____getSpoiWithNop_____init" + nop);
        net.sqlcipher.Cursor cursor = database.query("shops",
                new String[]{"_id, nfr, ses, vapo, nop, cat, pos, tel, prix, codeprix,type,qprix,freq,jschoix, utpref, lat, longi,adresse, comment"},
                "nop LIKE ?", new String[]{nop}, null, null, null);
        Log.d("JS", "PoiBDD____getSpoiWithNop___end" + nop);
        ItemInfo shop = cursorToShop(cursor);
        cursor.close();
        return shop;
    }

    /**
     * Resets utpref to 0; updateRestRecord writes the comment back unchanged.
     */
    public static void unmarkRestChecked(String nop) {
        PointOfInterest rest = getRestByNop(nop);
        rest.setUtpref(0);
        updateRestRecord(rest.getId(), rest);
        getRestByNop(nop);
    }

    /**
     * Returns the nop at index position among sites of category cat. Choice 1, and any value other
     * than 0, 2 and 3, keeps freq >= the choice; 3 keeps freq >= '2'; 0 keeps utpref '0'; 2
     * returns a fixed name without querying.
     */
    public static String getSiteNopByChoice(int cat, int position, int choice) {
        List<String> list = new ArrayList<>();
        Log.d("JS", "PoiBDD___getNopByChoice__init_" + cat + "_" + position + "_" + choice);
        Cursor cursor = null;
        if (choice != 0 && choice != 2 && choice != 3) {
            Log.d("JS", "PoiBDD___getNopByChoice__choice sup 0");
            String rawSelect = " select * from sites where cat like  '" + cat + "' and freq >= '" + choice + "' ORDER BY cat DESC";
            cursor = database.rawQuery(rawSelect, null);
        }
        if (choice == 3) {
            Log.d("JS", "PoiBDD___getNopByChoice__choice sup 0");
            String rawSelect = " select * from sites where cat like  '" + cat + "' and freq >= '" + (choice - 1)
                    + "' ORDER BY cat DESC";
            cursor = database.rawQuery(rawSelect, null);
        }
        if (choice == 2) {
            return "sansalvatore";
        }
        if (choice == 0) {
            Log.d("JS", "PoiBDD___getNopByChoice__choice _=0");
            String rawSelect = " select * from sites where cat like  '" + cat + "' and utpref like '" + choice
                    + "' ORDER BY cat DESC";
            cursor = database.rawQuery(rawSelect, null);
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            list.add(cursor.getString(4));
            cursor.moveToNext();
        }
        cursor.close();
        String[] entries = new String[list.size()];
        list.toArray(entries);
        // A position past the end is clamped to the last entry. An empty list makes position -1,
        // and entries[-1] throws ArrayIndexOutOfBoundsException.
        if (position > list.size() - 1) {
            position = list.size() - 1;
        }
        Log.d("JS", "PoiBDD__GetNopByChoice___" + position + "__" + list.size());
        Log.d("JS", "PoiBDD__GetNopByChoice_entries_choice__" + choice + "__" + entries[position]);
        return entries[position];
    }

    /**
     * Same lookup as getUserIntColumn, but it reads the column as text.
     */
    public static String getUserStringColumn(String id, int column) {
        Log.d("JS", "PoiBDDgetStringUpoiWithIdColNo__id_" + id + "__nocol_" + column);
        Cursor cursor = database.query("user",
                new String[]{"_id, udevid, usubnbre, uamount,unote,udbversion,uappversion,ufirstdate,ufirstpresencedate,uetat,univeau,uinstal"},
                "_id LIKE ?", new String[]{id}, null, null, null);
        cursor.moveToFirst();
        String value = cursor.getString(column);
        if (cursor != null) {
            cursor.close();
        }
        return value;
    }

    /**
     * Sets utpref 1 and the note "c", which updateShopRecord writes to comment. A missing nop
     * throws NullPointerException.
     */
    public static void markShopChecked(String nop) {
        ItemInfo shop = getShopByNop(nop);
        shop.setUtpref(1);
        shop.setNote("c");
        updateShopRecord(shop.getId(), shop);
        getShopByNop(nop);
    }

    /**
     * Returns column 18 of the tours row for id, centre in the tours projection, as an int.
     */
    public static int getTourCentreById(int id) {
        String rawSelect = " select * from tours where _id like  '" + id + "' ORDER BY tourfreq DESC";
        Cursor cursor = database.rawQuery(rawSelect, null);
        cursor.moveToFirst();
        int centre = cursor.getInt(18);
        cursor.close();
        return centre;
    }

    /**
     * Resets utpref to 0; the note is written back unchanged.
     */
    public static void unmarkShopChecked(String nop) {
        ItemInfo shop = getShopByNop(nop);
        shop.setUtpref(0);
        updateShopRecord(shop.getId(), shop);
        getShopByNop(nop);
    }

    /**
     * Returns any column of the tours row for id, by position; a missing row throws.
     */
    public static String getTourColumn(int id, int column) {
        String rawSelect = " select * from tours where _id like  '" + id + "' ORDER BY tourfreq DESC";
        Cursor cursor = database.rawQuery(rawSelect, null);
        Log.d("JS", "PoiBDD___getNopTourByNtour___");
        cursor.moveToFirst();
        String value = cursor.getString(column);
        cursor.close();
        return value;
    }

    /**
     * Returns column 8 of the tours row. When moveToFirst throws, it returns "error" and sets
     * JsGuideV.backPressCount to 1. A missing row still throws from getString.
     */
    public static String getTourNopById(int id) {
        String rawSelect = " select * from tours where _id like  '" + id + "' ORDER BY tourfreq DESC";
        Cursor cursor = database.rawQuery(rawSelect, null);
        Log.d("JS", "PoiBDD___getNopTourByNtour___");
        try {
            cursor.moveToFirst();
            Log.d("JS", "PoiBDD___getNopTourById__" + id);
        } catch (Exception e) {
            JsGuideV.backPressCount = 1;
            Log.d("JS", "PoiBDD___getNopTourById_error_" + JsGuideV.backPressCount);
            return "error";
        }
        String nop = cursor.getString(8);
        cursor.close();
        return nop;
    }

    /**
     * Returns column 2, kml in the tours projection, as an int.
     */
    public static int getTourKmlById(int id) {
        String rawSelect = " select * from tours where _id like  '" + id + "' ORDER BY tourfreq DESC";
        Cursor cursor = database.rawQuery(rawSelect, null);
        cursor.moveToFirst();
        int kml = cursor.getInt(2);
        cursor.close();
        return kml;
    }

    /**
     * Returns column 8 of the tours row whose ntour matches, ordered by tourfreq DESC.
     */
    public static String getTourNopByNtour(String ntour) {
        Log.d("JS", "PoiBDD___getNopTourByNtour__init_" + ntour);
        String rawSelect = " select * from tours where ntour like  ? ORDER BY tourfreq DESC";
        Cursor cursor = database.rawQuery(rawSelect, new String[]{ntour});
        Log.d("JS", "PoiBDD___getNopTourByNtour___");
        cursor.moveToFirst();
        String nop = cursor.getString(8);
        cursor.close();
        Log.d("JS", "PoiBDD_________" + nop);
        return nop;
    }

    /**
     * Splits column 11, pois in the tours projection, on commas, so "3,17,42" gives
     * {"3","17","42"}. String.split drops trailing empty strings, so "3,17," gives two nodes. A
     * null column throws.
     */
    public static String[] getTourNodes(int id) {
        Log.d("JS", "TourBDD___getTourNodes__init_" + id);
        String rawSelect = " select * from tours where _id like  '" + id + "' ORDER BY tourfreq DESC";
        Cursor cursor = database.rawQuery(rawSelect, null);
        cursor.moveToFirst();
        String nodes = cursor.getString(11);
        cursor.close();
        Log.d("JS", "TourPoiBDD____liste nodes du Tour OK" + nodes);
        return nodes.split(",");
    }

    /**
     * Returns column 1 of the tours row. When the query or moveToFirst throws, it returns "error"
     * and sets backPressCount to 1.
     */
    public static String getTourNameById(int id) {
        Log.d("JS", "PoiBDD___getNopTourByNtour_init __" + id);
        String rawSelect = " select * from tours where _id like  '" + id + "' ORDER BY tourfreq DESC";
        Log.d("JS", "PoiBDD___getNopTourByNtour___" + rawSelect);
        Cursor cursor;
        try {
            cursor = database.rawQuery(rawSelect, null);
        } catch (Exception e) {
            JsGuideV.backPressCount = 1;
            Log.d("JS", "PoiBDD___getNtourById error c?_" + JsGuideV.backPressCount);
            return "error";
        }
        Log.d("JS", "PoiBDD___getNopTourByNtour___");
        try {
            cursor.moveToFirst();
            Log.d("JS", "PoiBDD___getNtourById__" + id);
        } catch (Exception e) {
            JsGuideV.backPressCount = 1;
            Log.d("JS", "PoiBDD___getNtourById_" + JsGuideV.backPressCount);
            return "error";
        }
        String name = cursor.getString(1);
        cursor.close();
        return name;
    }

    /**
     * Returns the tour's nodes whose site frequency equals the given one, or a default node if none match.
     */
    public static String[] getTourNodesByFreq(int id, int freq) {
        // Splits the tour's column 11 as getTourNodes does and keeps each node whose sites row has
        // freq equal to freq, with one query per node. With nodes "3,17" where only site 17 has
        // that freq, the result is {"17"}. A node with no sites row throws from getSiteFreqById.
        Log.d("JS", "TourBDD___getTourNodes_***_init_" + id);
        String rawSelect = " select * from tours where _id like  '" + id + "' ORDER BY tourfreq DESC";
        Cursor cursor = database.rawQuery(rawSelect, null);
        cursor.moveToFirst();
        String nodesText = cursor.getString(11);
        cursor.close();
        Log.d("JS", "TourPoiBDD____liste nodes *** du Tour OK" + nodesText);
        String[] nodes = nodesText.split(",");
        List<String> list = new ArrayList<>();
        for (int i = 0; i < nodes.length; i++) {
            Log.d("JS", "TourPoiBDD____liste nodes *** select" + nodes[i]);
            if (getSiteFreqById(nodes[i]) == freq) {
                Log.d("JS", "TourPoiBDD____liste nodes *** select OK" + nodes[i]);
                list.add(nodes[i]);
            }
        }
        // When nothing matched, cityIndex 1, 2, 4 and 5 fall back to node "1", and 3 falls back to
        // "231"; any other cityIndex returns an empty array. Once one check adds a node the list
        // is no longer empty, so at most one fallback applies.
        if ((list.size() == 0) & (JsGuideV.cityIndex == 1)) {
            list.add("1");
        }
        if ((list.size() == 0) & (JsGuideV.cityIndex == 2)) {
            list.add("1");
        }
        if ((list.size() == 0) & (JsGuideV.cityIndex == 3)) {
            list.add("231");
        }
        if ((list.size() == 0) & (JsGuideV.cityIndex == 4)) {
            list.add("1");
        }
        if ((list.size() == 0) & (JsGuideV.cityIndex == 5)) {
            list.add("1");
        }
        String[] entries = new String[list.size()];
        list.toArray(entries);
        Log.d("JS", "TourPoiBDD____liste nodes *** end" + entries);
        return entries;
    }

    /**
     * Builds a Favorite2 from name (column 1), category (4), latitude (2) and longitude (3).
     * Returns null for a null or empty cursor, and the cursor is closed either way.
     */
    private static Favorite2 cursorToFavorite(net.sqlcipher.Cursor cursor) {
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            cursor.getCount();
            Favorite2 favorite = new Favorite2(null, 0.0, 0.0, 0);
            favorite.setName(cursor.getString(1));
            favorite.setCategory(cursor.getInt(4));
            favorite.setLatitude(cursor.getDouble(2));
            favorite.setLongitude(cursor.getDouble(3));
            if (cursor != null) {
                cursor.close();
            }
            return favorite;
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException when position is outside the tour's node list.
     */
    public static String getTourNodeAt(int id, int position) {
        Log.d("JS", "TourBDD___getTourNodesWithPos__init_" + id + "_" + position);
        String node = getTourNodes(id)[position];
        Log.d("JS", "PoiBDD___getEntryChoice_____" + node);
        return node;
    }

    /**
     * Returns column 1 of every site whose nfr contains part anywhere, because part is wrapped in
     * % on both sides for LIKE. A % or _ inside part also acts as a wildcard.
     */
    public static String[] getSiteNfrsByPart(String part) {
        List<String> list = new ArrayList<>();
        Context context = MyApplication.getAppContext();
        Log.d("JS", "PoiBDD___getPoiWithPartOfNfr 1_" + part);
        // the searched text is bound as an argument
        String rawSelect = " select * from sites where nfr like ? ORDER BY cat DESC";
        Cursor cursor;
        try {
            cursor = database.rawQuery(rawSelect, new String[]{"%" + part + "%"});
        } catch (Exception e) {
            Log.d("JS", "poibdd getnfrbypart____ error 1");
            // On a failed query, this sets backPressCount, menuType, choiceCode and stepCode on
            // JsGuideV, starts JsGuideV, and returns an empty array. FLAG_ACTIVITY_NEW_TASK is
            // needed because the context is the application context, not an activity.
            JsGuideV.backPressCount = 1;
            JsGuideV.menuType = 1;
            JsGuideV.choiceCode = 1;
            JsGuideV.stepCode = 0;
            Intent intent = new Intent(MyApplication.getAppContext(), JsGuideV.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return new String[0];
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            list.add(cursor.getString(1));
            cursor.moveToNext();
        }
        cursor.close();
        String[] entries = new String[list.size()];
        list.toArray(entries);
        Log.d("JS", "PoiBDD____liste entries_" + entries);
        return entries;
    }

    /**
     * Returns column 17, zoom in the tours projection, as an int.
     */
    public static int getTourZoomById(int id) {
        String rawSelect = " select * from tours where _id like  '" + id + "' ORDER BY tourfreq DESC";
        Cursor cursor = database.rawQuery(rawSelect, null);
        cursor.moveToFirst();
        int zoom = cursor.getInt(17);
        cursor.close();
        return zoom;
    }

    /**
     * Returns column 9 of the best restaus row for nfr as an int. getRestPriceById turns the same
     * column into repeated currency symbols.
     */
    public static int getRestPriceByNfr(String nfr) {
        Log.d("JS", "PoiBDD___getPrixByNfrRest__init_");
        String rawSelect = " select * from restaus where nfr like  ? ORDER BY cat DESC";
        Cursor cursor = database.rawQuery(rawSelect, new String[]{nfr});
        cursor.moveToFirst();
        int price = cursor.getInt(9);
        cursor.close();
        Log.d("JS", "PoiBDD___getPrixByNfrRest______" + price);
        return price;
    }

    /**
     * Returns column 1 of tours. Choice 5 keeps tours with tourutpref 0, and any other choice
     * keeps tourjschoix at most the choice. No match gives an empty array.
     */
    public static String[] getTourNamesByChoice(int choice) {
        Log.d("JS", "ToursBDD____init getToursChoice ");
        List<String> list = new ArrayList<>();
        Cursor cursor = null;
        if (choice != 5) {
            cursor = database.query("tours",
                    new String[]{"_id, ntour, kml, style, f1, f2, zone, type, noptour , nozone, act, pois, tourfreq, tourjschoix, tourutpref, modif, onoff, zoom, centre, dist, diff, temps, tourmodif, sens, ntourinit, ntoursens1, poisinit,comment,comment_fr"},
                    "tourjschoix <= \"" + choice + "\"", null, null, null, null);
        }
        if (choice == 5) {
            cursor = database.query("tours",
                    new String[]{"_id, ntour, kml, style, f1, f2, zone, type, noptour , nozone, act, pois, tourfreq, tourjschoix, tourutpref, modif, onoff, zoom, centre, dist, diff, temps, tourmodif, sens, ntourinit, ntoursens1, poisinit,comment,comment_fr"},
                    "tourutpref ==  0", null, null, null, null);
        }
        Log.d("JS", "ToursBDD____liste entries");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            list.add(cursor.getString(1));
            cursor.moveToNext();
        }
        cursor.close();
        String[] entries = new String[list.size()];
        list.toArray(entries);
        Log.d("JS", "PoiBDD____liste entries_" + choice + "___" + entries);
        return entries;
    }

    public static int getShopPriceByNfr(String nfr) {
        Log.d("JS", "PoiBDD___getPrixByNfrShops__init_");
        String rawSelect = " select * from shops where nfr like  ? ORDER BY cat DESC";
        Cursor cursor = database.rawQuery(rawSelect, new String[]{nfr});
        cursor.moveToFirst();
        int price = cursor.getInt(9);
        cursor.close();
        Log.d("JS", "PoiBDD___getPrixByNfrShops______" + price);
        return price;
    }

    /**
     * Returns the given field of the tours selected by the current choice level.
     */
    public static String[] getTourEntriesByChoice(int index, String field) {
        List<String> list = new ArrayList<>();
        Log.d("JS", "PoiBDD___getEntChoice__init_" + field + "__" + index);
        // The rows are chosen by JsGuideV.choiceCode; index only appears in the log.
        int level = JsGuideV.choiceCode;
        Cursor cursor = null;
        // Levels 1 to 4 widen the tourjschoix set, so level 3 keeps '1', '2' and '3'; level 5
        // keeps tours with tourutpref 0. Any other level leaves cursor null, so moveToFirst below
        // throws into the catch, which returns {"error"}.
        if (level == 1) {
            cursor = database.rawQuery(" select * from tours where tourjschoix = '1' ORDER BY '_id' ASC", null);
        } else if (level == 2) {
            cursor = database.rawQuery(" select * from tours where tourjschoix = '1'   or tourjschoix = '2' ORDER BY '_id' ASC",
                    null);
        } else if (level == 3) {
            cursor = database.rawQuery(" select * from tours where tourjschoix = '1' or tourjschoix = '2' or tourjschoix = '3' ORDER BY '_id' ASC",
                    null);
        } else if (level == 4) {
            cursor = database.rawQuery(" select * from tours where tourjschoix = '1' or tourjschoix = '2' or tourjschoix = '3' or tourjschoix = '4' ORDER BY '_id' ASC",
                    null);
        } else if (level == 5) {
            cursor = database.rawQuery(" select * from tours where tourutpref = 0 or tourutpref = '0' ORDER BY '_id' ASC",
                    null);
        }
        String language = Locale.getDefault().getLanguage();
        field.equals("id");
        // field picks the column: "nfr" is 1, "nop" is 8, and "comment" is 27, or 28 under a
        // French locale and 29 under an Italian one. Any other field reads column 0. For example,
        // "comment" with Locale.getDefault() language "it" reads column 29.
        int column = field.equals("nfr") ? 1 : 0;
        if (field.equals("nop")) {
            column = 8;
        }
        if (field.equals("comment")) {
            column = 27;
        }
        if (field.equals("comment") & language.equals("fr")) {
            column = 28;
        }
        boolean isComment = field.equals("comment");
        if (language.equals("it") & isComment) {
            column = 29;
        }
        try {
            cursor.moveToFirst();
            Log.d("JS", "PoiBDD___getEntChoice__init_after null_try" + field + "__" + JsGuideV.backPressCount);
        } catch (Exception e) {
            JsGuideV.backPressCount = 1;
            Log.d("JS", "PoiBDD___getEntChoice__init_after null_catch" + field + "__" + JsGuideV.backPressCount);
            return new String[]{"error"};
        }
        while (!cursor.isAfterLast()) {
            String value = cursor.getString(column);
            Log.d("JS", "PoiBDD____entries_choice__" + index + "__" + value);
            list.add(value);
            cursor.moveToNext();
        }
        cursor.close();
        int count = list.size();
        String[] entries = new String[count];
        list.toArray(entries);
        Log.d("JS", "PoiBDD____entries_choice__" + index + "__" + count);
        return entries;
    }

    /**
     * Maps the 12 user columns in projection order. Returns null for a null or empty cursor.
     */
    private static UserRecord cursorToUser(net.sqlcipher.Cursor cursor) {
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            cursor.getCount();
            UserRecord user = new UserRecord(1, "0", 0, 0, 0, 0, 0, "0", "0", 0, 0, 0);
            user.setId(cursor.getInt(0));
            user.setDevId(cursor.getString(1));
            user.setSubNumber(cursor.getInt(2));
            user.setAmount(cursor.getInt(3));
            user.setNote(cursor.getInt(4));
            user.setDbVersion(cursor.getInt(5));
            user.setAppVersion(cursor.getInt(6));
            user.setFirstDate(cursor.getString(7));
            user.setFirstPresenceDate(cursor.getString(8));
            user.setState(cursor.getInt(9));
            user.setLevel(cursor.getInt(10));
            user.setInstall(cursor.getInt(11));
            if (cursor != null) {
                cursor.close();
            }
            return user;
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    /**
     * Returns column 5 of the restaus row for id; a missing row throws.
     */
    public static Integer getRestCatById(Integer id) {
        String rawSelect = " select * from restaus where _id like  '" + id + "' ORDER BY cat DESC";
        Cursor cursor = database.rawQuery(rawSelect, null);
        cursor.moveToFirst();
        Integer cat = cursor.getInt(5);
        cursor.close();
        Log.d("JS", "PoiBDD___getCatByID Restaus______" + cat);
        return cat;
    }

    /**
     * Same selection as getTourNamesByChoice, but it returns column 0.
     */
    public static String[] getTourIdsByChoice(int choice) {
        Log.d("JS", "getToursIdByChoice____" + choice);
        List<String> list = new ArrayList<>();
        Cursor cursor = null;
        if (choice != 5) {
            cursor = database.query("tours",
                    new String[]{"_id, ntour, kml, style, f1, f2, zone, type, noptour , nozone, act, pois, tourfreq, tourjschoix, tourutpref, modif, onoff, zoom, centre, dist, diff, temps, tourmodif, sens, ntourinit, ntoursens1, poisinit,comment,comment_fr"},
                    "tourjschoix <= \"" + choice + "\"", null, null, null, null);
        }
        if (choice == 5) {
            cursor = database.query("tours",
                    new String[]{"_id, ntour, kml, style, f1, f2, zone, type, noptour , nozone, act, pois, tourfreq, tourjschoix, tourutpref, modif, onoff, zoom, centre, dist, diff, temps, tourmodif, sens, ntourinit, ntoursens1, poisinit,comment,comment_fr"},
                    "tourutpref ==  0", null, null, null, null);
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            list.add(cursor.getString(0));
            cursor.moveToNext();
        }
        cursor.close();
        String[] entries = new String[list.size()];
        list.toArray(entries);
        Log.d("JS", "PoiBDD____liste entries_" + choice + "___" + list.size());
        return entries;
    }

    /**
     * Returns the names (column 1) of restaurants within distance metres. Choice 2 keeps jschoix
     * at most 2, and choices 3 and 0 keep utpref 0. Other choices leave cursor null, so
     * moveToFirst throws NullPointerException. No restaurant in range returns null.
     */
    public static String[] getRestNfrsNearby(int choice, double latInput, double longiInput, int distance) {
        Log.d("JS", "getRestChoiceProxy_2___liste entries" + choice + "__" + choice + "___" + distance + "__" + latInput + "___" + longiInput);
        Location userLocation = new Location("locationA");
        userLocation.setLatitude(latInput);
        userLocation.setLongitude(longiInput);
        List<String> list = new ArrayList<>();
        Cursor cursor = null;
        if (choice == 2) {
            cursor = database.query("restaus",
                    new String[]{"_id, nfr, ses, vapo, nop, cat, pos, tel, prix, codeprix,type,qprix,freq,jschoix, utpref, lat, longi, adresse, comment"},
                    "jschoix <= \"" + choice + "\"", null, null, null, null);
            Log.d("JS", "getRestChoiceProxy_2___liste entries" + choice + "__" + latInput + "___" + longiInput);
        }
        if (choice == 3 || choice == 0) {
            cursor = database.query("restaus",
                    new String[]{"_id, nfr, ses, vapo, nop, cat, pos, tel, prix, codeprix,type,qprix,freq,jschoix, utpref, lat, longi, adresse, comment"},
                    "utpref = 0", null, null, null, null);
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Location destinationPoi = new Location("locationB");
            destinationPoi.setLatitude(cursor.getDouble(15));
            destinationPoi.setLongitude(cursor.getDouble(16));
            Log.d("JS", "getRestChoiceProxy____locations__" + cursor.getDouble(15) + "___" + cursor.getDouble(16));
            double poiDistance = userLocation.distanceTo(destinationPoi);
            Log.d("JS", "getRestChoiceProxy__3__locations" + poiDistance);
            if (poiDistance <= distance) {
                Log.d("JS", "getRestChoiceProxy__4__liste entries___lat compare");
                list.add(cursor.getString(1));
            }
            cursor.moveToNext();
        }
        cursor.close();
        if (list.size() == 0) {
            Log.d("JS", "getRestChoiceProxy__5__liste entries___lat compare");
            return null;
        }
        Log.d("JS", "PoiBDD_getRestChoiceProxy___liste entries_" + list);
        String[] entries = new String[list.size()];
        list.toArray(entries);
        Log.d("JS", "PoiBDD_getRestChoiceProxy___liste entries_" + choice + "___" + entries);
        return entries;
    }

    /**
     * Returns column 10 of the best restaus row for nfr.
     */
    public static String getRestTypeByNfr(String nfr) {
        Log.d("JS", "PoiBDD___getTypeByNfrRest__init_");
        String rawSelect = " select * from restaus where nfr like  ? ORDER BY cat DESC";
        Cursor cursor = database.rawQuery(rawSelect, new String[]{nfr});
        cursor.moveToFirst();
        String type = cursor.getString(10);
        cursor.close();
        Log.d("JS", "PoiBDD___getTypeByNfrRest______" + type);
        return type;
    }

    /**
     * Removes every favorite whose cat is 0, the value setFavoriteChecked can set.
     */
    public static void deleteCheckedFavorites() {
        database.delete("favorite", "cat = 0 ", null);
        Log.d("JS", "PoiBDD_delete Checked_____");
    }

    /**
     * Turns column 9 into repeated currency symbols, as getShopPriceById does: 2 gives two
     * symbols, and values outside 1 to 4 give null.
     */
    public static String getRestPriceById(String id) {
        Log.d("JS", "PoiBDD___getPrixByNfrRest__init_");
        String rawSelect = " select * from restaus where _id like  ? ORDER BY cat DESC";
        Cursor cursor = database.rawQuery(rawSelect, new String[]{id});
        cursor.moveToFirst();
        int price = cursor.getInt(9);
        cursor.close();
        // the price level is shown as the currency symbol repeated
        String priceText = null;
        if (price == 1) {
            priceText = JsGuideV.currencySymbol;
        }
        if (price == 2) {
            priceText = JsGuideV.currencySymbol + JsGuideV.currencySymbol;
        }
        if (price == 3) {
            priceText = JsGuideV.currencySymbol + JsGuideV.currencySymbol + JsGuideV.currencySymbol;
        }
        if (price == 4) {
            priceText = JsGuideV.currencySymbol + JsGuideV.currencySymbol + JsGuideV.currencySymbol + JsGuideV.currencySymbol;
        }
        Log.d("JS", "PoiBDD___getPrixByNfrRest______" + price);
        return priceText;
    }

    /**
     * Returns column 10 of the best shops row for nfr.
     */
    public static String getShopTypeByNfr(String nfr) {
        Log.d("JS", "PoiBDD_getTypeByNfrShops__init_" + nfr + "___");
        String rawSelect = " select * from shops where nfr like  ? ORDER BY cat DESC";
        Cursor cursor = database.rawQuery(rawSelect, new String[]{nfr});
        cursor.moveToFirst();
        String type = cursor.getString(10);
        cursor.close();
        Log.d("JS", "PoiBDD_getTypeByNfrShops__" + nfr + "____" + type);
        return type;
    }

    /**
     * Counts favorites whose nfr equals the name, using an exact = comparison rather than LIKE.
     * Returns 0 when none match.
     */
    public static int countFavoritesByNfr(String nfr) {
        Log.d("JS", "PoiBDD__getFavoriteId__1___");
        Cursor cursor = database.query("favorite", new String[]{"_id, nfr, lat, longi,cat"}, "nfr = ?", new String[]{nfr},
                null, null, null);
        int count = cursor.getCount();
        if (cursor != null) {
            cursor.close();
        }
        Log.d("JS", "PoiBDD__getFavoriteId__2___" + count);
        return count;
    }

    /**
     * Returns column 1 of restaus rows. The first test holds for every choice, so the category
     * query always runs. Choices 3 and 0 replace it with every restaurant whose utpref is 0,
     * regardless of category.
     */
    public static String[] getRestNfrsByChoice(int cat, int choice) {
        List<String> list = new ArrayList<>();
        Log.d("JS", "PoiBDD___getRestEntChoice__init_" + cat + "__" + choice);
        Cursor cursor = null;
        if (choice != 3 || choice != 0) {
            Log.d("JS", "PoiBDD___getRestEntChoice__choice sup 0");
            String rawSelect = " select * from restaus where cat like  '" + cat + "' ORDER BY cat DESC";
            cursor = database.rawQuery(rawSelect, null);
        }
        if (choice == 3 || choice == 0) {
            cursor = database.query("restaus",
                    new String[]{"_id, nfr, ses, vapo, nop, cat, pos, tel, prix, codeprix,type,qprix,freq,jschoix, utpref, lat, longi, adresse, comment"},
                    "utpref = 0", null, null, null, null);
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String nfr = cursor.getString(1);
            Log.d("JS", "PoiBDD____Rest entries_choice__" + choice + "__" + nfr);
            list.add(nfr);
            cursor.moveToNext();
        }
        cursor.close();
        int count = list.size();
        String[] entries = new String[count];
        list.toArray(entries);
        Log.d("JS", "PoiBDD____Rest entries_choice__" + choice + "__" + count);
        return entries;
    }

    /**
     * id is spliced into a LIKE pattern inside double quotes. Returns the mapped UserRecord, or
     * null when no row matches.
     */
    public static UserRecord getUserRecord(int id) {
        net.sqlcipher.Cursor cursor = database.query("user",
                new String[]{"_id, udevid, usubnbre, uamount,unote,udbversion,uappversion,ufirstdate,ufirstpresencedate,uetat,univeau,uinstal"},
                "_id LIKE \"" + id + "\"", null, null, null, null);
        UserRecord user = cursorToUser(cursor);
        if (cursor != null) {
            cursor.close();
        }
        return user;
    }

    /**
     * Appends one Favorite2 per favorite row to Splash.savedFavorites, reading columns by position
     * as cursorToFavorite does.
     */
    public static void loadAllFavorites() {
        Cursor cursor = database.rawQuery(" select * from favorite", null);
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Log.d("JS", "PoiBDD____getAllFpoi_2  " + cursor.getCount());
                Favorite2 favorite = new Favorite2(null, 0.0, 0.0, 0);
                favorite.setName(cursor.getString(1));
                favorite.setCategory(cursor.getInt(4));
                favorite.setLatitude(cursor.getDouble(2));
                favorite.setLongitude(cursor.getDouble(3));
                Log.d("JS", "PoiBDD____getAllFpoi_2b  ");
                // Favorites are appended to Splash.savedFavorites without clearing it, so a second call
                // lists each one twice.
                Splash.savedFavorites.add(favorite);
                cursor.moveToNext();
            }
        } else {
            Log.d("JS", "PoiBDD____getAllFpoi_1 null  ");
        }
        Log.d("JS", "PoiBDD____getAllFpoi_fin  " + cursor.getCount());
        try {
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns column 0 of the best restaus row for nfr.
     */
    public static String getRestIdByNfr(String nfr) {
        String rawSelect = " select * from restaus where nfr like  ? ORDER BY cat DESC";
        Cursor cursor = database.rawQuery(rawSelect, new String[]{nfr});
        cursor.moveToFirst();
        String id = cursor.getString(0);
        cursor.close();
        return id;
    }

    /**
     * column is spliced into the SQL, while amount and id are bound. The update adds amount to
     * that column of the user row whose _id equals id, so amount 2 turns 5 into 7.
     */
    public static void incrementUserColumn(String id, String column, int amount) {
        database.execSQL("UPDATE  user  SET " + column + " = " + column + "+? WHERE _id= ?", new String[]{String.valueOf(amount), id});
    }

    /**
     * Returns column 0 of the best restaus row for nop.
     */
    public static String getRestIdByNop(String nop) {
        String rawSelect = " select * from restaus where nop like  ? ORDER BY cat DESC";
        Cursor cursor = database.rawQuery(rawSelect, new String[]{nop});
        cursor.moveToFirst();
        String id = cursor.getString(0);
        cursor.close();
        return id;
    }

    /**
     * Returns column 0 of restaus rows in category cat. The first query always runs; choices 3 and
     * 0 replace it with one that also needs utpref equal to the choice, so choice 3 matches utpref
     * '3'.
     */
    public static String[] getRestIdsByChoice(int cat, int choice) {
        List<String> list = new ArrayList<>();
        Log.d("JS", "PoiBDD___getRestEntChoice__init_" + cat + "__" + choice);
        Cursor cursor = null;
        if (choice != 3 || choice != 0) {
            Log.d("JS", "PoiBDD___getRestEntChoice__choice sup 0");
            String rawSelect = " select * from restaus where cat like  '" + cat + "' ORDER BY cat DESC";
            cursor = database.rawQuery(rawSelect, null);
        }
        if (choice == 3 || choice == 0) {
            Log.d("JS", "PoiBDD___getRestEntChoice__choice _=0");
            String rawSelect = " select * from restaus where cat like  '" + cat + "' and utpref like '" + choice
                    + "' ORDER BY cat DESC";
            cursor = database.rawQuery(rawSelect, null);
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String id = cursor.getString(0);
            Log.d("JS", "PoiBDD____Rest entries_id_choice__" + choice + "__" + id);
            list.add(id);
            cursor.moveToNext();
        }
        cursor.close();
        int count = list.size();
        String[] entries = new String[count];
        list.toArray(entries);
        Log.d("JS", "PoiBDD____Rest entries_choice__" + choice + "__" + count);
        return entries;
    }

    /**
     * Returns the ids of restaurants within distance metres. Choice 2 keeps jschoix at most 2,
     * choice 3 keeps utpref 0, and other choices return null. Unlike getRestNfrsNearby, no
     * restaurant in range returns an empty array.
     */
    public static String[] getRestsNearby(int choice, double latInput, double longiInput, int distance) {
        Location userLocation = new Location("locationA");
        userLocation.setLatitude(latInput);
        userLocation.setLongitude(longiInput);
        List<String> list = new ArrayList<>();
        Cursor cursor = null;
        if (choice == 2) {
            cursor = database.query("restaus",
                    new String[]{"_id, nfr, ses, vapo, nop, cat, pos, tel, prix, codeprix,type,qprix,freq,jschoix, utpref, lat, longi, adresse, comment"},
                    "jschoix <= \"" + choice + "\"", null, null, null, null);
        }
        if (choice == 3) {
            cursor = database.query("restaus",
                    new String[]{"_id, nfr, ses, vapo, nop, cat, pos, tel, prix, codeprix,type,qprix,freq,jschoix, utpref, lat, longi, adresse, comment"},
                    "utpref = 0", null, null, null, null);
        }
        Log.d("JS", "getRestChoiceProxy____liste entries" + choice + "__" + latInput + "___" + longiInput);
        if (cursor == null) {
            Log.d("JS", "getRestChoiceProxy____liste entries NULL!!" + choice + "__" + latInput + "___" + longiInput);
            return null;
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Location destinationPoi = new Location("locationB");
            destinationPoi.setLatitude(cursor.getDouble(15));
            destinationPoi.setLongitude(cursor.getDouble(16));
            if (userLocation.distanceTo(destinationPoi) <= distance) {
                Log.d("JS", "getRestChoiceProxy____liste entries___lat compare ok");
                list.add(cursor.getString(0));
            }
            cursor.moveToNext();
        }
        cursor.close();
        Log.d("JS", "PoiBDD____liste entries_" + list);
        String[] entries = new String[list.size()];
        list.toArray(entries);
        Log.d("JS", "PoiBDD____liste entries_" + choice + "___" + entries);
        return entries;
    }

    /**
     * Inserts a new favorite row without checking for an existing name; countFavoritesByNfr can
     * tell whether one exists.
     */
    public static void insertFavorite(Favorite2 favorite) {
        ContentValues values = new ContentValues();
        values.put("nfr", favorite.getName());
        values.put("lat", favorite.getLatitude());
        values.put("longi", favorite.getLongitude());
        values.put("cat", favorite.getCategory());
        Log.d("JS",
                "PoiBDD_Favorite insert Fpoi________" + favorite.getName() + "____" + favorite.getLatitude() + "____" + favorite.getLongitude() + "____" + favorite.getCategory());
        database.insert("favorite", null, values);
    }

    /**
     * Parses columns 15 and 16 of the restaus row, lat and longi in its projection, as doubles.
     */
    public static Double[] getRestLocationById(int id) {
        String rawSelect = " select * from restaus where _id like  '" + id + "' ORDER BY cat DESC";
        Cursor cursor = database.rawQuery(rawSelect, null);
        cursor.moveToFirst();
        double latitude = Double.parseDouble(cursor.getString(15));
        double longitude = Double.parseDouble(cursor.getString(16));
        Log.d("JS", "PoiBDD_getRestLocationById_______" + cursor.getString(15));
        Double[] location = {latitude, longitude};
        cursor.close();
        Log.d("JS", "PoiBDD_getRestLocationById________" + location[0] + "______" + location[1]);
        return location;
    }

    /**
     * Always writes _id 1. Returns the new row id, or -1 when the insert fails.
     */
    public static long insertUser(UserRecord user) {
        ContentValues values = new ContentValues();
        values.put("_id", 1);
        values.put("udevid", user.getDevId());
        values.put("usubnbre", user.getSubNumber());
        values.put("uamount", user.getAmount());
        values.put("unote", user.getNote());
        values.put("udbversion", user.getDbVersion());
        values.put("uappversion", user.getAppVersion());
        values.put("ufirstdate", user.getFirstDate());
        values.put("ufirstpresencedate", user.getFirstPresenceDate());
        values.put("uetat", user.getState());
        values.put("univeau", user.getLevel());
        values.put("uinstal", user.getInstall());
        return database.insert("user", null, values);
    }

    /**
     * Returns column 2 of each row of sites, restaus or shops whose pos is "0". A query failure
     * returns {"error"} for sites and {"e"} for the others. Any other table name leaves cursor
     * null, so moveToFirst throws into the catch and {"e"} is returned. backPressCount is set to 1
     * on each failure.
     */
    public static String[] getCategories(String tableName) {
        List<String> list = new ArrayList<>();
        Cursor cursor = null;
        if ("sites".equals(tableName)) {
            try {
                cursor = database.query(tableName,
                        new String[]{"_id, nfr, ses, nit, nop, cat, pos, nen, freq, jschoix, utpref, lat, longi,enwiki, frwiki,itwiki,nbpics,picover,picbase,seeprox,zonecond,nbmypics,lastphoto"},
                        "pos LIKE \"0\"", null, null, null, null);
            } catch (Exception e) {
                JsGuideV.backPressCount = 1;
                Log.d("JS", "PoiBDD___getCategories_error_" + JsGuideV.backPressCount + tableName);
                return new String[]{"error"};
            }
        }
        if ("restaus".equals(tableName)) {
            try {
                cursor = database.query(tableName,
                        new String[]{"_id, nfr, ses, vapo, nop, cat, pos, tel, prix, codeprix,type,qprix,freq,jschoix, utpref, lat, longi, adresse, comment"},
                        "pos LIKE \"0\"", null, null, null, null);
            } catch (Exception e) {
                JsGuideV.backPressCount = 1;
                Log.d("JS", "PoiBDD___getCategories_error_" + JsGuideV.backPressCount + tableName);
                return new String[]{"e"};
            }
        }
        if ("shops".equals(tableName)) {
            try {
                cursor = database.query(tableName,
                        new String[]{"_id, nfr, ses, vapo, nop, cat, pos, tel, prix, codeprix,type,qprix,freq,jschoix, utpref, lat, longi,adresse, comment"},
                        "pos LIKE \"0\"", null, null, null, null);
            } catch (Exception e) {
                JsGuideV.backPressCount = 1;
                Log.d("JS", "PoiBDD___getCategories_error_" + JsGuideV.backPressCount + tableName);
                return new String[]{"e"};
            }
        }
        try {
            cursor.moveToFirst();
            Log.d("JS", "PoiBDD___getCategories__" + tableName);
        } catch (Exception e) {
            JsGuideV.backPressCount = 1;
            Log.d("JS", "PoiBDD___getCategories_error_" + JsGuideV.backPressCount);
            return new String[]{"e"};
        }
        Log.d("JS", "PoiBDD____liste categories_move OK");
        while (!cursor.isAfterLast()) {
            list.add(cursor.getString(2));
            cursor.moveToNext();
        }
        cursor.close();
        String[] entries = new String[list.size()];
        list.toArray(entries);
        return entries;
    }

    /**
     * Returns column 1 of the restaus row for id.
     */
    public static String getRestNfrById(String id) {
        Log.d("JS", "PoiBDD_getRestNfrById________" + id);
        String rawSelect = " select * from restaus where _id like  ? ORDER BY cat DESC";
        Cursor cursor = database.rawQuery(rawSelect, new String[]{id});
        cursor.moveToFirst();
        String nfr = cursor.getString(1);
        cursor.close();
        Log.d("JS", "PoiBDD_getRestNfrById________" + nfr);
        return nfr;
    }

    /**
     * type indexes {" ", sites, restaus, tours, shops}, so 1 is sites and 4 is shops. Type 0
     * splices a blank table name, and a type above 4 throws ArrayIndexOutOfBoundsException. Column
     * 2 of the first row is returned.
     */
    public static String getDistrictByNop(String nop, int type) {
        String rawSelect = " select * from " + (new String[]{" ", "sites", "restaus", "tours", "shops"})[type]
                + " where nop like  ? ORDER BY cat DESC";
        Cursor cursor = database.rawQuery(rawSelect, new String[]{nop});
        cursor.moveToFirst();
        String district = cursor.getString(2);
        cursor.close();
        Log.d("JS", "PoiBDD_getDistrictById________" + district);
        return district;
    }

    /**
     * Returns the names of the restaurants within the distance, nearest first, and stores their distances.
     */
    public static String[] getRestsNearbySorted(int choice, double latInput, double longiInput, int distance) {
        // Like getRestsNearby, but it returns names sorted nearest first and stores their
        // distances in JsGuideV.nearbyDistances. Choice 2 scans every restaurant, choices 3 and 0
        // scan only those with utpref 0, and any other choice returns null.
        Log.d("JS", "getRestChoiceProxy_2___liste entries" + choice + "__" + choice + "___" + distance + "__" + latInput + "___" + longiInput);
        Location userLocation = new Location("locationA");
        userLocation.setLatitude(latInput);
        userLocation.setLongitude(longiInput);
        List<ProxyPoi> list = new ArrayList<>();
        Cursor cursor = null;
        if (choice == 2) {
            cursor = database.rawQuery("SELECT  * FROM  'restaus'  ORDER BY '_id' ASC", null);
            Log.d("JS", "getRestChoiceProxy_2___liste entries" + choice + "__" + latInput + "___" + longiInput);
        }
        if (choice == 3 || choice == 0) {
            cursor = database.query("restaus",
                    new String[]{"_id, nfr, ses, vapo, nop, cat, pos, tel, prix, codeprix,type,qprix,freq,jschoix, utpref, lat, longi, adresse, comment"},
                    "utpref = 0", null, null, null, null);
        }
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Location destinationPoi = new Location("locationB");
                destinationPoi.setLatitude(cursor.getDouble(15));
                destinationPoi.setLongitude(cursor.getDouble(16));
                Log.d("JS", "getRestChoiceProxy____locations__" + cursor.getDouble(15) + "___" + cursor.getDouble(16));
                double poiDistance = userLocation.distanceTo(destinationPoi);
                Log.d("JS", "getRestChoiceProxy__3__locations" + poiDistance);
                if (poiDistance <= distance) {
                    Log.d("JS", "getRestChoiceProxySort____liste entries___lat compare ok");
                    ProxyPoi proxyPoi = new ProxyPoi();
                    proxyPoi.setName(cursor.getString(1));
                    proxyPoi.setDistance((int) (poiDistance + 0.5));
                    list.add(proxyPoi);
                }
                Log.d("JS", "getSitesChoiceProxySort__1__proxyPoi" + list.size());
                cursor.moveToNext();
            }
            cursor.close();
            if (list.size() == 0) {
                return null;
            }
            Collections.sort(list, new Comparator<ProxyPoi>() {
                @Override
                public int compare(ProxyPoi first, ProxyPoi second) {
                    return Integer.compare(first.distance, second.distance);
                }
            });
            Log.d("JS", "getSitesChoiceProxySort__2__proxyPoi" + list.size());
            ArrayList<String> distances = JsGuideV.nearbyDistances;
            if (distances != null && !distances.isEmpty()) {
                Log.d("JS", "getSitesChoiceProxySort__2a0__JsGuideV.itemsList_dist  = " + JsGuideV.nearbyDistances);
                JsGuideV.nearbyDistances.clear();
                Log.d("JS", "getSitesChoiceProxySort__2a1__JsGuideV.itemsList_dist  = " + JsGuideV.nearbyDistances);
            }
            if (JsGuideV.nearbyDistances == null) {
                JsGuideV.nearbyDistances = new ArrayList<>();
            }
            String[] entries = new String[list.size()];
            int size = list.size();
            Log.d("JS", "getSitesChoiceProxySort__2b__proxyPoi" + size + "JsGuideV.tourList  = " + JsGuideV.nearbyDistances);
            // This builds the same nearest-first pairing of entries and nearbyDistances as in
            // getSitesNearbySorted.
            int index = 0;
            while (size > 0) {
                size--;
                entries[size] = String.valueOf(list.get(size).getName());
                Log.d("JS", "getSitesChoiceProxySort__2c__proxyPoi" + list.size());
                try {
                    JsGuideV.nearbyDistances.add(String.valueOf(list.get(index).getDistance()));
                    Log.d("JS", "getSitesChoiceProxySort__21__proxyPoi_d= " + list.get(index).getDistance());
                } catch (Exception e) {
                    Log.d("JS", "getSitesChoiceProxySort__21__proxyPoi_exception");
                    entries = null;
                }
                index++;
            }
            return entries;
        }
        Log.d("JS", "POIBDD_getRestNfrChoiceProxyWithSort____liste entries NULL!!__" + latInput + "___" + longiInput);
        return null;
    }

    /**
     * Returns column 1 of the best restaus row for nop.
     */
    public static String getRestNfrByNop(String nop) {
        String rawSelect = " select * from restaus where nop like  ? ORDER BY cat DESC";
        Cursor cursor = database.rawQuery(rawSelect, new String[]{nop});
        cursor.moveToFirst();
        String nfr = cursor.getString(1);
        cursor.close();
        Log.d("JS", "PoiBDD_getRestNfrById________" + nfr);
        return nfr;
    }

    /**
     * Sets utpref to "1" on every restaus row.
     */
    public static void resetRestPrefs() {
        DatabaseUtils.queryNumEntries(database, "restaus");
        ContentValues values = new ContentValues();
        values.put("utpref", "1");
        database.update("restaus", values, null, null);
    }
}
