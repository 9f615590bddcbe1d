/*
 * Stores and reads the app's local SQLite data: the user's profile, engine records, the aircraft
 * fleet with its engines, on-behalf email recipients, a token value and courier service names. The
 * shared db field is set only by openDatabase, and each write method that runs its statement
 * closes that database after committing, so openDatabase must run again before the next call; read
 * methods leave it open. Each write compiles one SQL statement, binds positional values from the
 * caller's array in column order, and runs it inside its own non-exclusive transaction. Read
 * methods turn cursor rows into strings, lists or model objects; they log any SQLException through
 * RecommendationText under "DB" and return their empty or default result instead of throwing. The
 * code links fleet and fleet_engine rows only by the aircraft tail number text, so a rename needs
 * a separate call for each table.
 */
package com.honeywell.aero.mysoap.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.honeywell.aero.mysoap.data.AppState;
import com.honeywell.aero.mysoap.logging.RecommendationText;
import com.honeywell.aero.mysoap.model.EngineType;
import com.honeywell.aero.mysoap.model.EngineTypeList;
import com.honeywell.aero.mysoap.model.FleetEngineInfo;
import com.honeywell.aero.mysoap.model.FleetInfo;
import com.honeywell.aero.mysoap.model.ModelNumber;
import com.honeywell.aero.mysoap.model.Profile;

import java.util.ArrayList;
import java.util.List;

public class MySoapDao {

    /**
     * Created in the constructor. openDatabase takes its writable database, and close() closes the
     * helper itself rather than db.
     */
    private DatabaseHelper dbHelper;

    /**
     * Null until openDatabase runs, and every method here dereferences it, so any call before
     * openDatabase throws NullPointerException. Writes close it after committing, so it must be
     * reopened before the next call.
     */
    private SQLiteDatabase db;

    /**
     * Column names as the profile table spells them, including addess1 and addess2, the same
     * spelling the profile SQL below uses.
     */
    private String[] profileColumns = {
            "_id",
            "company_name",
            "first_name",
            "middle_name",
            "last_name",
            "email_id",
            "addess1",
            "addess2",
            "city",
            "postal_code",
            "state",
            "country",
            "mobile_no",
            "fax_no",
            "is_current_profile"};

    private String[] engineColumns = {
            "_id",
            "engine_serial_no",
            "engine_type",
            "engine_model",
            "aircraft_serial_no",
            "aircraft_tail_no",
            "aircraft_model_no",
            "create_update_date"};

    private String[] fleetEngineColumns = {
            "fleet_aircraft_tail_no",
            "fleet_engine_serial_no",
            "fleet_engine_type",
            "fleet_engine_model_no",
            "is_apu",
            "create_update_date"};

    private String[] fleetColumns = {
            "fleet_aircraft_tail_no",
            "fleet_aircraft_serial_no",
            "fleet_aircraft_model_no",
            "create_update_date"};

    private String[] tokenColumns = {
            "token_info_key",
            "token_info_secret",
            "token_info_value"};

    private String[] onbehalfColumns = {
            "onbehalf_email_1",
            "onbehalf_email_2",
            "onbehalf_email_3",
            "onbehalf_email_4"};

    /**
     * Only builds the helper; no database is opened until openDatabase runs.
     */
    public MySoapDao(Context context) {
        this.dbHelper = new DatabaseHelper(context);
    }

