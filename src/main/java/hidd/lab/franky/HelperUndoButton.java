/*
 * Adds swipe-right-to-delete with a timed undo to the card list. On a swipe it snapshots the
 * card's database row, image bytes, list entry and alarm intent. It then cancels the alarm,
 * deletes the row, list item and image file, and cancels the card's notifications. A floating undo
 * button is inflated and fades out after three seconds unless tapped. Tapping re-inserts the row
 * with its old id, rewrites the image, re-arms the alarm if it is due now, and puts the list item
 * back at its old position. Each database helper opens and closes its own connection.
 */
package hidd.lab.franky;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import hidd.lab.franky.utils.BRDateUtils;
import hidd.lab.franky.utils.BRFileUtils;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

class HelperUndoButton {

    void addOnSwipeListenerToItem(final Activity act, final RecyclerView recyclerView, final CardListAdapter cardListAdapter) {
        // Drag directions 0 and swipe direction RIGHT mean items cannot be dragged, and only a
        // rightward swipe reaches onSwiped.
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Returning false rejects every move, which matches dragging being disabled.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int dir) {
                // Read before any list change; the same position is later used to remove the item
                // and, on undo, to reinsert it and scroll to it.
                final int position = viewHolder.getAdapterPosition();
                CardListAdapter.ViewHolder standardViewHolder = (CardListAdapter.ViewHolder) viewHolder;
                int cardId = standardViewHolder.cardId;
                // Only ids below this limit get delete with undo; any other card is put back in
                // place by the else branch.
                if (cardId < Constants.ITEMS_LIMIT_DB_CARD_OPERATIONS) {
                    final ConstraintLayout constraintLayout = act.findViewById(R.id.card_activity_parent);
                    // Drops a button left from an earlier swipe so only one view carries
                    // undo_button and the findViewById after inflating returns the new one.
                    View v = act.findViewById(R.id.undo_button);
                    if (v != null) {
                        constraintLayout.removeView(v);
                    }
                    // attachToRoot is true, so the inflated button is added to the parent layout
                    // at once.
                    LayoutInflater.from(constraintLayout.getContext()).inflate(R.layout.undo_button_layout, constraintLayout, true);
                    final View undoButton = act.findViewById(R.id.undo_button);
                    // Fades the button in while turning it 90 degrees over 300 ms.
                    undoButton.animate()
                            .alpha(1.0f)
                            .rotation(90.0f)
                            .setDuration(300);

                    // Shared by the timed fade and the undo fade, so whichever fade ends removes
                    // the button from the layout.
                    final AnimatorListenerAdapter animatorListenerAdapter = new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            constraintLayout.removeView(undoButton);
                        }
                    };
                    final HandlerUndoButton handlerUndoButton = new HandlerUndoButton(undoButton, animatorListenerAdapter);
                    // After 3000 ms the handler starts a 300 ms fade-out, so the undo option stays
                    // usable for about 3.3 seconds in all.
                    handlerUndoButton.sendEmptyMessageDelayed(0, 3000);

                    // Everything needed for undo is captured here, before deletion, because
                    // afterwards the row and image file are gone and these reads would find
                    // nothing.
                    final Card card = getRowDataById(act, cardId);
                    final File image = BRFileUtils.getFileByUri(act.getFilesDir(), card.getPathToImage());
                    final byte[] imageBytes = BRFileUtils.getFileBytes(image);
                    // The list object itself is kept and reinserted on undo, rather than a card
                    // rebuilt from the row.
                    final Card cardFromList = ((ListMainView) act).cards.get(position);
                    final Intent intent = prepareIntentToCancelOneShotAMById(act, cardId);
                    // The cancel intent carries the same extras that
                    // tryToReinitOneShotAMIfDeletionWasReverted builds when it arms the alarm.
                    HelperAlarmManager.cancelRmdOneShotAM(act, intent);

                    // The adapter is handed the shortened list before notifyItemRemoved, so its
                    // item count already matches the removal it is told about.
                    deleteRowById(act, cardId);
                    ((ListMainView) act).cards.remove(position);
                    cardListAdapter.setCards(((ListMainView) act).cards);
                    cardListAdapter.notifyItemRemoved(position);
                    BRFileUtils.deleteFile(act, image);
                    // Both calls cancel the notification whose id equals cardId and then let
                    // Helper decide whether the summary notification should close.
                    closeBirthdayNotificationById(act, cardId);
                    closeInAdvanceNotificationById(act, cardId);

