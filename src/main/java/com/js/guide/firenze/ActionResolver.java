package com.js.guide.firenze;

import android.util.Log;

public class ActionResolver {
    // 1: usual case
    // 2: db version changed
    // 4: same db version

    public static int todoState = 1;

    /**
     * Example: a record with stored db version 7 and Splash.dbVersion "8" gives checkVersion 2, so
     * the prefs are saved and Splash.appState, selectedIndex and status are set. A missing record
     * ends with 1.
     */
    public static int decideAction() {

        Log.d("JS", "Change___init");

        UserRecord upoi = null;

        try {
            DataRepository.openDatabase();
            upoi = DataRepository.getUserRecord(1);
            Log.d("JS", "Change __upoi1 = " + upoi.toString());
        } catch (Throwable e) {  // if no such table upoi is null
            // Any failure in the open or the read lands here and leaves upoi null. That includes
            // the NullPointerException that toString throws when getUserRecord returns null.
            todoState = 1;
            Log.d("JS", "Change___exception___get upoi");
        }

        if (upoi == null)
            todoState = 1;
        if ((upoi != null) && ((todoState = checkVersion()) == 2)) {
            Splash.appState = upoi;
            Splash.selectedIndex = 1;
            Splash.status = 1;
        }
        Log.d("JS", "Change _1_aFaire=" + todoState);
        try {
            UserRecord upoi2 = DataRepository.getUserRecord(1);
            Log.d("JS", "Change __aFaire =" + todoState + "  upoi1 = " + upoi2.toString());
        } catch (Exception e) {
            Log.d("JS", "Change _1b_aFaire_upoi exception ");
            e.printStackTrace();
        }
        Log.d("JS", "Change _2_aFaire_" + todoState);

        // Level and mode 2 go to city indexes 3, 4 and 5; every other city gets level and mode 1.
        if (todoState == 3) {
            Splash.selectedIndex = 1;
            if ((JsGuideV.cityIndex == 3) || (JsGuideV.cityIndex == 4) || (JsGuideV.cityIndex == 5))
            {
                JsGuideV.appLevel = 2;
                Splash.mode = 2;
            } else {
                JsGuideV.appLevel = 1;
                Splash.mode = 1;
            }

        }

        // The prefs are saved before Splash.appState is re-read. This getUserRecord call is
        // outside any try, so an exception here reaches the caller.
        if (todoState == 2) { // db version changed

            saveUserPrefs();
            Splash.status = 1;
            Splash.selectedIndex = 1;
            Splash.appState = DataRepository.getUserRecord(1);

        }
        Log.d("JS", "Change _3_aFaire_"+todoState);
        try {
            upoi = DataRepository.getUserRecord(1);
            Log.d("JS", "Change___end ville    upoi1 = " + upoi.toString());
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d("JS", "Change___end ville    upoi1 exception ");
        }
        return todoState;

    }

    public static void saveUserPrefs() {

        // Saves pref types 1 through 4, since the bound 5 is exclusive.
        for (int type=1;type<5;type++) DataRepository.savePrefByType(type);

        DataRepository.loadAllFavorites();
        Splash.selectedIndex = 1;
    }

    // verify dbVersion and appCode from user table
    // & if level <2 in city 6 with a newer code → level =2
    public static int checkVersion() { 

        // Reads user "1" columns 5, 10 and 6 as stored db version, level and code version.
        // Integer.valueOf throws on non-numeric Splash strings, and the catch then returns 1.
        try {
            int ubdbVer = DataRepository.getUserIntColumn("1", 5);
            int niveau_1 = DataRepository.getUserIntColumn("1", 10);
            int ucodeVer = DataRepository.getUserIntColumn("1", 6);
            int ubdbVer_1 = Integer.valueOf(Splash.dbVersion);

            int ucodeVer_1 = Integer.valueOf(Splash.appCode);
            Log.d("JS", "Change testVersionDB______ub" + "dbVer= " + ubdbVer_1 + "_" + "ubdbVer_1= " + ubdbVer + "_"
                    + "ucodeVer= " + ucodeVer_1 + "_"
                    + "ucodeVer_1= " + ucodeVer
                    + "___Splash.lastNiveauKnown = " + Splash.mode + "___niveau_1=" + niveau_1);

            // This is applied before and independently of the version comparison. Example: in city
            // 6 with stored code 3, current code 5 and stored level 1, the level becomes 2. A
            // stored code of 1 never triggers it.
            if ((JsGuideV.cityIndex == 6) && (ucodeVer < ucodeVer_1) && (ucodeVer != 1) && (niveau_1<2)) {
                Log.d("JS", "Change testVersionDB_or code_offer ");
                JsGuideV.appLevel = 2;
                Splash.mode = 2;
            }


            // Example: stored 7 against "7" gives 4; stored 7 against "8" gives 2.
            if (ubdbVer == ubdbVer_1)
            {

                todoState = 4;
            } else {

                todoState = 2;
            }

        } // try
        catch (Exception e) {
            todoState = 1;
            Log.d("JS", "Change testVersionDB__exception_");
        }

        Log.d("JS", "Change testVersionDB__end aFaire= " + todoState);

        return todoState;
    }

}
