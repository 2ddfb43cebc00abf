/*
 * Stand-in for the phone's contacts store (content provider of authority "com.android.contacts"), which
 * Robolectric does not have. It keeps the store's data view (ContactsContract.Data) as one SQLite table,
 * filled from the class path file /contacts.csv that stands for the phone's address book, and answers
 * what the app asks of the store: queries of ContactsContract.Data.CONTENT_URI (projection, selection,
 * arguments and sort order run as SQL), inserts of a data row for an existing raw contact, and the MIME
 * type of the data URI and of the contact lookup URIs the app opens.
 * Registered with Robolectric.setupContentProvider(ContactsProviderStandIn.class, "com.android.contacts").
 */
package stubs.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public class ContactsProviderStandIn extends ContentProvider {

    private static final String TABLE = "data";
    private static final int DATA = 1;
    private static final int CONTACT_LOOKUP = 2;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/lookup/*", CONTACT_LOOKUP);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/lookup/*/#", CONTACT_LOOKUP);
    }

    // Columns a new data row takes over from the raw contact it is added to.
    private static final String[] CONTACT_COLUMNS = {
            "display_name", "account_type_and_data_set", "lookup", "photo_uri"};

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // No file name: the store lives in memory for as long as the provider does.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL, data1 TEXT, data2 TEXT,"
                        + " display_name TEXT, account_type_and_data_set TEXT, lookup TEXT, photo_uri TEXT)");
                load(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    // Reads the address book file: '#' lines are comments, the first other line names the columns,
    // each further line is one data row; fields are split on commas and an empty field is NULL.
    private static void load(SQLiteDatabase db) {
        InputStream in = ContactsProviderStandIn.class.getResourceAsStream("/contacts.csv");
        if (in == null) {
            throw new IllegalStateException("/contacts.csv is not on the class path");
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String[] columns = null;
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] fields = line.split(",", -1);
                if (columns == null) {
                    columns = fields;
                    continue;
                }
                if (fields.length != columns.length) {
                    throw new IllegalStateException("contacts.csv: " + columns.length + " fields expected: " + line);
                }
                ContentValues row = new ContentValues();
                for (int i = 0; i < columns.length; i++) {
                    row.put(columns[i].trim(), fields[i].isEmpty() ? null : fields[i]);
                }
                db.insertOrThrow(TABLE, null, row);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (MATCHER.match(uri) != DATA) {
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        Cursor cursor = helper.getReadableDatabase()
                .query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    // A data row belongs to an existing raw contact and shows that contact's name, account and lookup key.
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != DATA) {
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        String rawContactId = values.getAsString("raw_contact_id");
        ContentValues row = new ContentValues(values);
        try (Cursor contact = db.query(TABLE, CONTACT_COLUMNS, "raw_contact_id = ?",
                new String[]{rawContactId}, null, null, "_id", "1")) {
            if (!contact.moveToFirst()) {
                throw new IllegalArgumentException("No raw contact " + rawContactId);
            }
            for (int i = 0; i < CONTACT_COLUMNS.length; i++) {
                row.put(CONTACT_COLUMNS[i], contact.getString(i));
            }
        }
        long id = db.insertOrThrow(TABLE, null, row);
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, Long.toString(id));
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case DATA:
                return ContactsContract.Data.CONTENT_TYPE;
            case CONTACT_LOOKUP:
                return ContactsContract.Contacts.CONTENT_ITEM_TYPE;
            default:
                return null;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app deletes nothing from the contacts store");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app updates nothing in the contacts store");
    }
}