                    undoButton.setOnClickListener(v1 -> {
                        // Reinserts the row with its saved id so the card keeps its identity, then
                        // rewrites the image from the captured bytes at the same path.
                        insertRowByCardData(act, card);
                        BRFileUtils.createFileFromBytes(act.getFilesDir(), imageBytes, image);
                        // Runs after the insert because it reads the restored row back from the
                        // database.
                        tryToReinitOneShotAMIfDeletionWasReverted(act, cardId);
                        ((ListMainView) act).cards.add(position, cardFromList);
                        cardListAdapter.setCards(((ListMainView) act).cards);
                        cardListAdapter.notifyItemInserted(position);
                        // Cancels the pending three-second message so the timed fade does not
                        // start on top of this one.
                        handlerUndoButton.removeCallbacksAndMessages(null);
                        // Clearing the listener keeps a second tap during the fade from inserting
                        // the row again.
                        undoButton.setOnClickListener(null);
                        undoButton.animate()
                                .alpha(0.0f)
                                .rotation(-90)
                                .setDuration(300)
                                .setListener(animatorListenerAdapter);
                        // Brings the restored card into view even if the list was scrolled since
                        // the swipe.
                        recyclerView.scrollToPosition(position);
                    });
                } else {
                    // Removing and then inserting at the same position makes the RecyclerView
                    // rebind the swiped-away item, so it slides back with no data change.
                    cardListAdapter.notifyItemRemoved(position);
                    cardListAdapter.notifyItemInserted(position);
                    Toast.makeText(act, act.getString(R.string.warn_undo_contact), Toast.LENGTH_SHORT).show();
                }

            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Runs the delayed auto-hide: on any message it fades the stored view to transparent, and the
     * shared listener removes the view when the fade ends.
     */
    static class HandlerUndoButton extends Handler {
        private View mView;
        private AnimatorListenerAdapter mAnimatorListenerAdapter;

        HandlerUndoButton(View view, AnimatorListenerAdapter ala) {
            mView = view;
            mAnimatorListenerAdapter = ala;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mView.animate()
                    .alpha(0.0f)
                    .setDuration(300)
                    .setListener(mAnimatorListenerAdapter);
        }
    }

    /**
     * Builds a Card from every column of the row with this id and recomputes days left from
     * birth_date; it relies on that row existing, because the cursor is read right after
     * moveToFirst.
     */
    private Card getRowDataById(Context context, int cardId) {
        HelperDB dbHelper = new HelperDB(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The int id goes in as a string selection argument; for example 7 becomes "7".
        Cursor c = db.query("cards", null, "id = ?", new String[]{cardId + ""}, null, null, null);
        c.moveToFirst();
        Card result = new Card(
                c.getInt(c.getColumnIndexOrThrow("id")),
                c.getString(c.getColumnIndexOrThrow("name")),
                c.getString(c.getColumnIndexOrThrow("birth_date")),
                BRDateUtils.daysLeft(c.getString(c.getColumnIndexOrThrow("birth_date"))),
                c.getString(c.getColumnIndexOrThrow("path_to_image")),
                c.getInt(c.getColumnIndexOrThrow("rmd_hour")),
                c.getInt(c.getColumnIndexOrThrow("rmd_min")),
                c.getString(c.getColumnIndexOrThrow("gift_list")),
                c.getInt(c.getColumnIndexOrThrow("rmd_ui_enabled")),
                c.getInt(c.getColumnIndexOrThrow("sex"))
        );
        c.close();
        db.close();
        return result;
    }

    /**
     * Deletes the row with this id; an id with no row deletes nothing.
     */
    private void deleteRowById(Context context, int cardId) {
        HelperDB dbHelper = new HelperDB(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("cards", "id = ?", new String[]{cardId + ""});
        db.close();
    }

    /**
     * Writes back every column that getRowDataById reads, including the original id, but not the
     * derived days-left value.
     */
    private void insertRowByCardData(Context context, Card card) {
        HelperDB dbHelper = new HelperDB(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("id", card.getId());
        contentValues.put("name", card.getName());
        contentValues.put("birth_date", card.getBirthDate());
        contentValues.put("path_to_image", card.getPathToImage());
        contentValues.put("rmd_hour", card.getMsgTimeHour());
        contentValues.put("rmd_min", card.getMsgTimeMin());
        contentValues.put("gift_list", card.getGiftList());
        contentValues.put("rmd_ui_enabled", card.isRmdUiEnabled());
        contentValues.put("sex", card.getSex());

        db.insert("cards", null, contentValues);
        db.close();
    }

    /**
     * Rebuilds from the stored row the ReceiverNotification intent, with id, name, age computed
     * from birth_date, image path, and reminder hour and minute as extras.
     */
    private Intent prepareIntentToCancelOneShotAMById(Context context, int cardId) {
        HelperDB dbHelper = new HelperDB(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query("cards", new String[]
                        {"id", "name", "birth_date",
                                "path_to_image", "rmd_hour",
                                "rmd_min"}, "id = ? ",
                new String[]{cardId + ""}, null, null, null);
        c.moveToFirst();
        Intent intentToCancelNotificationById = new Intent(context, ReceiverNotification.class);
        Bundle extras = new Bundle();

        extras.putInt(Constants.N_ID,
                c.getInt(c.getColumnIndexOrThrow("id")));

        extras.putString(Constants.N_NAME,
                c.getString(c.getColumnIndexOrThrow("name")));

        extras.putInt(Constants.N_AGE,
                BRDateUtils.calculateAge(c.getString(c.getColumnIndexOrThrow("birth_date"))));

        extras.putString(Constants.N_IMG,
                c.getString(c.getColumnIndexOrThrow("path_to_image")));

        extras.putInt(Constants.F_RMD_TH,
                c.getInt(c.getColumnIndexOrThrow("rmd_hour")));

        extras.putInt(Constants.F_RMD_TM,
                c.getInt(c.getColumnIndexOrThrow("rmd_min")));

        intentToCancelNotificationById.putExtras(extras);
        c.close();
        db.close();
        return intentToCancelNotificationById;
    }

    /**
     * Re-arms the one-shot alarm only when the restored row has its reminder enabled, its reminder
     * hour equals the current hour of day, and its days-left value is 0.
     */
    private void tryToReinitOneShotAMIfDeletionWasReverted(Context context, int cardId) {
        HelperDB dbHelper = new HelperDB(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // For example, at 14:20 the selection needs rmd_hour "14" and rmd_ui_enabled equal to
        // Constants.FIELDS_ENABLED; a reminder set for 13 or 15 returns no row.
        Cursor c = db.query("cards", new String[]
                        {"id", "name", "birth_date",
                                "path_to_image", "rmd_hour",
                                "rmd_min", "rmd_ui_enabled"},
                "id = ? AND rmd_hour = ? AND rmd_ui_enabled = ?",
                new String[]{cardId + "", new GregorianCalendar().get(Calendar.HOUR_OF_DAY) + "", Constants.FIELDS_ENABLED + ""}, null, null, null);

        // With no matching row, or a days-left value other than 0, nothing is scheduled.
        if (c.moveToFirst() && BRDateUtils.daysLeft(c.getString(c.getColumnIndexOrThrow("birth_date"))) == 0) {
            Intent intentToInitNotificationById = new Intent(context, ReceiverNotification.class);
            Bundle extras = new Bundle();

            extras.putInt(Constants.N_ID,
                    c.getInt(c.getColumnIndexOrThrow("id")));

            extras.putString(Constants.N_NAME,
                    c.getString(c.getColumnIndexOrThrow("name")));

            extras.putInt(Constants.N_AGE,
                    BRDateUtils.calculateAge(c.getString(c.getColumnIndexOrThrow("birth_date"))));

            extras.putString(Constants.N_IMG,
                    c.getString(c.getColumnIndexOrThrow("path_to_image")));

            extras.putInt(Constants.F_RMD_TH,
                    c.getInt(c.getColumnIndexOrThrow("rmd_hour")));

            extras.putInt(Constants.F_RMD_TM,
                    c.getInt(c.getColumnIndexOrThrow("rmd_min")));

            intentToInitNotificationById.putExtras(extras);
            HelperAlarmManager.initRmdOneShotAM(context, intentToInitNotificationById);
        }

        // The cursor and database are closed whether or not an alarm was set.
        c.close();
        db.close();
    }

    private void closeBirthdayNotificationById(Context context, int cardId) {
        NotificationManagerCompat notificationManager = Helper.getCompatManager(context);
        notificationManager.cancel(cardId);
        Helper.closeSummaryNotificationIfNeed(context);
    }

    /**
     * Does the same as closeBirthdayNotificationById: it cancels the notification with id cardId
     * and then checks the summary.
     */
    private void closeInAdvanceNotificationById(Context context, int cardId) {
        NotificationManagerCompat notificationManager = Helper.getCompatManager(context);
        notificationManager.cancel(cardId);
        Helper.closeSummaryNotificationIfNeed(context);
    }
}
