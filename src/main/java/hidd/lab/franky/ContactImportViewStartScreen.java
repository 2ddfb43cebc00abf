/*
 * Lists the device's contacts from a fixed set of account types, with contacts that have a
 * birthday first, so the user can tick which ones to import. Ticks are kept by row position in the
 * adapter's checkedPositions, which starts from the raw IDs already stored in the contact_mapping
 * table; the import button turns on only when the ticks differ from that starting state. Import
 * replaces the table with the raw IDs of every ticked row. Rows without a birthday cannot be
 * ticked; tapping one opens a date picker that writes a birthday into the contacts provider, then
 * reloads the list and moves the ticks to match. Without a subscription a counter caps how many
 * rows can be ticked; with one, a select-all checkbox is shown instead.
 */
package hidd.lab.franky;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;

import hidd.lab.franky.billing.PlayBilling;
import hidd.lab.franky.locale.BaseActivity;
import hidd.lab.franky.utils.BRDateUtils;
import hidd.lab.franky.utils.BRMemoryUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

// Abbreviation CM - Contact Mapping

// UI changes with checking/unchecking a checkbox must call updateImportButton() to set the import button state
// and updateLimitTextOrSelectAllCheckbox(true) to refresh the counter text or the "select all" checkbox
// adapter.namesAndThumbnailUris:
		// 0 - contact thumbnail
		// 1 - contact name
		// 2 - contact raw ID
		// 3 - contact account type resource image
		// 4 - contact has/has not Birthday ("yes"/"no")


