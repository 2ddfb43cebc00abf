/*
 * Opens, and on first use creates, the SQLite database brdbcontacts, whose single table stores a
 * gift list text and a sex integer per integer id; the column names are package-private so other
 * classes in this package can build queries with them.
 */
package hidd.lab.franky;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HelperDBContacts extends SQLiteOpenHelper {

    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "brdbcontacts";

    public static final String TABLE_CONTACT_GIFTS_NAME = "contact_gifts";

    static final String CG_COLUMN_ID = "cg_id";
    static final String CG_COLUMN_GIFT_LIST = "cg_gift_list";
    static final String CG_COLUMN_SEX = "cg_sex";

    public HelperDBContacts(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id column is an integer primary key, so an insert with an id already present fails
        // instead of adding a second row.
        db.execSQL("create table " + TABLE_CONTACT_GIFTS_NAME + " ("
                + CG_COLUMN_ID + " integer primary key,"
                + CG_COLUMN_SEX + " integer,"
                + CG_COLUMN_GIFT_LIST + " text"
                + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
