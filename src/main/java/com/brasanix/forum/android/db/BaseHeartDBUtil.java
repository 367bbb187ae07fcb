/*
 * Base for the private message database classes. A subclass calls openWriteableDB or
 * openReadableDB, which fill the protected fields, runs its statements, and then calls the
 * matching close. isRowExisted checks whether any row matches one column value.
 */
package com.brasanix.forum.android.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brasanix.forum.android.db.constant.HeartDBConstant;

/**
 * Opens and closes the private message database. Its helper creates the summary table
 * table_heart_msg; conversation tables are made by HeartDBUtil.createTable.
 */
public class BaseHeartDBUtil {

    /**
     * These stay null until the matching open call; closing leaves the closed object in the field.
     */
    protected SQLiteDatabase writableDatabase;
    protected SQLiteDatabase readableDatabase;
    private final SQLiteOpenHelper helper;

    public BaseHeartDBUtil(Context context) {
        helper = new SQLiteOpenHelper(context, HeartDBConstant.DATABASE_NAME, null,
                HeartDBConstant.DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Runs once, when the file is first created; the primary key allows only one row
                // for each fromUid_userId value.
                db.execSQL("CREATE TABLE " + HeartDBConstant.TABLE_HEART_MSG + " ("
                        + HeartDBConstant.FROM_UID_USER_ID + " TEXT PRIMARY KEY, "
                        + HeartDBConstant.TIME + " LONG, " + HeartDBConstant.MSG_COUNT
                        + " INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    protected void openWriteableDB() {
        // getWritableDatabase may create or open the file on disk, so call it off the main thread.
        writableDatabase = helper.getWritableDatabase();
    }

    protected void closeWriteableDB() {
        if (writableDatabase != null) {
            writableDatabase.close();
        }
    }

    protected void openReadableDB() {
        // The helper may return the same database object it gives for writing, so closing one
        // field can close the other.
        readableDatabase = helper.getReadableDatabase();
    }

    protected void closeReadableDB() {
        if (readableDatabase != null) {
            readableDatabase.close();
        }
    }

    protected boolean isRowExisted(SQLiteDatabase db, String table, String column, long value) {
        return isRowExisted(db, table, column, String.valueOf(value));
    }

    protected boolean isRowExisted(SQLiteDatabase db, String table, String column, String value) {
        // Table and column are pasted into the SQL text and only the value is bound; LIMIT 1 stops
        // at the first match, and try-with-resources closes the cursor.
        try (Cursor cursor = db.rawQuery("SELECT 1 FROM " + table + " WHERE " + column
                + " = ? LIMIT 1", new String[] {value})) {
            return cursor.moveToFirst();
        }
    }
}
