package hidd.lab.franky;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import hidd.lab.franky.locale.BaseActivity;

/**
 * Handles permission request results and the path to contact import for the bound activity. Calls
 * need an attached view.
 */
public class RightPresenter {
    private BaseActivity baseView;
    private AbstractPresenter abstractPresenter;


    /**
     * Binds the view.
     *
     * @param view View
     */
    protected void attachView(BaseActivity view) {
        this.baseView = view;
    }

    /**
     * Removes the view.
     */
    void detachView() {
        this.baseView = null;
    }

    /**
     * Binds the presenter.
     */
    protected void setAbstractPresenter(AbstractPresenter abstractPresenter) {
        this.abstractPresenter = abstractPresenter;
    }


    //---------------------- METHODS

    void onRequestPermission(int requestCode, String[] permissions, int[] grantResults) {
        // An interrupted request delivers empty arrays: it is a cancellation, and nothing happens.
        if (grantResults.length == 0) return;
        // msgResId is shown when the rationale may no longer be shown. msgWillNotAskMore is shown
        // when it still may be.
        int msgResId = R.string.permission_not_ask_msg, msgWillNotAskMore;

        //choice message what will not ask permission
        switch (requestCode) {
            // Request codes: 4 notifications, 1 and 5 gallery, 2 camera, 3 contacts. Codes 1 and 5
            // share a message and an action.
            case 4:
                msgWillNotAskMore = R.string.notification_permission_ask_msg;
                break;

            case 1:
                msgWillNotAskMore = R.string.read_ext_st_permission_ask_msg;
                break;

            case 2:
                msgWillNotAskMore = R.string.camera_permission_ask_msg;
                break;

            case 3:
                msgWillNotAskMore = R.string.contacts_permission_ask_msg;
                break;

            case 5:
                msgWillNotAskMore = R.string.read_ext_st_permission_ask_msg;
                break;

            default:
                msgWillNotAskMore = 0;
                break;
        }

        // Every code except 3 asks for one permission and reads only the first result, which
        // the return above makes sure of.
        if(requestCode != 3 && (grantResults[0] == PackageManager.PERMISSION_DENIED)) {
            //DENIED
            if(!ActivityCompat.shouldShowRequestPermissionRationale(this.baseView, permissions[0])) {
                baseView.showToastLong(msgResId);
            } else {
                baseView.showToastLong(msgWillNotAskMore);
            }
        } else if(requestCode == 3 && this.hasAtLeastOnePermissionDenied(grantResults)) {
            //at least one is DENIED
            if(this.baseView instanceof ActivityWelcome) {
                Helper.setSPFirstRunFile(baseView, Constants.TO_SKIP_WELCOME_SCREENS, true);
                this.baseView.startActivity(new Intent(this.baseView, ListMainView.class));
                this.baseView.finish();
            } else {
                if(this.hasAtLeastOneNegativeShowRequestPermissionRationale(permissions)) {
                    baseView.showToastLong(msgResId);
                } else {
                    baseView.showToastLong(msgWillNotAskMore);
                }
            }
        } else {
            //ACCEPTED
            switch (requestCode) {
                case 3:
                    this.toImport();
                    break;

                case 2:
                    abstractPresenter.requestCameraCapture();
                    break;

                case 1:
                case 5:
                    abstractPresenter.requestGalleryImage();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Preliminary verification to transition to the screen of imports of the contacts giving for
     * obvious reasons before the permissions of access to the contacts.
     */
    void requestContact() {
        // Below API 23 permissions are granted at install, so import opens directly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(ContextCompat.checkSelfPermission(this.baseView, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this.baseView, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED)
                this.toImport();
            else
                ActivityCompat.requestPermissions(this.baseView, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 3);
        } else {
            this.toImport();
        }
    }

    /**
     * Transition to the screen with the contacts.
     */
    void toImport() {
        this.baseView.startActivity(new Intent(this.baseView, ContactImportViewStartScreen.class).setPackage(this.baseView.getPackageName()));
        // ListMainView stays on the back stack. Any other screen is finished so Back does not
        // return to it.
        if(!(this.baseView instanceof ListMainView)) this.baseView.finish();
    }

    /**
     * At least one permission was denied.
     *
     * @param grantResults results of request
     * @return boolean
     */
    private boolean hasAtLeastOnePermissionDenied(int[] grantResults) {
        for(int i : grantResults)
            if(i == PackageManager.PERMISSION_DENIED)
                return true;

        return false;
    }

    /**
     * At least one permission has denied definitively.
     *
     * @param permissions array of permissions
     * @return boolean
     */
    private boolean hasAtLeastOneNegativeShowRequestPermissionRationale(String[] permissions) {
        for(String permission : permissions)
            if(!ActivityCompat.shouldShowRequestPermissionRationale(this.baseView, permission))
                return true;

        return false;
    }

}