    /**
     * Reads the cursor's current row, so the caller must already have moved onto it. Each setter
     * takes the text of one named column. is_current_profile and _id are not copied. The object
     * filled is the one Profile.Companion.getInstance returns, and the return value comes from a
     * second getInstance call.
     */
    private Profile cursorToProfile(Cursor cursor) {
        Profile profile = Profile.Companion.getInstance();

        profile.setCompanyName(
                cursor.getString(cursor.getColumnIndex("company_name"))
        );
        profile.setFirstName(
                cursor.getString(cursor.getColumnIndex("first_name"))
        );
        profile.setMiddleName(
                cursor.getString(cursor.getColumnIndex("middle_name"))
        );
        profile.setLastName(
                cursor.getString(cursor.getColumnIndex("last_name"))
        );
        profile.setEmailId(
                cursor.getString(cursor.getColumnIndex("email_id"))
        );
        profile.setAddress1(
                cursor.getString(cursor.getColumnIndex("addess1"))
        );
        profile.setAddress2(
                cursor.getString(cursor.getColumnIndex("addess2"))
        );
        profile.setCountry(
                cursor.getString(cursor.getColumnIndex("country"))
        );
        profile.setState(
                cursor.getString(cursor.getColumnIndex("state"))
        );
        profile.setCity(
                cursor.getString(cursor.getColumnIndex("city"))
        );
        profile.setPostalCode(
                cursor.getString(cursor.getColumnIndex("postal_code"))
        );
        profile.setMobileNo(
                cursor.getString(cursor.getColumnIndex("mobile_no"))
        );
        profile.setFaxNo(
                cursor.getString(cursor.getColumnIndex("fax_no"))
        );

        return Profile.Companion.getInstance();
    }

