/*
 * Opens, and on first use creates, the SQLite database brdbcontactsmapping, holding one table
 * contact_mapping whose only column is an integer primary key, so each row just records that an id
 * is present.
 */
package hidd.lab.franky;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HelperDBContactsMapping extends SQLiteOpenHelper {

    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "brdbcontactsmapping";

    public static final String TABLE_CONTACT_MAPPING_NAME = "contact_mapping";

    static final String CM_COLUMN_ID = "cm_id";

    public HelperDBContactsMapping(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table " + TABLE_CONTACT_MAPPING_NAME + " ("
                + CM_COLUMN_ID + " integer primary key"
                + ");");
    }

    /**
     * No upgrade steps exist; the framework calls this only when the stored version is lower than
     * DB_VERSION.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
