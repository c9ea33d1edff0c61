/*
 * On the database's first open, SQLiteOpenHelper runs onCreate, which makes the three tables and
 * fills each from the asset named after it plus ".tsv". Initialize forces that first open once, so
 * later readers find the data already in place.
 */
package com.garbevan.finddifanimal;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The game's database. It is built once, on the first start, from the tab-separated tables that
 * ship in the assets (a header line of column names, then one row a line); later starts keep it,
 * progress included.
 */
public class SQLhelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "finddifanimal.db";
    private static final int DATABASE_VERSION = 1;

    private final Context context;

    public SQLhelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Opens the database, building it when it does not exist yet.
     */
    public static void Initialize() throws SQLiteException {
        // App.instance must already be set, so this has to run after App.onCreate.
        SQLhelper helper = new SQLhelper(App.instance);
        // Opening for writing runs onCreate when the file does not exist yet; on failure it throws
        // SQLiteException.
        helper.getWritableDatabase();
        helper.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, img1 TEXT, img2 TEXT, info TEXT, link TEXT, "
                + "licence_type INTEGER, finded_count INTEGER, is_locked INTEGER)");
        db.execSQL("CREATE TABLE difference (_id INTEGER PRIMARY KEY, imgId INTEGER, x INTEGER, y INTEGER, "
                + "radius INTEGER, finded INTEGER)");
        db.execSQL("CREATE TABLE local (_id INTEGER PRIMARY KEY, identity TEXT, rus TEXT, en TEXT, de TEXT, "
                + "fr TEXT, es TEXT, por TEXT)");
        LoadTable(db, "images");
        LoadTable(db, "difference");
        LoadTable(db, "local");
    }

    private void LoadTable(SQLiteDatabase db, String table) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open(table + ".tsv"), StandardCharsets.UTF_8))) {
            // The header's names are used as column names and must match those in CREATE TABLE;
            // each asset needs at least this line.
            String[] columns = reader.readLine().split("\t");
            String line;
            while ((line = reader.readLine()) != null) {
                // Limit -1 keeps trailing empty fields, so "a\t" gives two values. A row needs at
                // least as many fields as the header; any extra fields are ignored.
                String[] values = line.split("\t", -1);
                ContentValues row = new ContentValues();
                for (int i = 0; i < columns.length; i++) row.put(columns[i], values[i]);
                // Values go in as text; SQLite's column affinity stores numeric text in INTEGER
                // columns as integers.
                db.insertOrThrow(table, null, row);
            }
        } catch (IOException e) {
            // The error is rethrown as SQLiteException, which Initialize declares, so a missing or
            // unreadable asset makes creation fail.
            throw new SQLiteException("Can't read the data of table " + table, e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
