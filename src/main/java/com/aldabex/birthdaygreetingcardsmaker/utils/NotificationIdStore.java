/*
 * Keeps card reminder records in the SQLite table "notification", so the request codes of their
 * PendingIntents can be found again by card id. open must run before any query, insert or delete,
 * since they all use the db field it sets. Rows are read back in id order, which is insertion
 * order because of AUTOINCREMENT.
 */
package com.aldabex.birthdaygreetingcardsmaker.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Stores one row per scheduled card reminder: the image written for it, the card id and the
 * request code (count) its alarm and notification PendingIntents were made with.
 */
public class NotificationIdStore extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "notifications.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "notification";
    private static final String COL_ID = "id";
    private static final String COL_PATH = "path";
    private static final String COL_CARD_ID = "card_id";
    private static final String COL_COUNT = "count";

    private SQLiteDatabase db;

    public NotificationIdStore(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE " + TABLE + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_PATH + " TEXT, " + COL_CARD_ID + " TEXT, " + COL_COUNT + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Any version change drops the table and its rows before recreating it.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(database);
    }

    /** Opens the database for the calls below; close() closes it. */
    public void open() {
        db = getWritableDatabase();
    }

    /** All rows, in insertion order. */
    public Cursor getAllData() {
        // The caller owns the returned cursor and must close it.
        return db.query(TABLE, null, null, null, null, null, COL_ID);
    }

    public long insertData(String path, String cardId, int count) {
        ContentValues values = new ContentValues();
        values.put(COL_PATH, path);
        values.put(COL_CARD_ID, cardId);
        values.put(COL_COUNT, count);
        // db.insert returns the new row id, or -1 when the insert fails.
        return db.insert(TABLE, null, values);
    }

    /** The request codes of the reminders set for a card. */
    public ArrayList<Integer> getNotificationIds(String cardId) {
        ArrayList<Integer> ids = new ArrayList<>();
        // The card id is bound to the ? placeholder as an argument rather than placed into the SQL
        // text.
        Cursor cursor = db.query(TABLE, new String[]{COL_COUNT}, COL_CARD_ID + " = ?",
                new String[]{cardId}, null, null, COL_ID);
        while (cursor.moveToNext()) {
            ids.add(cursor.getInt(0));
        }
        cursor.close();
        return ids;
    }

    public int deleteNotifications(String cardId) {
        // Returns how many rows were removed, or 0 when the card had none.
        return db.delete(TABLE, COL_CARD_ID + " = ?", new String[]{cardId});
    }
}
