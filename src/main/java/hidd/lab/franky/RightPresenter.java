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
        // msgNotAsk is shown when the rationale may no longer be shown. msgPermissionAsk is shown
        // when it still may be.
        int msgNotAsk = R.string.permission_not_ask_msg, msgPermissionAsk;

        //choice message that asks for the permission
        switch (requestCode) {
            // The two gallery codes (storage and media images) share a message and an action.
            case Constants.NOTIFICATIONS_PERMISSION_CODE:
                msgPermissionAsk = R.string.notification_permission_ask_msg;
                break;

            case Constants.READ_EX_ST_PERMISSION_CODE:
                msgPermissionAsk = R.string.read_ext_st_permission_ask_msg;
                break;

            case Constants.CAMERA_PERMISSION_CODE:
                msgPermissionAsk = R.string.camera_permission_ask_msg;
                break;

            case Constants.CONTACTS_PERMISSION_CODE:
                msgPermissionAsk = R.string.contacts_permission_ask_msg;
                break;

            case Constants.READ_MEDIA_PERMISSION_CODE:
                msgPermissionAsk = R.string.read_ext_st_permission_ask_msg;
                break;

            default:
                msgPermissionAsk = 0;
                break;
        }

        // Every code except the contacts one asks for one permission and reads only the first
        // result, which the return above makes sure of.
        if(requestCode != Constants.CONTACTS_PERMISSION_CODE && (grantResults[0] == PackageManager.PERMISSION_DENIED)) {
            //DENIED
            if(!ActivityCompat.shouldShowRequestPermissionRationale(this.baseView, permissions[0])) {
                baseView.showToastLong(msgNotAsk);
            } else {
                baseView.showToastLong(msgPermissionAsk);
            }
        } else if(requestCode == Constants.CONTACTS_PERMISSION_CODE && this.hasAtLeastOnePermissionDenied(grantResults)) {
            //at least one is DENIED
            if(this.baseView instanceof ActivityWelcome) {
                Helper.setSPFirstRunFile(baseView, Constants.TO_SKIP_WELCOME_SCREENS, true);
                this.baseView.startActivity(new Intent(this.baseView, ListMainView.class));
                this.baseView.finish();
            } else {
                if(this.hasAtLeastOneNegativeShowRequestPermissionRationale(permissions)) {
                    baseView.showToastLong(msgNotAsk);
                } else {
                    baseView.showToastLong(msgPermissionAsk);
                }
            }
        } else {
            //ACCEPTED
            switch (requestCode) {
                case Constants.CONTACTS_PERMISSION_CODE:
                    this.toImport();
                    break;

                case Constants.CAMERA_PERMISSION_CODE:
                    abstractPresenter.requestCameraCapture();
                    break;

                case Constants.READ_EX_ST_PERMISSION_CODE:
                case Constants.READ_MEDIA_PERMISSION_CODE:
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
                ActivityCompat.requestPermissions(this.baseView, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, Constants.CONTACTS_PERMISSION_CODE);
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
