/*
 * Keeps daily, monthly and yearly usage totals in three tables of the same shape, each row keyed
 * by a unique date text. open() must run before any other call, because saving, reading and
 * deleting all go through the database it stores. Each saveDayUsage call then adds one tick's
 * amounts into one row of each table.
 */
package com.dalvetix.internet.speed.meter.utility;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The usage database: one row a day, a month and a year, each holding KB as decimal text.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String[] TABLES = {"day_speed", "month_speed", "year_speed"};

    /**
     * Stays null until open() is called.
     */
    private SQLiteDatabase db;

    public DatabaseHelper(Context context) {
        super(context, "speed_meter.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES) {
            // The UNIQUE date is what lets addUsage insert a zero row the first time a date is
            // seen and afterwards only add into it.
            db.execSQL("CREATE TABLE " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT UNIQUE, "
                    + "mobile_data TEXT, wifi_data TEXT, total_data TEXT)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        db = getWritableDatabase();
    }

    /**
     * Adds one tick's amounts to the day "yyyy/MM/dd", and to its month "yyyy/MM" and year "yyyy".
     */
    public void saveDayUsage(String date, String mobile, String wifi, String total) {
        addUsage("day_speed", date, mobile, wifi, total);
        // The first 7 characters of a "yyyy/MM/dd" date form its "yyyy/MM" month key, and the
        // first 4 form its year key; a date shorter than 7 characters throws here.
        addUsage("month_speed", date.substring(0, 7), mobile, wifi, total);
        addUsage("year_speed", date.substring(0, 4), mobile, wifi, total);
    }

    private void addUsage(String table, String date, String mobile, String wifi, String total) {
        // INSERT OR IGNORE leaves an existing row untouched, so the UPDATE below always finds
        // exactly one row to add to.
        db.execSQL("INSERT OR IGNORE INTO " + table + " (date, mobile_data, wifi_data, total_data) VALUES (?, 0, 0, 0)",
                new Object[]{date});
        // SQLite adds the text values as numbers and stores the sum back as text, so "0" plus
        // "300" becomes "300"; the amounts passed in must therefore be numeric text.
        db.execSQL("UPDATE " + table + " SET mobile_data = mobile_data + ?, wifi_data = wifi_data + ?, "
                + "total_data = total_data + ? WHERE date = ?", new Object[]{mobile, wifi, total, date});
    }

    public Cursor getAllData(String table) {
        return db.query(table, null, null, null, null, null, "id");
    }

    public Cursor getAllRecords(String table) {
        return getAllData(table);
    }

    public void deleteAll() {
        for (String table : TABLES) {
            // Deleting with no where clause removes every row but keeps the tables.
            db.delete(table, null, null);
        }
    }

    public void deleteAllRecords() {
        deleteAll();
    }
}
