/*
 * Hosts the form for adding a card. It wires its widgets in init, builds a presenter over a
 * database-backed model, and passes clicks, permission results and activity results to that
 * presenter. Click listeners are attached in onResume through a posted runnable and removed in
 * onPause, so the buttons respond only while the screen is in the foreground. The date, image and
 * sex survive recreation through the instance-state bundle.
 */
package hidd.lab.franky;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.ramotion.circlemenu.CircleMenuView;

import hidd.lab.franky.billing.PlayBilling;

public class AddCardView extends ActivityBaseAbstract {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so any theme it applies reaches the inflated views.
        Helper.setCustomTheme(AddCardView.this);

        setContentView(R.layout.activity_add_card);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // make content full-screen
            getWindow().setDecorFitsSystemWindows(false);
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
                //Sometimes content overlaps the navigation and status bars, in this case its possible to set the padding on the view to match the bars’ sizes, allowing the user to still see the content.
                final Insets innerPadding = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(innerPadding.left, innerPadding.top, innerPadding.right, innerPadding.bottom);
                // Returning the insets allows the insets to also be consumed by the children of the view.
                return insets;
            });
        }

        // Sets this screen's entry animation; onBackPressed plays the matching back pair.
        overridePendingTransition(R.anim.left_in, R.anim.left_out);

        // init runs before the presenter is built, so the widgets and savedValues exist before
        // anything reads them.
        init();

        final HelperDB helperDB = new HelperDB(this);
        final AddCardModel addCardModel = new AddCardModel(helperDB);
        presenter = new AddCardPresenter(addCardModel);
        presenter.attachView(this);

        PlayBilling.getInstance().initBilling(this);

        initMenuEventListener(menu);

        Helper.clickCloseCircleMenuWorkaround(menu);

        presenter.registerForActivityResultGallery();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on a later main-thread message after onResume returns. It makes clickable again the
        // views that onPause disabled and reattaches every listener.
        new Handler().post(() -> {
            gallery.setClickable(true);
            photo.setClickable(true);
            importContacts.setClickable(true);
            add.setOnClickListener(view -> {
                // The keyboard is hidden before the presenter checks and saves the form.
                hideVirtualKeyboard(AddCardView.this);
                presenter.add();
            });
            gallery.setOnClickListener(view -> {
                presenter.requestGalleryImage();
                gallery.startAnimation(AnimationUtils.loadAnimation(
                        this,
                        R.anim.click_animation));
            });
            photo.setOnClickListener(view -> {
                presenter.requestCameraCapture();
                photo.startAnimation(AnimationUtils.loadAnimation(
                        this,
                        R.anim.add_photo_click_animation));
            });
            importContacts.setOnClickListener(view -> presenter.requestContact());
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Mirrors onResume: while paused, taps are dropped, so a backgrounded screen cannot start
        // a save, a picker or an import.
        gallery.setClickable(false);
        photo.setClickable(false);
        importContacts.setClickable(false);
        add.setOnClickListener(null);
        gallery.setOnClickListener(null);
        photo.setOnClickListener(null);
        importContacts.setOnClickListener(null);

        // The circle menu is animated back on every pause.
        animateMoveMenuBack(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this the presenter holds no view.
        presenter.detachView();
    }

    @Override
    public void onBackPressed() {
        // While the IS_MENU_OPENED preference is true, back closes the menu instead of leaving; it
        // reads as false when unset.
        if (Helper.getSP(this, Constants.IS_MENU_OPENED, false)) {
            animateMoveMenuBack(menu);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.left_back_in, R.anim.left_back_out);
        }
    }

    @Override
    public void requestContactsForMenu() {
        // The menu's contact entry goes through the same presenter request as the import button.
        presenter.requestContact();
    }

    TextView birthDate;
    TextView sex;
    ImageView gallery;
    ImageView photo;
    Button add;
    Button importContacts;
    CircleMenuView menu;
    AddCardPresenter presenter;

    private void init() {
        super.setName(findViewById(R.id.et_name));
        birthDate = findViewById(R.id.birth_date);
        sex = findViewById(R.id.sex_picker);
        gallery = findViewById(R.id.gallery_picker);
        photo = findViewById(R.id.photo_picker);
        add = findViewById(R.id.add_new);
        importContacts = findViewById(R.id.add_contacts_import);
        menu = findViewById(R.id.circle_menu);
        // default sex
        super.setSavedValues(new SavedValues(this));
        // Every new form starts as female; a restored state overrides this in
        // onRestoreInstanceState.
        savedValues.sex = Constants.SEX_FEMALE;
        changeSex(savedValues.sex);
    }

    void shakeName() {
        name.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
    }

    void shakeDate() {
        birthDate.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
    }

    void disableAdd() {
        // Only clickability is cleared; the click listener stays attached.
        add.setClickable(false);
    }

    /**
     * Builds a fresh snapshot on each call; the name comes from the base-class field set in init.
     */
    AddCardContainer getData() {
        final AddCardContainer data = new AddCardContainer();
        data.setName(name.getText().toString());
        data.setbDate(birthDate.getText().toString());
        data.setImgUri(savedValues.imgUri);
        data.setSex(savedValues.sex);
        return data;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        presenter.onRequestPermission(
                requestCode,
                permissions,
                grantResults
        );
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the date text, image and sex are saved here; the keys are shared with
        // onRestoreInstanceState.
        outState.putString(Constants.ACA_SAVE_DATE, birthDate.getText().toString());
        outState.putString(Constants.ACA_SAVE_IMG_URI, savedValues.imgUri);
        outState.putInt(Constants.ACA_SAVE_SEX, savedValues.sex);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        birthDate.setText(savedInstanceState.getString(Constants.ACA_SAVE_DATE));
        savedValues.imgUri = savedInstanceState.getString(Constants.ACA_SAVE_IMG_URI);
        // The restored image is shown on the gallery button itself.
        gallery.setImageURI(Uri.parse(savedValues.imgUri));
        savedValues.sex = savedInstanceState.getInt(Constants.ACA_SAVE_SEX);
        // The restored sex goes through changeSex as in init, so both paths display it the same
        // way.
        changeSex(savedValues.sex);
    }
}
