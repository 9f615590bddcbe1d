/*
 * Defines the SQLite schema of the app's local store and seeds the one token_info row at creation.
 * SQLiteOpenHelper calls onCreate once, the first time the database file is opened and does not
 * yet exist, so the schema and the seed row appear together.
 */
package com.honeywell.aero.mysoap.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

/**
 * Creates the tables MySoapDao reads and writes. Column names are spelled as MySoapDao spells
 * them, including addess1 and addess2.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "mysoap.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, not onCreate, on devices that already
     * have the file, so tables added to onCreate would reach only new installs.
     */
    private static final int DATABASE_VERSION = 1;

    // Placeholder client credential for the local replacement portal server, sent as the Basic
    // credential of the token request.
    private static final String TOKEN_KEY = "mysoap-app";
    private static final String TOKEN_SECRET = "local";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE profile ( _id INTEGER PRIMARY KEY AUTOINCREMENT, company_name TEXT, first_name TEXT, middle_name TEXT, last_name TEXT, email_id TEXT, addess1 TEXT, addess2 TEXT, city TEXT, postal_code TEXT, state TEXT, country TEXT, mobile_no TEXT, fax_no TEXT, is_current_profile INTEGER )");
        db.execSQL("CREATE TABLE enginedata ( _id INTEGER PRIMARY KEY AUTOINCREMENT, engine_serial_no TEXT, engine_type TEXT, engine_model TEXT, aircraft_serial_no TEXT, aircraft_tail_no TEXT, aircraft_model_no TEXT, create_update_date TEXT )");
        // fleet and fleet_engine have no _id column; their rows are tied together only by
        // fleet_aircraft_tail_no.
        db.execSQL("CREATE TABLE fleet ( fleet_aircraft_tail_no TEXT, fleet_aircraft_serial_no TEXT, fleet_aircraft_model_no TEXT, create_update_date TEXT )");
        db.execSQL("CREATE TABLE fleet_engine ( fleet_aircraft_tail_no TEXT, fleet_engine_serial_no TEXT, fleet_engine_type TEXT, fleet_engine_model_no TEXT, is_apu TEXT, create_update_date TEXT )");
        db.execSQL("CREATE TABLE token_info ( token_info_key TEXT, token_info_secret TEXT, token_info_value TEXT )");
        // The first row gets _id 1, the row updateOnbehalfEmails changes.
        db.execSQL("CREATE TABLE onbehalf_emails ( _id INTEGER PRIMARY KEY AUTOINCREMENT, onbehalf_email_1 TEXT, onbehalf_email_2 TEXT, onbehalf_email_3 TEXT, onbehalf_email_4 TEXT )");
        db.execSQL("CREATE TABLE courierservices_info ( _id INTEGER PRIMARY KEY AUTOINCREMENT, courier_service_name TEXT )");

        // No DAO method writes token_info, so its one row is seeded here.
        String tokenValue = Base64.encodeToString((TOKEN_KEY + ":" + TOKEN_SECRET).getBytes(), Base64.NO_WRAP);
        // NO_WRAP above keeps the Base64 text on one line with no trailing newline, as a header
        // value needs, and getBytes uses the platform default charset; the three values are bound
        // as arguments rather than pasted into the SQL text.
        db.execSQL("INSERT INTO token_info ( token_info_key, token_info_secret, token_info_value ) VALUES ( ?, ?, ? )",
                new Object[]{TOKEN_KEY, TOKEN_SECRET, tokenValue});
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }
}
