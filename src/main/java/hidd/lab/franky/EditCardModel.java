/*
 * Writes card edits to the cards table off the main thread and reports completion through
 * UpdatedCallback. updateCard starts an UpdateCardTask, which updates the row with the matching id
 * and then calls the callback on the main thread.
 */
package hidd.lab.franky;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

class EditCardModel {

    /**
     * Static, so constructing another EditCardModel replaces the helper used by every pending and
     * later task.
     */
    private static HelperDB helperDB;


    //Enters database instance
    EditCardModel(HelperDB helperDB) {
        EditCardModel.helperDB = helperDB;
    }

    //Updates a card in the background, then notifies the callback
    void updateCard(ContentValues values, int id, final UpdatedCallback updateCardCallback) {
        new EditCardModel.UpdateCardTask(updateCardCallback, id).execute(values);
    }


    static class UpdateCardTask extends AsyncTask<ContentValues, Void, Void> {

        private int id;
        private UpdatedCallback callback;


        UpdateCardTask(UpdatedCallback cb, int id) {
            callback = cb;
            this.id = id;
        }

        //Updates the card row with the given values
        @Override
        protected Void doInBackground(ContentValues... params) {
            SQLiteDatabase db = helperDB.getWritableDatabase();

            db.update("cards", params[0], "id = ?", new String[]{id + ""});


            db.close();
            return null;
        }

        @Override
        protected void onPostExecute(final Void v) {
            super.onPostExecute(v);
            // The callback may be null; the update still happens, just without a notification.
            if (callback != null) callback.onUpdated();
        }
    }

    interface UpdatedCallback {
        void onUpdated();
    }
}