public class ContactImportViewStartScreen extends BaseActivity
 {
	/**
	 * Counts taps refused because the free limit was reached; after
	 * Constants.CONTACTS_BLANK_CLICKS of them the subscription screen is shown and the count goes
	 * back to 0.
	 */
	private int inactiveItemClickedCount;

	ConstraintLayout constraintLayout;
	ListView listView;
	TextView emptyContacts;
	Button skipImportBtn, importContactsBtn;
	/**
	 * Holds the row data and the two tick arrays; the activity and the date picker read and change
	 * these fields directly.
	 */
	ContactsAdapter adapter;
	AppCompatCheckBox selectAllCheckbox;
	TextView checkedCounterText;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Helper.setCustomTheme(this);
		setContentView(R.layout.activity_contact_import_view_start_screen);

        // Android 15 edge to edge: pad the content by the system bars insets
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // With the window no longer fitted to the system bars, content draws under them, so
            // the listener below pads the content root by the bar insets; it returns the insets so
            // they still reach child views.
            getWindow().setDecorFitsSystemWindows(false);

            ViewCompat.setOnApplyWindowInsetsListener(
                    findViewById(android.R.id.content),
                    (v, insetsCompat) -> {
                        Insets systemBarsInsets = insetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());
                        v.setPadding(
                                systemBarsInsets.left,
                                systemBarsInsets.top,
                                systemBarsInsets.right,
                                systemBarsInsets.bottom);
                        return insetsCompat;
                    });
        }


		overridePendingTransition(R.anim.left_in, R.anim.left_out);

		constraintLayout = findViewById(R.id.contacts_import_constraint_layout);

		listView = findViewById(R.id.list_view_import_contacts);
		emptyContacts = findViewById(R.id.empty_contacts);

		skipImportBtn = findViewById(R.id.btn_skip_import);
		importContactsBtn = findViewById(R.id.btn_import_contacts);

		selectAllCheckbox = findViewById(R.id.select_all_checkbox);
		checkedCounterText = findViewById(R.id.checked_counter_tv);

		// The contacts are queried on the calling thread. The adapter constructor also reads the
		// mapping table to tick rows that were imported before.
		adapter = new ContactsAdapter(ContactImportViewStartScreen.this, R.layout.contact_item_with_checkbox, getContactList(this));

		listView.setAdapter(adapter);
		listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(view));
		// Ticks are not read back from the ListView; the import handler and the counters use
		// adapter.checkedPositions, which onItemClick keeps up to date.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		// Right after creation checkedPositions equals checkedPositionsInitial, so the button
		// starts disabled.
		updateImportButton();


		skipImportBtn.setOnClickListener(v -> toMainListView());


		importContactsBtn.setOnClickListener(v -> {
			// The adapter constructor always creates checkedPositions, so the branch below runs
			// the import.
			SparseBooleanArray sba = adapter.checkedPositions;
			ArrayList<Integer> mappingIds = new ArrayList<>();
			if (sba != null) {
				// Every ticked row is written, not only the newly ticked ones, because
				// updateMappingIds clears the table before inserting.
				for (int i = 0; i < listView.getAdapter().getCount(); i++) {
					if (sba.get(i)) {
						// Example: rows 0 and 3 ticked with raw IDs "12" and "40" give [12, 40];
						// positions stored as false, or never stored, are skipped because get
						// returns false.
						mappingIds.add(Integer.valueOf(adapter.namesAndThumbnailUris.get(i).get(2))); // 2 is the "raw Contact ID" variable
					}
				}
				updateMappingIds(this, mappingIds);
				Toast.makeText(this, R.string.successfully_imported, Toast.LENGTH_LONG).show();
				toMainListView();
			} else {
				toMainListView();
			}
		});


		PlayBilling.getInstance().initBilling(this);
		// Builds the counter or select-all layout first, then fills in its value.
		initializeLimitTextOrSelectAllCheckbox();
		updateLimitTextOrSelectAllCheckbox(true);
	}



	@Override
	protected void onResume() {
		super.onResume();
		// Reloads contacts so changes made in other apps show up; checkedPositions is left as it
		// is, so ticks stay tied to row positions. On first start this repeats the load done in
		// onCreate.
		updateContactsWithUI();
		updateImportButton();

		initializeLimitTextOrSelectAllCheckbox();
		updateLimitTextOrSelectAllCheckbox(true);
	}



	// BACK TRANSITION ANIMATION
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_back_in, R.anim.left_back_out);
	}



	// Checks whether ALL enabled items are already checked
	private boolean isAllEnabledChecked()
	{
		// Only rows with a birthday count, since only their checkboxes are enabled. With no such
		// rows, or an empty list, the loop finds nothing unchecked and the result is true.
		for (int i = 0; i < adapter.namesAndThumbnailUris.size(); i++)
		{
			if (adapter.namesAndThumbnailUris.get(i).get(4).equals(Constants.CONTACT_WITH_BIRTHDAY_DATE))  // element contains Birthday info
			{
				if (!adapter.checkedPositions.get(i))						// enabled element is unchecked
				{
					return false;
				}
			}
		}
		return true;
	}



	// Text Limit (of maximum added elements into Library) IF Sub Not Purchased
	// SELECT ALL checkbox listener otherwise
	private void initializeLimitTextOrSelectAllCheckbox()
		{
			// The preference defaults to true, so an unset value is treated as no subscription.
			if (Helper.getSP(this, Constants.IS_SUB_NOT_PURCHASED, true))
			{
				checkedCounterText.setVisibility(View.VISIBLE);

				selectAllCheckbox.setVisibility(View.INVISIBLE);
				selectAllCheckbox.setClickable(false);

				// Re-anchors the skip button's left edge to whichever of the two controls is
				// visible, so it sits beside that control.
				ConstraintSet constraintSet = new ConstraintSet();
				constraintSet.clone(constraintLayout);
				constraintSet.connect(
						skipImportBtn.getId(), ConstraintSet.LEFT,
						checkedCounterText.getId(), ConstraintSet.RIGHT, 0);
				constraintSet.applyTo(constraintLayout);
			}
			else
			// Select (only enabled) "ALL" checkbox IF Sub Purchased
			{
				selectAllCheckbox.setVisibility(View.VISIBLE);
				selectAllCheckbox.setClickable(true);

				checkedCounterText.setVisibility(View.INVISIBLE);

				// A true tag lets the listener below react to taps on the select-all checkbox.
				selectAllCheckbox.setTag(true);

				ConstraintSet constraintSet = new ConstraintSet();
				constraintSet.clone(constraintLayout);
				constraintSet.connect(
						skipImportBtn.getId(), ConstraintSet.LEFT,
						selectAllCheckbox.getId(), ConstraintSet.RIGHT, 0);
				constraintSet.applyTo(constraintLayout);

				// Runs on every resume; each call replaces the previous listener, so only one is
				// ever registered.
				selectAllCheckbox.setOnCheckedChangeListener((compoundButton, b) -> {
					// The tag is false while the checked state is being set programmatically
					if ((boolean) selectAllCheckbox.getTag())
					{
						// The new checked value is ignored; the rows toggle as a group: if every
						// birthday row is ticked, all of them are unticked, otherwise all of them
						// are ticked.
						boolean isAllCbChecked = isAllEnabledChecked(); 		// Check, are all enabled checkboxes checked?

						for (int i = 0; i < adapter.namesAndThumbnailUris.size(); i++)
						{
							if(adapter.namesAndThumbnailUris.get(i).get(4).equals(Constants.CONTACT_WITH_BIRTHDAY_DATE)) // Contact element has Birthday
							{
								adapter.checkedPositions.put(i, !isAllCbChecked);
							}
						}
						// Reloading rebuilds the rows so their checkboxes show the new ticks.
						updateContactsWithUI();
						updateImportButton();
					}
				});
			}
		}



	// IF subscription NOT purchased: update counter text
	// [ NUMBER of checked elements in adapter + manually added profiles ] / [ limit ]
	// OR: set the "select all" checkbox state from the checked elements in the adapter
	private void updateLimitTextOrSelectAllCheckbox(boolean shouldMonitorSelectAll)
		{
			if (Helper.getSP(this, Constants.IS_SUB_NOT_PURCHASED, true))
			{
				// Example: 3 ticked rows, 2 manually added profiles and a limit of 10 show "5 /
				// 10". String.format with no locale argument uses the default locale for the
				// digits.
				checkedCounterText.setText(String.format("%d / %d",
						Helper.getTrueCountForSba(adapter.checkedPositions) + BRMemoryUtils.getManuallyAddedProfilesCount(this), Constants.WITHOUT_SUBS_MAX));
			}
			else
			{
				// setChecked fires the listener; with the tag false it ignores the call, so
				// setting the state here does not toggle every row. Every caller shown passes
				// true.
				if (shouldMonitorSelectAll) { selectAllCheckbox.setTag(false); }
				selectAllCheckbox.setChecked(isAllEnabledChecked());
				if (shouldMonitorSelectAll) { selectAllCheckbox.setTag(true); }
			}
		}



	// UPDATE "IMPORT CONTACTS" BUTTON
	public void updateImportButton(){
		// Compares the current ticks with the ticks loaded from the mapping table over all adapter
		// positions, so unticking a previously imported contact enables the button too.
		final boolean isEnabledBtn = ! Helper.isEqualSparseBooleanArrays
				(adapter.checkedPositions, adapter.checkedPositionsInitial, adapter.getCount());

		importContactsBtn.setEnabled(isEnabledBtn);

		int drawableResource = (isEnabledBtn ? R.drawable.bck_button_apply : R.drawable.bck_button_disabled );

		importContactsBtn.setBackground(ContextCompat.getDrawable(this, drawableResource));
	}



	// END ACTIVITY and go to the Main List View
	public void toMainListView() {
		// Records that the welcome screens are done before leaving, so later launches can skip
		// them.
		Helper.setSPFirstRunFile(this, Constants.TO_SKIP_WELCOME_SCREENS, true);
		startActivity(new Intent(this, ListMainView.class));
		// Finishing removes this screen from the back stack.
		finish();
	}



	// Reload the contacts into the ListView and update the empty view
	private void updateContactsWithUI(){
		// namesAndThumbnailUris is the list given to the ArrayAdapter constructor, which clear and
		// addAll update, so getCount and the rest of the class see the new rows.
		adapter.clear();
		adapter.addAll(getContactList(this));
		adapter.notifyDataSetChanged();
		if (adapter.getCount() > 0) {emptyContacts.setVisibility(View.GONE);} else {emptyContacts.setVisibility(View.VISIBLE);}
	}






	///////////////////// MAPPING - DB of imported Contacts ////////////
	public static ArrayList<String> getMappingIds(Context context){

		// Opens and closes the database on each call; the adapter constructor calls this twice,
		// once for each tick array.
		SQLiteDatabase db = new HelperDBContactsMapping(context).getReadableDatabase();
		ArrayList<String> items = new ArrayList<>();
		Cursor cursor = db.query("contact_mapping", new String[]{("cm_id")}, null, null, null, null, null);
		final int columnIndex = cursor.getColumnIndex("cm_id");
		if (cursor.moveToFirst()) {
			do{
				// IDs come back as strings so they can be compared with the raw ID strings stored
				// at index 2 of each row. An empty table gives an empty list.
				items.add(cursor.getString(columnIndex));
			} while (cursor.moveToNext());
		}
		if (cursor != null) { cursor.close(); }
		db.close();
		return items;
	}



	// Replaces all stored mapping IDs with the given ones
	public static void updateMappingIds(Context context, ArrayList<Integer> mappingIds){
		SQLiteDatabase db = new HelperDBContactsMapping(context).getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		Cursor cursor = null;
		try {
			// Delete and inserts run without a transaction, so if a later step throws, the
			// exception is swallowed and the table keeps only the IDs inserted before it.
			db.delete("contact_mapping", null,null);
			for (Integer cm_id : mappingIds) {
				if (cursor != null) {cursor.close();}
				cursor = db.query("contact_mapping", null, "cm_id = ?", new String[]{"" + cm_id}, null, null, null);
				// The same ContentValues is reused; put overwrites cm_id each time, so each insert
				// writes exactly one ID.
				contentValues.put("cm_id", cm_id);
				db.insert("contact_mapping", null, contentValues);
			}
			if (cursor != null) {cursor.close();}
		} 	catch (Exception e) {if (cursor != null) {cursor.close();}} 	finally {db.close();}
	}









	///////////////////// Contacts List ////////////

	//////////////////// Raw contact IDs with a Birthday event (Event Type 3 in "data2") ////////////
	public static ArrayList<String> getContactsWithBirthdays(Context context) {
		ContentResolver cr = context.getContentResolver();
		ArrayList<String> rawContactIds = new ArrayList<>();

		final String[] projection = new String[]{ContactsContract.Data.RAW_CONTACT_ID};
		// Event type 3 is the contacts provider's birthday type, and the MIME type argument
		// selects event rows.
		final String selection = ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.CommonDataKinds.Event.TYPE + " = 3";
		final String[] selectionArgs = new String[] {"vnd.android.cursor.item/contact_event"};
		final Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI , projection, selection, selectionArgs, null);
		final int cursorCount = (cursor != null) ? cursor.getCount() : 0;

		if(cursorCount > 0) {
			while (cursor.moveToNext()) {
				// A raw contact with more than one birthday row is added more than once; callers
				// only use contains, so repeats do not matter. A null or empty cursor gives an
				// empty list.
				rawContactIds.add(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.RAW_CONTACT_ID)));
			}
		}
		if (cursor != null) { cursor.close(); }
		return rawContactIds;
	}






	////////////////// LOAD ALL CONTACTS of the supported account types (account_type_and_data_set)
	// and set the Icon Type for each element; contacts with a Birthday come first
	private ArrayList<ArrayList<String>> getContactList(Context context) {

		final ArrayList<String> rawIdsWithBirthday = getContactsWithBirthdays(context);
		final ArrayList<ArrayList<String>> res = new ArrayList<>();
		final ArrayList<ArrayList<String>> arraysNoBd = new ArrayList<>();
		Cursor cur = null;
		try {
			ContentResolver cr = getContentResolver();
			final String[] projection = new String[]{
					ContactsContract.Data.DISPLAY_NAME,
					ContactsContract.Data.PHOTO_URI,
					ContactsContract.Data.RAW_CONTACT_ID,
					ContactsContract.Data.ACCOUNT_TYPE_AND_DATA_SET};

			// Matches only structured name rows with a non-empty display name, so each listed raw
			// contact gives one row, limited to the account types named here.
			final String where = "mimetype = 'vnd.android.cursor.item/name' AND display_name IS NOT NULL AND display_name != '' AND account_type_and_data_set IN ('com.google','vnd.sec.contact.phone','vnd.sec.contact.sim','com.htc.android.pcsc','com.anddroid.contacts.sim','com.sonyericsson.localcontacts','com.sonyericsson.adncontacts','vnd.tmobileus.contact.phone','com.android.huawei.phone','Local Phone Account')";
			final String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " ASC";
			// Rows come sorted by display name. Splitting them into two lists keeps that order
			// inside the birthday group and inside the no-birthday group.
			cur = cr.query(ContactsContract.Data.CONTENT_URI, projection, where, null, sortOrder);
			final int cursorCount = (cur != null) ? cur.getCount() : 0;
			if (cursorCount > 0) {
				String uriThumbnail, contactName, contactId, accType;
				while (cur.moveToNext()) {

					uriThumbnail = cur.getString(cur.getColumnIndexOrThrow(ContactsContract.Data.PHOTO_URI));
					contactName = cur.getString(cur.getColumnIndexOrThrow(ContactsContract.Data.DISPLAY_NAME));
					contactId = cur.getString(cur.getColumnIndexOrThrow(ContactsContract.Data.RAW_CONTACT_ID));
					accType = cur.getString(cur.getColumnIndexOrThrow(ContactsContract.Data.ACCOUNT_TYPE_AND_DATA_SET));

					final ArrayList<String> contactInfo = new ArrayList<>();
					// A contact without a photo gets the app's default image URI, so index 0 is
					// filled for every row the loop builds.
					contactInfo.add(uriThumbnail == null ? Helper.getDefaultContactImgUri(this).toString() : uriThumbnail); 				// 0
					contactInfo.add(contactName); 																									// 1
					contactInfo.add(contactId); 																									// 2
					// The icon resource ID is stored as a decimal string because each row is a
					// list of strings; getView parses it back.
					contactInfo.add(getContactTypeResByAccountType(accType)); 																		// 3
					// Example: birthday IDs ["5"] and name rows Anna(5), Ben(7), Cara(9) give
					// [Anna, Ben, Cara] with only Anna marked as having a birthday, and Anna stays
					// first.
					if (rawIdsWithBirthday.contains(contactId)) {
						contactInfo.add(Constants.CONTACT_WITH_BIRTHDAY_DATE);																					// 4 - yes, contact has BD
						res.add(contactInfo);
					} else
						{
							contactInfo.add(Constants.CONTACT_WITHOUT_BIRTHDAY_DATE);																				// 4 - no, contact doesn't have BD
							arraysNoBd.add(contactInfo);
						}
				}
			}
			// Appended after the loop so every birthday row comes before every row without one.
			res.addAll(arraysNoBd);
		} catch (Exception e) { res.addAll(arraysNoBd); } finally {if (cur != null) {cur.close();}}
		return res;
	}


	// Define the icon resource of a Contact in function of account_type
	private String getContactTypeResByAccountType(String accountType) {

		// Google Contacts account type
		if ((Constants.ACCOUNT_TYPE_GOOGLE_ACC[0].equals(accountType))) {
			// Only the first entry of ACCOUNT_TYPE_GOOGLE_ACC is compared.
			return "" + R.drawable.icon_google_contacts;
		}

		// Phone Contacts account type
		for (String type : Constants.ACCOUNT_TYPE_PHONE) {
			if (type.equals(accountType)) {
				// The checks run Google, phone, SIM in order and the first match wins; a type in
				// none of them gets the Google icon.
				return "" + R.drawable.icon_sdcard;
			}
		}

		// SIM Contacts account type
		for (String type : Constants.ACCOUNT_TYPE_SIM) {
			if (type.equals(accountType)) {
				return "" + R.drawable.icon_sim;
			}
		}

		// default fallback
		return "" + R.drawable.icon_google_contacts;
	}








	///////////////////// ADAPTER that allows STABLE reference to item clicks ////////////
	private class ContactsAdapter extends ArrayAdapter<ArrayList<String>> {

		Context context;
		List<ArrayList<String>> namesAndThumbnailUris;
		int resourceId;
		/**
		 * Current ticks by row position; a position with no entry counts as unticked.
		 */
		SparseBooleanArray checkedPositions;
		/**
		 * Ticks as loaded from the mapping table; compared with checkedPositions to decide whether
		 * the import button is enabled.
		 */
		SparseBooleanArray checkedPositionsInitial;

		public ContactsAdapter(Context context, int layoutResourceId, List<ArrayList<String>> objects) {
			super(context, layoutResourceId, objects);
			this.context = context;
			this.namesAndThumbnailUris = objects;
			this.resourceId = layoutResourceId;
			this.checkedPositions = new SparseBooleanArray();
			this.checkedPositionsInitial = new SparseBooleanArray();
			initializeCheckedPositions(checkedPositions);
			initializeCheckedPositions(checkedPositionsInitial);
		}


		@Override
		public boolean hasStableIds() {
			return true;
		}


		@Override
		public int getItemViewType(int position) {
			return position;
		}


		@Override
		public int getViewTypeCount() {
			return 1;
		}


		@Override
		public int getCount() {
			return namesAndThumbnailUris.size();
		}


		public boolean isChecked(int position) {
			// Positions that were never stored read as unticked.
			return checkedPositions.get(position, false);
		}


		public void setChecked(int position, boolean isChecked) {
			checkedPositions.put(position, isChecked);
		}


		// Marks as checked the positions of contacts already stored in the mapping DB
		public void initializeCheckedPositions(SparseBooleanArray checkedPosition)
		{
			// Only adds true entries; callers clear the array first when rebuilding it. Positions
			// follow the current row order, so they must be rebuilt after each reload.
			ArrayList<String> contactsId = new ArrayList<>();
			final ArrayList<String> mappingCIds = getMappingIds(context);

			for (ArrayList<String> element : this.namesAndThumbnailUris) {
				contactsId.add(element.get(2));
			}

			for (int i = 0; i < contactsId.size(); i++)
			{
				// Example: mapping IDs ["9"] with rows [Anna(5), Cara(9)] tick position 1.
				if (mappingCIds.contains(contactsId.get(i)))
				{
					checkedPosition.put(i, true);
				}
			}
		}



		// Position of the contact with the given raw ID, 0 if not found
		public int getPositionByRawId(String rawId)
		{
			ArrayList<String> contactsId = new ArrayList<>();

			for (ArrayList<String> element : this.namesAndThumbnailUris)
			{
				contactsId.add(element.get(2));
			}

			int positionInAdapter = 0;

			for (int i = 0; i < contactsId.size(); i++)
			{
				// Returns the first matching row's position; the list of IDs is rebuilt on every
				// call, so a lookup walks all rows twice.
				if (rawId.equals(contactsId.get(i)))
				{
					positionInAdapter = i;
					break;
				}
			}
			return positionInAdapter;
		}








		// Uses the ViewHolder pattern: view references of a recycled row are looked up
		// only once and kept in the ViewHolder stored as the row's tag.
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(resourceId, parent, false);
				holder = new ViewHolder();
				holder.checkBox = convertView.findViewById(R.id.contact_checkbox);
				holder.name = convertView.findViewById(R.id.contact_name);
				holder.icon = convertView.findViewById(R.id.contact_thumbnail);
				holder.id = convertView.findViewById(R.id.invisible_contact_id);
				holder.type = convertView.findViewById(R.id.contact_type);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			ArrayList<String> contactInfo = namesAndThumbnailUris.get(position);

			// Disable/Enable CheckBox in function of has/has not Birthday
			holder.checkBox.setEnabled(contactInfo.get(4).equals(Constants.CONTACT_WITH_BIRTHDAY_DATE));
			// The position stored as the checkbox tag is what onItemClick reads to find which row
			// was tapped.
			holder.checkBox.setTag(position);
			// A disabled checkbox is always shown unticked, whatever checkedPositions holds for
			// that row.
			holder.checkBox.setChecked(holder.checkBox.isEnabled() && checkedPositions.get(position, false));
			holder.name.setText(contactInfo.get(1));
			// The raw ID goes into a hidden TextView so onChooseDate can read it from the tapped
			// row.
			holder.id.setText(contactInfo.get(2));

			if (contactInfo.get(0) != null) {
				holder.icon.setImageURI(Uri.parse(contactInfo.get(0)));
			}

			// Set Account Type
			holder.type.setImageResource(Integer.parseInt(contactInfo.get(3)));
			return convertView;
		}
	}








	///////////////////// Choose Birthday manually logic (user chooses) ////////////
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

		String contactRawId;
		/**
		 * Set in onAttach; onChooseDate passes the application context there first, and the
		 * fragment's own attach during show replaces it with the host activity before
		 * onCreateDialog runs.
		 */
		Context context;

		@Override public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Without arguments the raw ID falls back to Constants.NEGATIVE_RAW_ID.
			contactRawId = (getArguments() != null ? getArguments().getString(Constants.RAW_CONTACT_ID) : Constants.NEGATIVE_RAW_ID);
			// DatePickerDialog counts months from 0, so the 1 subtracted here matches a month
			// counted from 1.
			DatePickerDialog datePickerDialog = new DatePickerDialog(context, this,
            		BRDateUtils.getCurrentYear(), BRDateUtils.getCurrentMonth()-1, BRDateUtils.getCurrentDay());
			// The max date of now keeps future birthdays from being picked.
			datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
			datePickerDialog.setMessage(this.getString(R.string.contact_import_date_picker_text));
			return datePickerDialog;
		}



		// Inserts a Birthday event for the contact and marks it as checked
		@Override public void onDateSet(DatePicker view, int year, int month, int day) {
			ContentValues values = new ContentValues();
			values.put(ContactsContract.Data.RAW_CONTACT_ID, contactRawId);
			values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/contact_event");
			// The picker's month is 0-based, hence the 1 added. Example: 2001, 0, 5 gives
			// "2001-01-05". Years below 1000 are padded with spaces, not zeros.
			String date = String.format(Locale.getDefault(),"%4d-%02d-%02d", year, (month + 1), day);
			values.put(ContactsContract.CommonDataKinds.Event.START_DATE, date);
			values.put(ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY);

			if(getActivity() != null) {
				getActivity().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

				// Checks are kept by row position, and the new birthday moves the contact into the
				// birthday group on reload, shifting the rows between: the checked contacts are
				// noted by raw ID before the reload, with the new one, and checked at their new positions.
				ContactsAdapter adapter = ((ContactImportViewStartScreen)getActivity()). adapter;
				ArrayList<String> checkedRawIds = new ArrayList<>();
				// Example: rows [Anna(5) ticked, Ben(7), Cara(9)] with a birthday added to Cara
				// note ["5", "9"]; the reload gives [Anna, Cara, Ben], so positions 0 and 1 end up
				// ticked.
				for (int i = 0; i < adapter.getCount(); i++) { if (adapter.isChecked(i)) checkedRawIds.add(adapter.namesAndThumbnailUris.get(i).get(2)); }
				checkedRawIds.add(contactRawId);				// ALSO MARK AS CHECKED
				((ContactImportViewStartScreen)getActivity()). updateContactsWithUI();
				adapter.checkedPositions.clear();
				for (String rawId : checkedRawIds) { adapter.checkedPositions.put(adapter.getPositionByRawId(rawId), true); }
				// Rebuilt from the mapping table so the starting ticks also match the new row
				// positions; otherwise the import button would compare against the old layout.
				adapter.checkedPositionsInitial.clear();
				adapter.initializeCheckedPositions(adapter.checkedPositionsInitial);
				((ContactImportViewStartScreen)getActivity()). updateImportButton();
				((ContactImportViewStartScreen)getActivity()). updateLimitTextOrSelectAllCheckbox(true);

				Toast.makeText(getActivity(), getActivity().getString(R.string.contact_birth_added), Toast.LENGTH_SHORT).show();

				// flag that contacts were changed in the importer
				Helper.setSP(getActivity(), Constants.BACK_AFTER_CONTACTS_REVIEW, true);
			}
		}

		@Override public void onAttach(Context context) {
			super.onAttach(context);
			this.context = context;
		}
	}



	static class ViewHolder {
		CheckBox checkBox;
		TextView name;
		ImageView icon;
		TextView id;
		ImageView type;
	}





	/**
	 * Called for a tapped row without a birthday; the view is the whole row, whose hidden TextView
	 * holds the raw ID.
	 */
	public void onChooseDate(View view) {
		DialogFragment dialogFragment = new DatePickerFragment();
		dialogFragment.onAttach(getApplicationContext());

		Bundle args = new Bundle();
		String idString = ((TextView) view.findViewById(R.id.invisible_contact_id)).getText().toString();

		args.putString(Constants.RAW_CONTACT_ID, idString);
		dialogFragment.setArguments(args);

		dialogFragment.show(getSupportFragmentManager(), "contactDatePicker");
	}








	///////////////////// LISTVIEW Item Click Listener ////////////
	public void onItemClick(View view) {
		// Checkbox item clicked
		final CheckBox checkBox = view.findViewById(R.id.contact_checkbox);

		// A tap goes through when the free ticks plus manually added profiles are under the limit,
		// when there is a subscription, or when the row is already ticked, so unticking is always
		// allowed. Example: limit 10 and 2 profiles with 8 ticks gives 8 < 8, false, so an
		// unticked row is refused. Opening the date picker is also blocked once the limit is
		// reached.
		if ((Helper.getSP(this, Constants.IS_SUB_NOT_PURCHASED, true)
				&& Helper.getTrueCountForSba(adapter.checkedPositions) < Constants.WITHOUT_SUBS_MAX - BRMemoryUtils.getManuallyAddedProfilesCount(this))
				|| !Helper.getSP(this, Constants.IS_SUB_NOT_PURCHASED, true)
				|| checkBox.isChecked())
		{
			// An enabled checkbox means the row has a birthday and can be toggled; otherwise a
			// birthday must be added first.
			if (checkBox.isEnabled())
			{
				final int rowId = (Integer) checkBox.getTag();
				final boolean isChecked = !adapter.isChecked(rowId);
				adapter.setChecked(rowId, isChecked);
				// Set directly so the visible row changes at once without rebuilding the list.
				checkBox.setChecked(isChecked);
				updateImportButton();
				updateLimitTextOrSelectAllCheckbox(true);
			} else { onChooseDate(view); }
		}
		else
		{
			// Limit reached: shake warning
			checkedCounterText.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));

			// Only refused taps count; a tap that goes through does not reset the counter.
			inactiveItemClickedCount++;
			if (inactiveItemClickedCount >= Constants.CONTACTS_BLANK_CLICKS)
			{
				showToastLong(R.string.warn_subscription);
				if (!isFinishing()) { PlayBilling.getInstance().showSubscribeActivity(ContactImportViewStartScreen.this); }
				inactiveItemClickedCount = 0;
			}
		}
	}












	///////////////////// INSTANCE STATE - ROTATION SUPPORT ////////////

	@Override
	protected void onSaveInstanceState(Bundle instanceState)
	{
		super.onSaveInstanceState(instanceState);
		// Saves the ticks as the text form of the SparseBooleanArray; Helper parses it back on
		// restore.
		instanceState.putString(Constants.ICA_SAVE_CHECKED, adapter.checkedPositions.toString());
	}



	@Override
	protected void onRestoreInstanceState(Bundle instanceState)
	{
		super.onRestoreInstanceState(instanceState);

		// Set All Checked Items In Adapter (that user has checked before the state was saved)
		final String handledElementsSerialized = instanceState.getString(Constants.ICA_SAVE_CHECKED);
		final SparseBooleanArray checkedElements = Helper.stringToSparseBooleanArray(handledElementsSerialized);
		// Runs after onCreate has ticked rows from the mapping table and before onResume, which
		// then refreshes the import button and counter. Saved entries are put over the ticks from
		// the table, including those stored as false.
		for (int i = 0; i < checkedElements.size(); i++) { adapter.checkedPositions.put(checkedElements.keyAt(i), checkedElements.get(checkedElements.keyAt(i))); }
	}
}
