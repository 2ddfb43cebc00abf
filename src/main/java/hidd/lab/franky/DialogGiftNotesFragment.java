/*
 * Dialog that shows a card's editable gift notes, a sex toggle and a button that generates gift
 * suggestions from age and sex. newInstance packs the card id, birth date, gift text, sex and
 * contact flag into arguments. onViewCreated reads them back, restores a toggled sex after
 * recreation, and replaces the toggle or the generator with a warning toast when it cannot be
 * used. Tapping a suggestion appends it to the notes through DialogGiftsAdapter. When the dialog
 * is cancelled, the notes and sex are written to the cards or contact_gifts database, the matching
 * card in the host ListMainView adapter is updated and its row is refreshed.
 */
package hidd.lab.franky;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hidd.lab.franky.utils.BRDateUtils;
import hidd.lab.franky.utils.BRMemoryUtils;

import java.util.ArrayList;

public class DialogGiftNotesFragment extends DialogFragment {

    /**
     * Id of the card in the host adapter; contact cards carry an offset id, which
     * insertOrUpdateGiftList converts back.
     */
    int cardId;
    /**
     * Current sex choice: it starts from the argument, survives recreation through
     * onSaveInstanceState and is toggled by onChangedSex.
     */
    int sexValue;

    LinedEditText giftNotes;
    TextView sexPicker;
    RecyclerView rvGenGifts;
    Button genGiftsBtn;

