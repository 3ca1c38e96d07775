/*
 * Fills a SQLite table with the allowed three-digit numbers when the database file is first
 * created, then answers whether a given string is one of them by exact text match.
 */
package com.meltavex.kesarprouser.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the valid Teen Patti numbers: the 220 three-digit numbers whose digits never go down,
 * with 0 counting as the highest digit (after 9). Example: 128, 550, 000 and 390 are valid, 821,
 * 012 and 901 are not.
 */
public class DatabaseNumber extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "numbers.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NUMBER = "teenpatti_number";

    public DatabaseNumber(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NUMBER + " (number TEXT PRIMARY KEY)");
        // Digits are picked by their index in this string, so 0 sits after 9. Starting b at a and
        // c at b keeps the indices from falling: a=2, b=8, c=9 gives 390. The loops insert
        // ten-multichoose-three, that is 220, rows.
        String order = "1234567890";
        for (int a = 0; a < 10; a++) {
            for (int b = a; b < 10; b++) {
                for (int c = b; c < 10; c++) {
                    ContentValues values = new ContentValues();
                    values.put("number", "" + order.charAt(a) + order.charAt(b) + order.charAt(c));
                    db.insert(TABLE_NUMBER, null, values);
                }
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping the table before onCreate lets a version bump rebuild every row instead of
        // inserting duplicates against the primary key.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NUMBER);
        onCreate(db);
    }

    public boolean isNumberAvailable(String number) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT number FROM " + TABLE_NUMBER + " WHERE number = ?", new String[]{number});
        // Only the exact stored text matches, so 12 or 0128 count as unavailable; the primary key
        // allows at most one matching row.
        boolean available = cursor.getCount() > 0;
        cursor.close();
        return available;
    }
}
