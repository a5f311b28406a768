/*
 * Opens the app's SQLCipher database through SQLiteOpenHelper, loading the native libraries in the
 * constructor before any access. onCreate builds no tables. On a version change, onUpgrade drops
 * the content, favorite and user tables and then calls onCreate.
 */
package com.js.guide.firenze;

import android.content.Context;
import android.util.Log;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * manage database creation, update
 */

public class GuideDbHelper extends SQLiteOpenHelper {

    private Context context;



    public GuideDbHelper(Context context, String name,
                         Object factory, int version) {
        super(context, name, (SQLiteDatabase.CursorFactory) factory, version);
        this.context=context;
        // The native libraries must be loaded before the helper opens the database.
        SQLiteDatabase.loadLibs(context);
    }



    @Override
    public void onCreate(SQLiteDatabase db) {

        Log.d("JS", "VBaseSQLite____Create DB0_____");

		// Only isOpen is called when the file is absent, so no schema is created here.
		if (!DataRepository.dbFileExists()){

			db.isOpen();

		} // file_exist


	}


    @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.d("JS", "VBaseSQLite____upgrade0_____");

        // Each table must exist, since DROP TABLE without IF EXISTS throws on a missing one and
        // stops the remaining drops.
        db.execSQL("DROP TABLE sites;");
        db.execSQL("DROP TABLE tours;");
        db.execSQL("DROP TABLE restaus;");
        db.execSQL("DROP TABLE shops;");
        db.execSQL("DROP TABLE toilets;");
        db.execSQL("DROP TABLE favorite;");

        db.execSQL("DROP TABLE user;");

        onCreate(db);
        Log.d("JS", "VBaseSQLite____upgrade1_____");
    }

    }
