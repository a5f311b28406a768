/*
 * Stand-in for SQLCipher's net.sqlcipher.Cursor (SQLCipher's native library does not load on a desktop JVM):
 * the cursor type its SQLiteDatabase returns; all its members come from android.database.Cursor.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
