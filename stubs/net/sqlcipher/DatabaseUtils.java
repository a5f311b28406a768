/*
 * Stand-in for SQLCipher's net.sqlcipher.DatabaseUtils (SQLCipher's native library does not load on a desktop JVM):
 * counts the rows of a table through the stand-in SQLiteDatabase.
 */
package net.sqlcipher;

import net.sqlcipher.database.SQLiteDatabase;

public class DatabaseUtils {

    public static long queryNumEntries(SQLiteDatabase db, String table) {
        Cursor cursor = db.rawQuery("select count(*) from " + table, null);
        try {
            cursor.moveToFirst();
            return cursor.getLong(0);
        } finally {
            cursor.close();
        }
    }
}
