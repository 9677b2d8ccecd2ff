/*
 * Stores saved events and one current-user record in a local SQLite database through
 * SQLiteOpenHelper. onCreate builds both tables. The read methods take values by column position,
 * so they depend on the column order defined there. Most methods open their own database handle
 * and close it before returning, and insertSavedEvent reads all saved events before it opens its
 * own writable handle. Latitude and longitude are kept in TEXT columns and parsed back to doubles
 * when read.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import models.CurrentUserModel;
import models.SavedEventModel;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static String DATABASE_NAME = "PM_database";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on existing installs, which empties
     * the saved events table.
     */
    private static int DATABASE_VERSION = 1 ;

    private final static String mCurrentUserTable = "current_user_table";
    private final static String mSavedEventsTable = "saved_events_table";

    /**
     * Order matters: these indexes feed the CREATE statement, and the reads below use the same
     * positions in cursor.getString(n), so reordering would misread existing rows.
     */
    private final String[] mSavedEventsColumns = {
            "id",
            "check_in_password",
            "time_saved",
            "latitude",
            "longitude"
    };

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    /*
    * We are creating two tables:
    * 1. saved events
    * 2. current user
    * */

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is a TEXT primary key, so two rows cannot share an id; every other field, coordinates
        // included, is stored as TEXT.
        String create_saved_events_table = "CREATE TABLE IF NOT EXISTS " + mSavedEventsTable + " (" +
                mSavedEventsColumns[0] + " TEXT PRIMARY KEY, " +
                mSavedEventsColumns[1] + " TEXT, " +
                mSavedEventsColumns[2] + " TEXT, " +
                mSavedEventsColumns[3] + " TEXT, " +
                mSavedEventsColumns[4] + " TEXT)";

        // getCurrentUser depends on this column order: it reads username, password and remember
        // from indexes 1 to 3.
        String create_current_user_table = "CREATE TABLE IF NOT EXISTS " + mCurrentUserTable + " (" +
                "id" + " INT PRIMARY KEY, " +
                "username" + " TEXT, " +
                "password" + " TEXT, " +
                "remember" + " INT)";

        db.execSQL(create_saved_events_table);
        db.execSQL(create_current_user_table);
    }

    /**
     * Only the saved events table is dropped. onCreate then recreates it, while current_user_table
     * keeps its rows because its CREATE uses IF NOT EXISTS.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older saved events table if existed
        db.execSQL("DROP TABLE IF EXISTS " + mSavedEventsTable);

        // Create tables again
        onCreate(db);
    }

    /**
     * Returns without writing when an event with the same id is already saved. The check loads
     * every saved event, and that read closes its own handle before the writable one here is
     * opened.
     */
    public void insertSavedEvent(SavedEventModel model) {

        // 1. Check whether this event exist in database, if yes this function will return.
        for (SavedEventModel savedEventModel : getAllSavedEvents()) {

            if (model.getmId().equals(savedEventModel.getmId())) {

                return;

            }

        }

        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(mSavedEventsColumns[0], model.getmId());
        values.put(mSavedEventsColumns[1], model.getmCheckInPassword());
        values.put(mSavedEventsColumns[2], model.getmTimeSaved());
        values.put(mSavedEventsColumns[3], model.getmLatitude());
        values.put(mSavedEventsColumns[4], model.getmLongitude());

        // Coordinates go into TEXT columns, so they are stored and later read back as text.
        db.insert(mSavedEventsTable, null, values);
        db.close();
    }

    /**
     * Returns null when no row matches. The model gets the requested id rather than the stored
     * column, plus the check-in password from index 1 and the time saved from index 2.
     */
    public SavedEventModel getSavedEvent(String id) {
        SQLiteDatabase db = getReadableDatabase();

        SavedEventModel model = null;

        Cursor cursor = db.query(mSavedEventsTable, mSavedEventsColumns, " id = ? ", new String[]{id},
                null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {

                model = new SavedEventModel(id, cursor.getString(1), cursor.getString(2));
                // Coordinates come back as strings, for example "43.65", and are parsed to double
                // here.
                model.setmLatitude(Double.parseDouble(cursor.getString(3)));
                model.setmLongitude(Double.parseDouble(cursor.getString(4)));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Closing in finally releases the cursor and the database even if parsing a coordinate
            // throws.
            db.close();
        }
        return model;
    }

    /**
     * Reads every row with SELECT * and maps columns by position in onCreate order. An empty table
     * gives an empty list, never null.
     */
    public ArrayList<SavedEventModel> getAllSavedEvents() {
        ArrayList<SavedEventModel> savedEventsList = new ArrayList<>();

        String query = "SELECT * FROM " + mSavedEventsTable;

        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery(query, null);

        SavedEventModel model = null;

        if (cursor.moveToFirst()) {
            do {
                model = new SavedEventModel(cursor.getString(0), cursor.getString(1), cursor.getString(2));
                model.setmLatitude(Double.parseDouble(cursor.getString(3)));
                model.setmLongitude(Double.parseDouble(cursor.getString(4)));

                savedEventsList.add(model);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return savedEventsList;
    }

    /**
     * Deletes by id. An id that is not stored removes nothing and raises no error.
     */
    public void deleteSavedEvent(String id){
        SQLiteDatabase db = getWritableDatabase();

        db.delete(mSavedEventsTable, " id = ? ", new String[]{id});

        db.close();
    }

    /**
     * Reads only the first row and returns null when the table is empty.
     */
    public CurrentUserModel getCurrentUser() {

        CurrentUserModel currentUser = null;

        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM " + mCurrentUserTable, null);

        if (cursor.moveToFirst()) {
            currentUser  = new CurrentUserModel();
            currentUser.setmUserName(cursor.getString(1));
            currentUser.setmPassword(cursor.getString(2));
            currentUser.setmRemember(cursor.getInt(3));
        }

        cursor.close();
        db.close();

        return currentUser;
    }

    /**
     * The table is kept to one row. Update has no where clause, so it rewrites every row, and
     * insert runs only when the table is empty. The id and password columns are never set.
     */
    public void updateCurrentUser(CurrentUserModel model) {

        // Loaded only to choose between update and insert. getCurrentUser closes its own handle
        // before the writable one below is opened.
        CurrentUserModel currentUser = getCurrentUser();

        ContentValues values = new ContentValues();
        SQLiteDatabase db = getWritableDatabase();

        values.put("username", model.getmUserName());
        values.put("remember", model.getmRemember());

        if (currentUser != null) {
            db.update(DatabaseHelper.mCurrentUserTable, values, null, null);
        } else {
            db.insert(DatabaseHelper.mCurrentUserTable, null, values);
        }

        db.close();
    }

    /**
     * Returns true when sqlite_master has at least one row whose tbl_name equals the name. When
     * openDb is true and the handle is not read-only, the handle is closed and replaced by a new
     * getReadableDatabase result.
     */
    public boolean isTableExists(String tableName, boolean openDb) {
        SQLiteDatabase database = getReadableDatabase();
        if(openDb) {
            if(database == null || !database.isOpen()) {
                database = getReadableDatabase();
            }

            if(!database.isReadOnly()) {
                database.close();
                database = getReadableDatabase();
            }
        }

        // DISTINCT folds the extra rows that a table's indexes and triggers add under the same
        // tbl_name into one.
        Cursor cursor = database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?",
                new String[]{String.valueOf(tableName)});
        if(cursor!=null) {
            if(cursor.getCount()>0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }
}
