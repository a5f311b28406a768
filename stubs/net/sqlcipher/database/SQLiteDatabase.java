/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase (SQLCipher's native library does not load on a
 * desktop JVM): hands every call on to android.database.sqlite.SQLiteDatabase. The password is accepted and not
 * used, so the files it opens are plain SQLite.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.CursorWrapper;

public class SQLiteDatabase {

    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** Nothing to load: android.database.sqlite is already there. */
    public static void loadLibs(Context context) {
    }

    public static SQLiteDatabase openOrCreateDatabase(String path, String password, CursorFactory factory) {
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, null));
    }

    public net.sqlcipher.Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                                      String groupBy, String having, String orderBy) {
        return new CipherCursor(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
    }

    public net.sqlcipher.Cursor rawQuery(String sql, String[] selectionArgs) {
        return new CipherCursor(db.rawQuery(sql, selectionArgs));
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }

    public void close() {
        db.close();
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    /** An android cursor seen as SQLCipher's cursor type. */
    private static class CipherCursor extends CursorWrapper implements net.sqlcipher.Cursor {
        CipherCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
