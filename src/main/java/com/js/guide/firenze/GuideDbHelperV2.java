/*
 * Opens the SQLCipher database through SQLiteOpenHelper, loading the native libraries in the
 * constructor. It drops more tables on upgrade than GuideDbHelper does: metro, textes and captions
 * as well. onCreate loads the libraries again and creates no tables, so onUpgrade leaves the
 * database empty.
 */
package com.js.guide.firenze;

import android.content.Context;
import android.util.Log;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * manage database creation, update
 */

public class GuideDbHelperV2 extends SQLiteOpenHelper {

    private Context context;

	public GuideDbHelperV2(Context context, String name,
			Object factory, int version) {

		super(context, name, (SQLiteDatabase.CursorFactory) factory, version);
		this.context=context;
		// The native libraries must be loaded before the superclass opens the database.
		SQLiteDatabase.loadLibs(context);
		 Log.d("JS", "VBaseSQLite2____Context DB2_____");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {


		SQLiteDatabase.loadLibs(context);
		Log.d("JS", "VBaseSQLite2____Create DB2__0___");
		    Log.d("JS", "VBaseSQLite2____Create DB2___1__");
		    Log.d("JS", "VBaseSQLite2____Create DB2___3__");
	      	db.isOpen();
		     	Log.d("JS", "VBaseSQLite2____Create DB2___4__");

	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("JS", "VBaseSQLite2____upgrade0_____");

		// Nine tables are dropped, user last, and then onCreate runs. Each table must exist, or
		// DROP TABLE throws and the later drops are skipped.
		db.execSQL("DROP TABLE sites;");
		db.execSQL("DROP TABLE tours;");
		db.execSQL("DROP TABLE restaus;");
		db.execSQL("DROP TABLE shops;");
		db.execSQL("DROP TABLE toilets;");
		db.execSQL("DROP TABLE metro;");
		db.execSQL("DROP TABLE favorite;");

		db.execSQL("DROP TABLE textes;");
		db.execSQL("DROP TABLE captions;");


		db.execSQL("DROP TABLE user;");

		onCreate(db);
        Log.d("JS", "VBaseSQLite2____upgrade1_____");
	}
}