    public static DialogGiftNotesFragment newInstance(int cardId, String birthDate, String giftList, int sex, boolean isContact) {
        DialogGiftNotesFragment dialogGiftNotesFragment = new DialogGiftNotesFragment();
        Bundle args = new Bundle();
        args.putInt(Constants.GNF_ID, cardId);
        args.putString(Constants.GNF_BIRTH_DATE, birthDate);
        args.putString(Constants.GNF_GIFT_LIST, giftList);
        args.putInt(Constants.GNF_SEX, sex);
        args.putBoolean(Constants.GNF_IS_CONTACT, isContact);
        dialogGiftNotesFragment.setArguments(args);
        return dialogGiftNotesFragment;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {

            // A transparent window background replaces the default dialog frame, so only the
            // inflated layout's own background shows.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        }
        return inflater.inflate(R.layout.gifts_popup, container);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        giftNotes = view.findViewById(R.id.cgl_gift_notes);
        sexPicker = view.findViewById(R.id.cgl_sex_picker);
        rvGenGifts = view.findViewById(R.id.cgl_generated_gift_list);
        genGiftsBtn = view.findViewById(R.id.cgl_get_gifts_btn);


        // requireArguments throws when no arguments were set, so the fragment must be built
        // through newInstance.
        Bundle args = requireArguments();
        cardId = args.getInt(Constants.GNF_ID);
        String birthDate = args.getString(Constants.GNF_BIRTH_DATE);
        String giftList = args.getString(Constants.GNF_GIFT_LIST);
        int sexArg = args.getInt(Constants.GNF_SEX);
        boolean isContactArg = args.getBoolean(Constants.GNF_IS_CONTACT);

        giftNotes.setText(giftList);
        sexValue = sexArg;

        // After recreation the saved toggle wins over the argument; -1 marks a missing key and
        // falls back to the argument.
        if (savedInstanceState != null) {
            sexValue = savedInstanceState.getInt(Constants.GNF_SAVE_INST_STATE_SEX, -1);
            if (sexValue == -1) sexValue = sexArg;
        }
        // Paints the picker for the resolved value before any click listener is attached.
        changeSex(sexPicker);


        // Non-contact cards get a dimmed picker that only shows a warning; sex is persisted only
        // for contact cards.
        if (!isContactArg) {
            sexPicker.setAlpha(0.5f);
            sexPicker.setOnClickListener(v->
                Toast.makeText(requireContext(), getString(R.string.cgl_warn_sex_picker), Toast.LENGTH_SHORT).show());
        } else {
            sexPicker.setOnClickListener(this::onChangedSex);
        }

        // A birth date must be two digits, a separator (slash, dot, dash or space), two digits,
        // the same separator again through the \1 backreference, and four digits. For example
        // 11-22-3333 passes and 11-22/3333 fails. A null birth date skips this check and leaves
        // the button active.
        if (birthDate != null && !birthDate.matches("\\d{2}([/.\\- ])\\d{2}\\1\\d{4}")) {

            genGiftsBtn.setAlpha(0.5f);
            genGiftsBtn.setOnClickListener(v ->
                Toast.makeText(requireContext(), getString(R.string.cgl_warn_show_gifts), Toast.LENGTH_SHORT).show());
        } else {
            genGiftsBtn.setOnClickListener(v -> onGetGifts(giftNotes, birthDate));
        }



    }

    /**
     * Saving runs on cancel, such as a back press or a touch outside. The saved toast appears only
     * when insertOrUpdateGiftList returns true, which happens only when the notes changed, so a
     * sex-only change is saved without a toast.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (BRMemoryUtils.isEnoughInternalSpace()) {
            if (insertOrUpdateGiftList())
                requireActivityCasted().showFragmentToast(getString(R.string.rmd_and_cgl_toast_saved));

        } else {
            requireActivityCasted().showFragmentToast(getString(R.string.warn_out_of_space));
        }


    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored so a configuration change does not revert the toggle to the argument value.
        outState.putInt(Constants.GNF_SAVE_INST_STATE_SEX, sexValue);
    }

    private ListMainView requireActivityCasted() {
        return ((ListMainView) requireActivity());
    }

    /**
     * Linear scan of the host adapter's cards: the last card whose id equals cardId wins, and null
     * is returned when none matches.
     */
    private Card getCard() {
        Card cardTemp = null;
        for (Card card : requireActivityCasted().adapter.getCards()) {
            if (card.getId() == cardId)
                cardTemp = card;
        }
        return cardTemp;
    }

    /**
     * Position used by notifyItemChanged; indexOf gives -1 when the card is not in the list.
     */
    private int getCardPosition() {
        return requireActivityCasted().adapter.getCards().indexOf(getCard());
    }

    /**
     * Non-contact cards store their notes in the cards table through HelperDB. Contact cards use
     * contact_gifts through HelperDBContacts, which is updated when a row exists for the key and
     * inserted into otherwise. Both databases are opened up front and closed in finally, whichever
     * branch runs.
     */
    private boolean insertOrUpdateGiftList() {

        HelperDBContacts helperDBContacts = new HelperDBContacts(requireContext());
        final SQLiteDatabase dbContacts = helperDBContacts.getWritableDatabase();
        final HelperDB helperDB = new HelperDB(requireContext());
        final SQLiteDatabase dbCards = helperDB.getWritableDatabase();
        Cursor cursor = null;
        Cursor cursorSex = null;
        ContentValues values = new ContentValues();
        Card card = getCard();
        // getText can be null; that case is treated as empty text so the comparison below still
        // works.
        String giftListString = giftNotes.getText()!= null ? giftNotes.getText().toString() : "";
        boolean returnVal = false;


        try {
            // Contact card ids are shifted by ITEMS_LIMIT_DB_CARD_OPERATIONS, and subtracting it
            // gives the contact_gifts key: a contact card with id ITEMS_LIMIT_DB_CARD_OPERATIONS +
            // 7 is stored under cg_id 7.
            int cards_id = card.getIsContact() ? card.getId() - Constants.ITEMS_LIMIT_DB_CARD_OPERATIONS : card.getId();

            // Unchanged notes skip the database write, the adapter refresh and the true result.
            if (!giftListString.equals(card.getGiftList())) {
                if (card.getIsContact()) {
                    cursor = dbContacts.query(
                            "contact_gifts",
                            null,
                            "cg_id = ?",
                            new String[]{cards_id + ""},
                            null,
                            null,
                            null);

                    // Whether a row exists decides update versus insert, so this path adds no
                    // second row for a contact that already has one.
                    if (cursor.getCount() > 0) {
                        values.put("cg_gift_list", giftListString);
                        dbContacts.update("contact_gifts", values, "cg_id = ?", new String[]{cards_id + ""});
                    } else {
                        values.put("cg_id", cards_id);
                        values.put("cg_gift_list", giftListString);
                        dbContacts.insert("contact_gifts", null, values);
                    }

                } else {
                    values.put("gift_list", giftListString);
                    dbCards.update("cards", values, "id = ?", new String[]{cards_id + ""});
                }


                // Mirrors the saved text in the in-memory card and recomputes its gift-ideas
                // status, so the row reflects the change without a reload.
                card.setGiftList(giftListString);
                card.setGiftIdeasStatus(requireActivityCasted().getGiftIdeasStatus(giftListString));
                requireActivityCasted().adapter.notifyItemChanged(getCardPosition());
                returnVal = true;
            }

            // Sex is written for every contact card, whether or not it changed.
            if (card.getIsContact()) {
                // Queried again because the branch above may have just inserted the row.
                cursorSex = dbContacts.query(
                        "contact_gifts",
                        null,
                        "cg_id = ?",
                        new String[]{cards_id + ""},
                        null,
                        null,
                        null);

                if (cursorSex.getCount() > 0) {
                    // values is reused, so when the notes changed it still holds cg_gift_list (and
                    // cg_id after an insert), and those columns are written again along with the
                    // sex.
                    values.put("cg_sex", sexValue);
                    dbContacts.update("contact_gifts", values, "cg_id = ?", new String[]{cards_id + ""});
                } else {
                    values.put("cg_id", cards_id);
                    // When no row exists yet and the notes are empty, an empty gift list is stored
                    // explicitly next to the sex.
                    if (giftListString.isEmpty()) values.put("cg_gift_list", "");
                    values.put("cg_sex", sexValue);
                    dbContacts.insert("contact_gifts", null, values);
                }

                card.setSex(sexValue);
                requireActivityCasted().adapter.notifyItemChanged(getCardPosition());
            }


        } catch (Exception e) {
        } finally {
            // Cursors and both databases are closed here whether or not the writes threw.
            if (cursor != null) {
                cursor.close();
            }
            if (cursorSex != null) {
                cursorSex.close();
            }
            dbContacts.close();
            dbCards.close();
        }

        return returnVal;
    }

    private void onGetGifts(LinedEditText giftList, String birthDate) {
        ArrayList<String> giftListTemp;
        // The suggestion list depends on the age computed from the birth date and on the current
        // sexValue.
        int age = BRDateUtils.calculateAge(birthDate);
        giftListTemp = Helper.getGiftsAccToAgeRange(requireContext(), age, sexValue);
        rvGenGifts.setLayoutManager(new LinearLayoutManager(requireContext()));

        // The adapter receives the notes field, so tapping a suggestion appends to it directly.
        DialogGiftsAdapter recyclerAdapter = new DialogGiftsAdapter(requireContext(), giftList, giftListTemp);
        rvGenGifts.setAdapter(recyclerAdapter);
        // The button and picker are hidden once suggestions show, which keeps the list tied to the
        // sex used to build it.
        genGiftsBtn.setVisibility(View.GONE);
        sexPicker.setVisibility(View.GONE);
        rvGenGifts.startAnimation(AnimationUtils.loadAnimation(requireContext(), R.anim.gift_list_appear_animation));
    }

    private void onChangedSex(View view) {
        // Female flips to male, and any other value becomes female; the background and icon are
        // updated to match the new value.
        if (sexValue == Constants.SEX_FEMALE) {
            sexValue = Constants.SEX_MALE;
            view.setBackground(AppCompatResources.getDrawable(requireContext(), R.drawable.bck_sex_switcher_male));
            Helper.setRightDrawableToTextView(requireContext(), R.drawable.sex_male, (TextView) view);
        } else {
            sexValue = Constants.SEX_FEMALE;
            view.setBackground(AppCompatResources.getDrawable(requireContext(), R.drawable.bck_sex_switcher_female));
            Helper.setRightDrawableToTextView(requireContext(), R.drawable.sex_female, (TextView) view);
        }
    }

    /**
     * Only paints the picker for the current sexValue without changing it; any value other than
     * SEX_FEMALE is shown as male.
     */
    private void changeSex(TextView sex) {
        if (sexValue == Constants.SEX_FEMALE) {
            sex.setBackground(AppCompatResources.getDrawable(requireContext(), R.drawable.bck_sex_switcher_female));
            Helper.setRightDrawableToTextView(requireContext(), R.drawable.sex_female, sex);
        } else {
            sex.setBackground(AppCompatResources.getDrawable(requireContext(), R.drawable.bck_sex_switcher_male));
            Helper.setRightDrawableToTextView(requireContext(), R.drawable.sex_male, sex);
        }
    }
}