    /**
     * Changes the tail number only in fleet. The fleet_engine rows keep the old tail until
     * renameFleetEngineTail runs with the same pair, and because this method closes the database,
     * openDatabase is needed in between. Returns the number of fleet rows changed, so 0 when
     * oldTailNumber matches nothing.
     */
    public long renameFleetTail(String newTailNumber, String oldTailNumber) {
        db.beginTransactionNonExclusive();

        String sql = " UPDATE fleet SET fleet_aircraft_tail_no =?  WHERE fleet_aircraft_tail_no=?";

        SQLiteStatement stmt = null;
        stmt = db.compileStatement(sql);
        stmt.bindString(1, newTailNumber);
        stmt.bindString(2, oldTailNumber);

        long changedRows = stmt.executeUpdateDelete();
        if (stmt != null) {
            stmt.clearBindings();
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();

        return changedRows;
    }

    /**
     * Overwrites the four slots of the onbehalf_emails row whose _id is 1 rather than adding a
     * row; insertOnbehalfEmails adds rows. A null or empty list logs "No recipients" and returns
     * -1 without starting a transaction, so the database stays open.
     */
    public long updateOnbehalfEmails(ArrayList<String> recipients) {

        if (recipients != null && recipients.size() > 0) {
            db.beginTransactionNonExclusive();

            String sql = "UPDATE onbehalf_emails SET onbehalf_email_1=?, onbehalf_email_2=?, onbehalf_email_3=?, onbehalf_email_4=?  WHERE _id=?";
            int pos = 0;

            SQLiteStatement stmt = null;
            stmt = db.compileStatement(sql);
            // Recipient n goes to slot n, so the list can hold at most four useful entries. With
            // ["a","b"], pos ends at 2.
            for (String recipient : recipients) {
                stmt.bindString(++pos, recipient);
            }
            // Unused recipient slots are stored as "NA"
            if (pos < 4) {
                // Continuing that example, slots 3 and 4 get "NA" and pos ends at 4, which
                // loadOnbehalfEmails later skips.
                while (pos < 4) {
                    stmt.bindString(++pos, "NA");
                }
            }

            // Parameter 5 is the WHERE _id, fixed to the text "1". It is bound after the slots, so
            // it replaces anything the recipient loop bound at position 5.
            stmt.bindString(5, String.valueOf(1));
            // Returns 0 when no row with _id 1 exists yet.
            long changedRows = stmt.executeUpdateDelete();
            if (stmt != null) {
                stmt.clearBindings();
            }

            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();

            return changedRows;
        }
        RecommendationText.registerDescription("DB", "No recipients");

        return -1L;
    }

    /*-----------  PROFILE ----------*/

    public long updateProfile(String values[], Integer isCurrentProfile, Integer currentProfileId) {

        db.beginTransactionNonExclusive();

        // values needs at least 13 elements in the column order of the SET list. isCurrentProfile is
        // written to is_current_profile, and currentProfileId is bound as text for the _id match.
        // Returns the number of rows changed.
        String sql = "UPDATE profile SET company_name = ? , first_name= ? , middle_name= ? , last_name= ? , email_id= ? , addess1= ? , addess2= ? , city= ? , postal_code= ? , state= ? , country= ? , mobile_no= ? , fax_no= ? , is_current_profile = ?  WHERE _id=?";

        SQLiteStatement stmt = null;
        stmt = db.compileStatement(sql);
        // Every pass binds the same fifteen positions from the same fixed indexes, so the bound
        // values are those of a single pass. The statement runs once, after the loop.
        for (int index = 0; index <= values.length; index++) {
            stmt.bindString(1, values[0]);
            stmt.bindString(2, values[1]);
            stmt.bindString(3, values[2]);
            stmt.bindString(4, values[3]);
            stmt.bindString(5, values[4]);
            stmt.bindString(6, values[5]);
            stmt.bindString(7, values[6]);
            stmt.bindString(8, values[7]);
            stmt.bindString(9, values[8]);
            stmt.bindString(10, values[9]);
            stmt.bindString(11, values[10]);
            stmt.bindString(12, values[11]);
            stmt.bindString(13, values[12]);
            stmt.bindLong(14, isCurrentProfile);
            stmt.bindString(15, currentProfileId.toString());
        }

        long changedRows = stmt.executeUpdateDelete();
        if (stmt != null) {
            stmt.clearBindings();
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();

        return changedRows;
    }

    /*-----------  ENGINE DATA ----------*/

    public Long insertEngineData(String values[]) {
        // Inserts one enginedata row from values[0..6] in the order engine serial, type, model,
        // aircraft serial, tail, aircraft model and date. Returns the new row id from
        // executeInsert.
        db.beginTransactionNonExclusive();

        String sql = "INSERT INTO enginedata ( engine_serial_no, engine_type, engine_model, aircraft_serial_no, aircraft_tail_no, aircraft_model_no, create_update_date ) VALUES ( ?, ?, ? , ?, ? , ? , ? )";

        SQLiteStatement stmt = null;

        stmt = db.compileStatement(sql);
        // As in updateProfile, each pass rebinds positions 1 to 7 from values[0] to values[6].
        for (int index = 0; index <= values.length; index++) {
            stmt.bindString(1, values[0]);
            stmt.bindString(2, values[1]);
            stmt.bindString(3, values[2]);
            stmt.bindString(4, values[3]);
            stmt.bindString(5, values[4]);
            stmt.bindString(6, values[5]);
            stmt.bindString(7, values[6]);
        }
        Long insertId = stmt.executeInsert();
        if (stmt != null) {
            stmt.clearBindings();
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();

        return insertId;
    }

    /**
     * values[0] is both the serial number being set and the WHERE key, so the serial number itself
     * stays the same. values needs at least seven elements, in the column order of the SET list.
     * Returns the number of rows changed.
     */
    public long updateEngineData(String values[]) {
        db.beginTransactionNonExclusive();

        String sql = "UPDATE enginedata SET engine_serial_no=?, engine_type=?, engine_model=?, aircraft_serial_no=?, aircraft_tail_no=?, aircraft_model_no=?, create_update_date =?  WHERE engine_serial_no=?";

        SQLiteStatement stmt = null;
        stmt = db.compileStatement(sql);

        for (int index = 0; index <= values.length; index++) {
            stmt.bindString(1, values[0]);
            stmt.bindString(2, values[1]);
            stmt.bindString(3, values[2]);
            stmt.bindString(4, values[3]);
            stmt.bindString(5, values[4]);
            stmt.bindString(6, values[5]);
            stmt.bindString(7, values[6]);
            stmt.bindString(8, values[0]);
        }
        // Rows are matched by serial number, so 0 means no stored engine has the serial values[0].
        Long changedRows = (long) stmt.executeUpdateDelete();
        if (stmt != null) {
            stmt.clearBindings();
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();

        return changedRows;
    }

    /**
     * Returns an engine's row as seven strings in the order insertEngineData takes, so it can be
     * edited and passed to updateEngineData. The result is null when no row matches or when a
     * SQLException is logged.
     */
    public String[] getEngineRecord(String serialNumber) {

        String[] engineRecord = null;
        String[] params = {serialNumber};

        Cursor cursor = null;

        String query = "SELECT * FROM enginedata WHERE engine_serial_no = ?";
        try {
            cursor = db.rawQuery(query, params);
            if (cursor == null) {
                return engineRecord;
            }

            // If several rows share the serial, each pass builds a new array, so the last row read
            // is the one returned.
            while (cursor.moveToNext()) {
                engineRecord = new String[7];

                // Slot 0 is the argument, not the stored column.
                engineRecord[0] = serialNumber;
                engineRecord[1] = cursor.getString(cursor.getColumnIndex("engine_type"));
                engineRecord[2] = cursor.getString(cursor.getColumnIndex("engine_model"));
                engineRecord[3] = cursor.getString(cursor.getColumnIndex("aircraft_serial_no"));
                engineRecord[4] = cursor.getString(cursor.getColumnIndex("aircraft_tail_no"));
                engineRecord[5] = cursor.getString(cursor.getColumnIndex("aircraft_model_no"));
                engineRecord[6] = cursor.getString(cursor.getColumnIndex("create_update_date"));

            }
        } catch (SQLException e) {
            RecommendationText.registerDescription("DB", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return engineRecord;
    }

    /**
     * Opens, loads the current profile, then closes through the helper. The returned Profile is
     * discarded, so the only effect left is what cursorToProfile's setters did to the instance
     * from Profile.Companion.getInstance.
     */
    public void reload() {
        openDatabase();
        getCurrentProfile();
        close();
    }

    public void openDatabase() {
        // Must run before each read or write, and again after any write, because writes close db.
        this.db = dbHelper.getWritableDatabase();
    }

    /**
     * Closes through the helper, not db. Reads do not close anything themselves, so this is how a
     * read session ends.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * values[0..3] are the tail number, aircraft serial, aircraft model and date; returns the new
     * row id.
     */
    public Long insertFleet(String values[]) {
        db.beginTransactionNonExclusive();

        String sql = "INSERT INTO fleet ( fleet_aircraft_tail_no, fleet_aircraft_serial_no, fleet_aircraft_model_no, create_update_date ) VALUES ( ?, ?, ? , ? )";

        SQLiteStatement stmt = null;

        stmt = db.compileStatement(sql);
        for (int index = 0; index <= values.length; index++) {
            stmt.bindString(1, values[0]);
            stmt.bindString(2, values[1]);
            stmt.bindString(3, values[2]);
            stmt.bindString(4, values[3]);
        }

        Long insertId = stmt.executeInsert();
        if (stmt != null) {
            stmt.clearBindings();
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();

        return insertId;
    }

    /**
     * values[0] is both the new tail and the WHERE key, so the tail itself never changes here;
     * renameFleetTail does that. Returns the number of rows changed.
     */
    public long updateFleet(String values[]) {

        db.beginTransactionNonExclusive();

        String sql = " UPDATE fleet SET fleet_aircraft_tail_no =?, fleet_aircraft_serial_no=?, fleet_aircraft_model_no=?, create_update_date =?  WHERE fleet_aircraft_tail_no=?";

        SQLiteStatement stmt = null;
        stmt = db.compileStatement(sql);
        for (int index = 0; index <= values.length; index++) {
            stmt.bindString(1, values[0]);
            stmt.bindString(2, values[1]);
            stmt.bindString(3, values[2]);
            stmt.bindString(4, values[3]);
            stmt.bindString(5, values[0]);
        }
        long changedRows = stmt.executeUpdateDelete();
        if (stmt != null) {
            stmt.clearBindings();
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();

        return changedRows;
    }

    /**
     * COLLATE NOCASE makes the check case-insensitive, so "n123ab" finds "N123AB", and any
     * matching row counts. A SQLException is logged and reported as false.
     */
    public boolean fleetTailExists(String tailNumber) {
        boolean exists = false;

        String query = "SELECT * FROM fleet WHERE fleet_aircraft_tail_no = ? COLLATE NOCASE";
        String[] params = new String[]{tailNumber};

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query, params);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    exists = true;
                }
            }
        } catch (SQLException e) {
            RecommendationText.registerDescription("DB", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return exists;
    }

    // Deletes the tail number's fleet record and its fleet engine records, if any
    public boolean deleteFleet(String tailNumber) {

        // The fleet row is deleted whether or not engine rows remain.
        boolean deleteStatus = false;

        if (!deleteStatus) {

            db.beginTransactionNonExclusive();

            String sql = "DELETE  FROM fleet WHERE fleet_aircraft_tail_no = ? ";

            SQLiteStatement stmt = null;
            stmt = db.compileStatement(sql);
            stmt.bindString(1, tailNumber);

            // Only this count decides the result; the engine delete's count is not used.
            long deletedRows = stmt.executeUpdateDelete();
            if (stmt != null) {
                stmt.clearBindings();
            }

            // The aircraft's engine rows go with it, so a tail added again later starts without them.
            stmt = db.compileStatement("DELETE  FROM fleet_engine WHERE fleet_aircraft_tail_no = ? ");
            stmt.bindString(1, tailNumber);
            stmt.executeUpdateDelete();

            // Both deletes share this transaction, so they commit together.
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();

            // Success means at least one fleet row was removed.
            deleteStatus = (deletedRows > 0);
        }

        return deleteStatus;
    }

    /**
     * Builds the fleet in two passes. First, each fleet row becomes a FleetInfo with null engines,
     * and that cursor is closed. Then one fleet_engine query per tail fills that aircraft's engine
     * list. context is only passed on to the EngineTypeList lookups.
     */
    public List<FleetInfo> getFleetWithEngines(Context context) {
        List<FleetInfo> fleetFullList = new ArrayList<>();
        List<FleetEngineInfo> engineList = null;

        Cursor cursor = null;

        String query = "SELECT *  FROM fleet";

        try {
            cursor = db.rawQuery(query, null);
            while (cursor.moveToNext()) {
                FleetInfo fleetInfo =
                        new FleetInfo(cursor.getString(cursor.getColumnIndex("fleet_aircraft_tail_no")),
                                cursor.getString(cursor.getColumnIndex("fleet_aircraft_serial_no")),
                                cursor.getString(cursor.getColumnIndex("fleet_aircraft_model_no")),
                                null
                        );
                fleetFullList.add(fleetInfo);
            }
        } catch (SQLException e) {
            RecommendationText.registerDescription("DB", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        for (FleetInfo fleetInfo : fleetFullList) {

            // A fresh list per aircraft, so two fleets with 2 and 0 engine rows get lists of size
            // 2 and 0.
            engineList = new ArrayList<>();
            query = "SELECT *  FROM fleet_engine WHERE fleet_aircraft_tail_no = ? ";

            String[] params = {fleetInfo.getTailNumber()};

            try {
                cursor = db.rawQuery(query, params);
                while (cursor.moveToNext()) {
                    String serialNumber = cursor.getString(cursor.getColumnIndex("fleet_engine_serial_no"));
                    // fleet_engine_type and fleet_engine_model_no are read as text and parsed, so
                    // insertFleetEngine must store numeric text in values[2] and values[3].
                    // Non-numeric text throws NumberFormatException, which the SQLException catch
                    // does not handle.
                    int engineTypeId = Integer.parseInt(cursor.getString(cursor.getColumnIndex("fleet_engine_type")));
                    EngineType engineType = EngineTypeList.Companion.findEngineType(context, engineTypeId);
                    int modelId = Integer.parseInt(cursor.getString(cursor.getColumnIndex("fleet_engine_model_no")));
                    // The model lookup takes the engine type found just before.
                    ModelNumber modelNumber = EngineTypeList.Companion.findModelNumber(context, engineType, modelId);
                    String apu = cursor.getString(cursor.getColumnIndex("is_apu"));

                    engineList.add(
                            new FleetEngineInfo(serialNumber, engineType, modelNumber, apu));
                }
                // Set only after all rows are read. A SQLException skips it and leaves that
                // aircraft's engines null.
                fleetInfo.setEngines(engineList);
            } catch (SQLException e) {
                RecommendationText.registerDescription("DB", e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }

        return fleetFullList;
    }

    /**
     * Every engine serial stored in enginedata, in the order SQLite returns them. The list is
     * empty when there are none or when a SQLException is logged.
     */
    public ArrayList<String> getEngineSerialNumbers() {
        ArrayList<String> engineSerialNumbersList = new ArrayList<>();
        Cursor cursor = null;
        String engineSerialNumber;

        String query = "SELECT engine_serial_no FROM enginedata";
        try {
            cursor = db.rawQuery(query, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    engineSerialNumber = cursor.getString(cursor.getColumnIndex("engine_serial_no"));
                    engineSerialNumbersList.add(engineSerialNumber);
                }
            }
        } catch (SQLException e) {
            RecommendationText.registerDescription("DB", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return engineSerialNumbersList;
    }

    /**
     * Counts matching rows by stepping through the cursor; returns 0 when a SQLException is
     * logged.
     */
    public Integer countFleetEngines(String aircraftTailNumber) {
        int recordsCount = 0;

        String[] params = {aircraftTailNumber};
        Cursor cursor = null;

        String query = "SELECT * FROM fleet_engine WHERE fleet_aircraft_tail_no = ? ";
        try {
            cursor = db.rawQuery(query, params);
            while (cursor.moveToNext()) {
                recordsCount++;
            }
        } catch (SQLException e) {
            RecommendationText.registerDescription("DB", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return recordsCount;
    }

    /**
     * Companion to renameFleetTail for the same aircraft's engine rows. It closes the database, so
     * reopen it before the other rename.
     */
    public long renameFleetEngineTail(String newTailNumber, String oldTailNumber) {
        db.beginTransactionNonExclusive();

        String sql = " UPDATE fleet_engine SET fleet_aircraft_tail_no =?  WHERE fleet_aircraft_tail_no=?";

        SQLiteStatement stmt = null;
        stmt = db.compileStatement(sql);
        stmt.bindString(1, newTailNumber);
        stmt.bindString(2, oldTailNumber);

        long changedRows = stmt.executeUpdateDelete();
        if (stmt != null) {
            stmt.clearBindings();
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();

        return changedRows;
    }

    /**
     * values[0..5] are the tail, engine serial, engine type id, model id, is_apu and date. The two
     * ids must be numeric text for getFleetWithEngines to read them back.
     */
    public Long insertFleetEngine(String values[]) {
        db.beginTransactionNonExclusive();

        String sql = "INSERT INTO fleet_engine ( fleet_aircraft_tail_no, fleet_engine_serial_no, fleet_engine_type, fleet_engine_model_no, is_apu, create_update_date ) VALUES ( ?, ?, ? , ? , ? , ? )";

        SQLiteStatement stmt = null;

        stmt = db.compileStatement(sql);
        for (int index = 0; index <= values.length; index++) {
            stmt.bindString(1, values[0]);
            stmt.bindString(2, values[1]);
            stmt.bindString(3, values[2]);
            stmt.bindString(4, values[3]);
            stmt.bindString(5, values[4]);
            stmt.bindString(6, values[5]);
        }

        Long insertId = stmt.executeInsert();
        if (stmt != null) {
            stmt.clearBindings();
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();

        return insertId;
    }

    public boolean deleteFleetEngines(String aircraftTailNumber) {

        // True before any delete when the tail has no engine rows; then nothing runs and the
        // database is left open. For example, a count of 0 returns true at once, and a count of 3
        // deletes and returns true if any rows went.
        boolean deleteStatus = (countFleetEngines(aircraftTailNumber) == 0);

        if (!deleteStatus) {

            db.beginTransactionNonExclusive();

            String sql = "DELETE  FROM fleet_engine WHERE fleet_aircraft_tail_no = ? ";

            SQLiteStatement stmt = null;
            stmt = db.compileStatement(sql);
            stmt.bindString(1, aircraftTailNumber);

            long deletedRows = stmt.executeUpdateDelete();
            if (stmt != null) {
                stmt.clearBindings();
            }

            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();

            deleteStatus = (deletedRows > 0);
        }

        return deleteStatus;
    }

    /**
     * Scans every profile row and maps the first one with is_current_profile equal to 1. Returns
     * null when no row is marked or when a SQLException is logged.
     */
    public Profile getCurrentProfile() {
        Profile profile = null;
        int isCurrentProfile = 0;
        Cursor cursor = null;
        String query = "SELECT * FROM profile";

        try {
            cursor = db.rawQuery(query, null);
            while (cursor.moveToNext()) {
                isCurrentProfile = cursor.getInt(cursor.getColumnIndex("is_current_profile"));
                if (isCurrentProfile == 1) {
                    profile = cursorToProfile(cursor);
                    break;
                }
            }
        } catch (SQLException e) {
            RecommendationText.registerDescription("DB", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return profile;
    }

    /**
     * values[0..12] fill the thirteen text columns in the same order as updateProfile.
     * isCurrentProfile is bound as an integer, and getCurrentProfile only picks rows where it is
     * 1.
     */
    public Long insertProfile(String values[], Integer isCurrentProfile) {
        db.beginTransactionNonExclusive();

        String sql = "INSERT INTO profile ( company_name, first_name, middle_name, last_name, email_id, addess1, addess2, city, postal_code, state, country, mobile_no, fax_no, is_current_profile ) VALUES ( ?, ?, ? , ?, ? , ?, ?, ? , ?, ?,  ?, ?, ? , ? )";

        SQLiteStatement stmt = null;

        stmt = db.compileStatement(sql);
        for (int index = 0; index <= values.length; index++) {
            stmt.bindString(1, values[0]);
            stmt.bindString(2, values[1]);
            stmt.bindString(3, values[2]);
            stmt.bindString(4, values[3]);
            stmt.bindString(5, values[4]);
            stmt.bindString(6, values[5]);
            stmt.bindString(7, values[6]);
            stmt.bindString(8, values[7]);
            stmt.bindString(9, values[8]);
            stmt.bindString(10, values[9]);
            stmt.bindString(11, values[10]);
            stmt.bindString(12, values[11]);
            stmt.bindString(13, values[12]);
            stmt.bindLong(14, isCurrentProfile);
        }

        Long insertId = stmt.executeInsert();
        if (stmt != null) {
            stmt.clearBindings();
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();

        return insertId;
    }

    /**
     * Reads token_info_value from the first row only. Returns the empty string when the table has
     * no rows or when a SQLException is logged.
     */
    public String getTokenValue() {
        String tokenValue = "";
        Cursor cursor = null;

        String query = "SELECT *  FROM token_info";

        try {
            cursor = db.rawQuery(query, null);
            if (cursor.moveToNext()) {
                tokenValue = cursor.getString(cursor.getColumnIndex("token_info_value"));
            }
        } catch (SQLException e) {
            RecommendationText.registerDescription("DB", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return tokenValue;
    }

    /**
     * Replaces the contents of AppState.onBehalfEmails with every email slot of every row. Null,
     * empty and "NA" values (in any case) are skipped, so the padding written by the insert and
     * update methods is never listed.
     */
    public void loadOnbehalfEmails() {
        // Cleared first, so the list reflects only this read, and it stays empty if a SQLException
        // comes before any row.
        AppState.onBehalfEmails.clear();
        Cursor cursor = null;
        String query = "SELECT *  FROM onbehalf_emails";

        try {
            cursor = db.rawQuery(query, null);
            while (cursor.moveToNext()) {

                // Slots are added in order 1 to 4, row by row, so the list keeps the stored slot
                // order.
                String email = cursor.getString(cursor.getColumnIndex("onbehalf_email_1"));

                if (email != null && !TextUtils.isEmpty(email)
                        && !(email.equalsIgnoreCase("NA"))) {
                    AppState.onBehalfEmails.add(email);
                }

                email = cursor.getString(cursor.getColumnIndex("onbehalf_email_2"));
                if (email != null && !TextUtils.isEmpty(email)
                        && !(email.equalsIgnoreCase("NA"))) {
                    AppState.onBehalfEmails.add(email);
                }

                email = cursor.getString(cursor.getColumnIndex("onbehalf_email_3"));
                if (email != null && !TextUtils.isEmpty(email)
                        && !(email.equalsIgnoreCase("NA"))) {
                    AppState.onBehalfEmails.add(email);
                }
                email = cursor.getString(cursor.getColumnIndex("onbehalf_email_4"));
                if (email != null && !TextUtils.isEmpty(email)
                        && !(email.equalsIgnoreCase("NA"))) {
                    AppState.onBehalfEmails.add(email);
                }
            }
        } catch (SQLException e) {
            RecommendationText.registerDescription("DB", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Counts rows, not addresses: a row with one address and three "NA" slots still counts as 1.
     */
    public Integer countOnbehalfEmails() {
        int recordsCount = 0;

        Cursor cursor = null;

        String query = "SELECT *  FROM onbehalf_emails";
        try {
            cursor = db.rawQuery(query, null);
            while (cursor.moveToNext()) {
                recordsCount++;
            }
        } catch (SQLException e) {
            RecommendationText.registerDescription("DB", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return recordsCount;
    }

    /**
     * Adds a new row with four slots, one recipient per parameter, so at most four fit. A null or
     * empty list logs "No recipients" and returns -1 with no transaction and no close.
     */
    public Long insertOnbehalfEmails(ArrayList<String> recipients) {

        if (recipients != null && recipients.size() > 0) {

            db.beginTransactionNonExclusive();
            int pos = 0;

            String sql = " INSERT INTO onbehalf_emails ( onbehalf_email_1 , onbehalf_email_2 , onbehalf_email_3 , onbehalf_email_4 ) VALUES ( ?, ?, ? , ? )";

            SQLiteStatement stmt = null;

            stmt = db.compileStatement(sql);

            // With ["a"], pos ends at 1, and the loop below fills slots 2 to 4 with "NA".
            for (String recipient : recipients) {
                stmt.bindString(++pos, recipient);
            }

            // Unused recipient slots are stored as "NA"
            if (pos < 4) {
                while (pos < 4) {
                    stmt.bindString(++pos, "NA");
                }
            }

            Long insertId = stmt.executeInsert();
            if (stmt != null) {
                stmt.clearBindings();
            }

            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();

            return insertId;
        }
        RecommendationText.registerDescription("DB", "No recipients");

        return -1L;
    }

    /**
     * Inserts one name and returns its row id, then closes the database.
     */
    public Long insertCourierService(String courierServiceName) {
        db.beginTransactionNonExclusive();

        String sql = "INSERT INTO courierservices_info ( courier_service_name ) VALUES ( ? )";

        SQLiteStatement stmt = null;

        stmt = db.compileStatement(sql);
        stmt.bindString(1, courierServiceName);

        Long insertId = stmt.executeInsert();
        if (stmt != null) {
            stmt.clearBindings();
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();

        return insertId;
    }

    /**
     * All stored courier names, in the order SQLite returns them. The list is empty when there are
     * none or when a SQLException is logged.
     */
    public ArrayList<String> getCourierServiceNames() {
        ArrayList<String> courierServiceNames = new ArrayList<String>();
        Cursor cursor = null;
        String courierServiceName;

        String query = "SELECT courier_service_name FROM courierservices_info";
        try {
            cursor = db.rawQuery(query, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    courierServiceName = cursor.getString(cursor.getColumnIndex("courier_service_name"));
                    courierServiceNames.add(courierServiceName);
                }
            }
        } catch (SQLException e) {
            RecommendationText.registerDescription("DB", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return courierServiceNames;
    }
}
