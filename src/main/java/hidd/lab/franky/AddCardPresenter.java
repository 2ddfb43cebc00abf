/*
 * Checks the add form and saves a new card. add reads a snapshot from the view and tests, in
 * order, for an empty name, an empty date, then the premium, count, backup-size and free-space
 * limits. It stops at the first failure with a toast. Otherwise it builds the row and has the
 * model insert it. Once the insert finishes, the image is moved out of the cache, unbound images
 * are deleted and the activity finishes.
 */
package hidd.lab.franky;

import android.content.ContentValues;

import hidd.lab.franky.billing.PlayBilling;
import hidd.lab.franky.utils.BRFileUtils;
import hidd.lab.franky.utils.BRMemoryUtils;

import java.util.Locale;

class AddCardPresenter extends AbstractPresenter {

    private AddCardView view;
    private AddCardModel model;

    AddCardPresenter(final AddCardModel model) {
        this.model = model;
    }

    void attachView(final AddCardView view) {
        this.view = view;
        initializeViewForParent(view);
    }

    @Override
    void detachView() {
        this.view = null;
    }

    private void initializeViewForParent(final ActivityBaseAbstract activityBaseAbstract) {
        super.setAbstractView(activityBaseAbstract);
    }

    /**
     * Add new contact.
     */
    void add() {
        final AddCardContainer data = view.getData();
        final String name = data.getName();
        final String bDate = data.getbDate();
        final String imgUri = changePathForNotDefImg(data.getImgUri());
        final int sex = data.getSex();

        // Because of trim, a name of only spaces counts as empty and shakes the field.
        if (name.trim().isEmpty()) {
            view.showToastShort(R.string.warn_name_empty);
            view.shakeName();
            return;
        } else if (bDate.isEmpty()) {
            view.showToastShort(R.string.warn_date_empty);
            view.shakeDate();
            return;
        } else if (BRMemoryUtils.isPremiumLimited(view)) {
            if (view != null) {
                view.showToastLong(R.string.warn_subscription);
                // The subscribe screen opens only while the activity is not already finishing.
                if (!view.isFinishing()) {
                    PlayBilling.getInstance().showSubscribeActivity(view);
                }
            }
            return;
        } else if (BRMemoryUtils.isQuantityLimited(view)) {
            view.showToastLong(R.string.warn_quantity_limit);
            return;
        } else if (BRMemoryUtils.isBackupLimited(view, imgUri)) {
            view.showToastLong(R.string.warn_25mb_limit);
            return;
        } else if (!BRMemoryUtils.isEnoughInternalSpace()) {
            view.showToastLong(R.string.warn_out_of_space);
            return;
        }
        // The add button goes unclickable at once, so a quick second tap cannot start another
        // insert; a message to the helper handler follows after 200 ms.
        view.disableAdd();
        new Helper.HandlerSetClickableView(view.add).sendEmptyMessageDelayed(0, 200);

        final ContentValues values = new ContentValues();
        // Capitalizes the first letter of the trimmed name: "  anna " becomes "Anna". The
        // empty-name check above ensures substring(0, 1) has a character to take.
        final String fixedName = name.trim().substring(0, 1).toUpperCase(Locale.getDefault()) + name.trim().substring(1);
        values.put("name", fixedName);
        values.put("birth_date", bDate);
        values.put("path_to_image", imgUri);
        values.put("gift_list", "");
        values.put("sex", sex);
        model.addNewCard(
                values,
                () -> {
                    // Runs only after the insert has finished, and reads the view's current imgUri
                    // rather than the adjusted path stored in the row.
                    BRFileUtils.moveFileFromCacheToFiles(view, view.savedValues.imgUri);
                    BRFileUtils.deleteNotBoundedImages(view);
                    view.showToastShort(R.string.added);
                    view.finish();
                }
        );

        // Set as soon as the insert is started, not when it completes.
        Helper.setSP(view, Constants.BACK_AFTER_ADD_REVIEW, true);
    }

    public void registerForActivityResultGallery() {
        super.registerForActivityResultGalleryAbsPres();
    }
}
