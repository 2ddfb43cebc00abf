/*
 * Inserts one new row into the cards table off the main thread and then reports back. The task
 * opens a writable database from the shared helper, inserts, closes, and then calls the callback
 * on the main thread if one was given.
 */
package hidd.lab.franky;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

class AddCardModel {

    private static HelperDB mDbHelper;

    AddCardModel(final HelperDB helperDB) {
        mDbHelper = helperDB;
    }

    void addNewCard(final ContentValues values, final AddedCallback callback) {
        new AddUserTask(callback).execute(values);
    }

    interface AddedCallback {
        void onAdded();
    }

    static class AddUserTask extends AsyncTask<ContentValues, Void, Void> {

        private AddedCallback callback;

        AddUserTask(final AddedCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(final ContentValues... contentValues) {
            final SQLiteDatabase myDatabase = mDbHelper.getWritableDatabase();
            // Only the first ContentValues is inserted. The insert result is ignored, so the
            // callback runs even if no row was added.
            myDatabase.insert("cards", null, contentValues[0]);
            myDatabase.close();
            return null;
        }

        @Override
        protected void onPostExecute(final Void aVoid) {
            super.onPostExecute(aVoid);
            if (callback != null) {
                callback.onAdded();
            }
        }
    }
}
