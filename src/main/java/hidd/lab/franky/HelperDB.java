/*
 * Owns the SQLite database of birthday cards, one table with a row per card, and creates or
 * upgrades its schema when SQLiteOpenHelper opens it. Other classes open their own instance and
 * refer to the table and columns through these constants.
 */
package hidd.lab.franky;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HelperDB extends SQLiteOpenHelper {
    private static final String DB_NAME = "brdb";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, and onUpgrade only
     * handles the step from 1 to 2.
     */
    private static final int DB_VERSION = 2;
    public static final String TABLE_NAME = "cards";
    public static final String COLUMN_PATH_TO_IMAGE = "path_to_image";

    static final String COLUMN_ID = "id";
    static final String COLUMN_NAME = "name";
    static final String COLUMN_BIRTH_DATE = "birth_date";
    static final String COLUMN_RMD_TIME_HOUR = "rmd_hour";
    static final String COLUMN_RMD_TIME_MIN = "rmd_min";
    static final String COLUMN_RMD_TIME = "rmd_time";
    static final String COLUMN_GIFT_LIST = "gift_list";
    static final String COLUMN_RMD_UI_ENABLED = "rmd_ui_enabled";
    static final String COLUMN_SEX = "sex";

    public HelperDB(Context context) { super(context, DB_NAME, null, DB_VERSION); }

    @Override
    public void onCreate( SQLiteDatabase db ) {
        // The autoincrement id is also used elsewhere as the card's notification id.
        db.execSQL("create table " + TABLE_NAME + " (" + COLUMN_ID
                + " integer primary key autoincrement," + COLUMN_NAME + " text,"
                + COLUMN_BIRTH_DATE + " date," + COLUMN_PATH_TO_IMAGE + " text,"
                + COLUMN_RMD_TIME_HOUR + " integer," + COLUMN_RMD_TIME_MIN + " integer,"
                + COLUMN_RMD_TIME + " integer," + COLUMN_GIFT_LIST + " text,"
                + COLUMN_RMD_UI_ENABLED + " integer," + COLUMN_SEX + " integer);");
    }

    @Override
    public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ) {
        // in case of further updates :)
        if (oldVersion == 1 && newVersion == 2) {
            // Adds the sex column and sets every existing card to male in one transaction; any
            // other version pair leaves the schema unchanged.
            db.beginTransaction();
            db.execSQL( "alter table cards add column sex integer;" );

            ContentValues cv = new ContentValues();
            cv.put(HelperDB.COLUMN_SEX , Constants.SEX_MALE );
            db.update(HelperDB.TABLE_NAME , cv , null , null );
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }
}
