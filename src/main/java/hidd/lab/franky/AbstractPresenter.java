/*
 * Drives the profile-picture flow for an activity. It asks for the storage, media or camera
 * permission the running Android version needs, then opens a gallery picker or the camera. Results
 * go through onActivityResult into a square UCrop crop, whose output is shown in the
 * gallery_picker view and stored in savedValues.imgUri. The activity given to setAbstractView is
 * the context, launcher and result target for every step, so it must be set first. The camera path
 * keeps its state in filePathForCaptureAndCropDelete, which is written when the capture starts and
 * read when its result arrives.
 */
package hidd.lab.franky;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.yalantis.ucrop.UCrop;

import hidd.lab.franky.utils.BRFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

abstract class AbstractPresenter extends RightPresenter
{
	/**
	 * The host activity, used as context, permission requester, result launcher and owner of
	 * savedValues; it stays null until setAbstractView runs, so every other method depends on that
	 * call coming first.
	 */
	private ActivityBaseAbstract abstractView;

    /**
     * Holds "file:" plus the absolute path of the cache file the camera writes to; it is set only
     * when a capture intent is actually sent, and read back when CAMERA_REQUEST_CODE returns OK.
     */
    private String filePathForCaptureAndCropDelete;

	/**
	 * Photo picker launcher for Android 13 and later; only registerForActivityResultGalleryAbsPres
	 * assigns it.
	 */
	private ActivityResultLauncher<PickVisualMediaRequest> pickMedia;

	void setAbstractView(ActivityBaseAbstract abView)
	{
		abstractView = abView;
        // Hands the same activity and this presenter to the superclass so both layers work with
        // one view.
        super.attachView(abstractView);
        super.setAbstractPresenter(this);
	}

    /**
     * Chooses a path by API level. From 23 through 32 it checks READ_EXTERNAL_STORAGE and uses the
     * ACTION_PICK intent. From 33 up it checks READ_MEDIA_IMAGES and uses the photo picker. Older
     * versions send the intent at once, because permissions there are granted at install time.
     * When a permission is missing, only the request is made, and the two request codes keep the
     * cases apart.
     */
    void requestGalleryImage()
    {
        // Android 6.0 up to Android 12: storage permission is requested at runtime
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
        {
            if(ContextCompat.checkSelfPermission(abstractView, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            {
                requestGalleryImageSendIntent();
            }
            else
            {
               ActivityCompat.requestPermissions(abstractView, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, Constants.READ_EX_ST_PERMISSION_CODE);
            }
        }
        else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU))
        {
            if(ContextCompat.checkSelfPermission(abstractView, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED)
            {
                requestGalleryImageNew();
            }
            else
            {
                ActivityCompat.requestPermissions(abstractView, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, Constants.READ_MEDIA_PERMISSION_CODE);
            }
        }
        else
            {
            requestGalleryImageSendIntent();
        }
    }

    private void requestGalleryImageSendIntent()
    {
        Intent pick = new Intent(Intent.ACTION_PICK);
        pick.setType("image/*");
        // The chosen image comes back to the activity under GALLERY_REQUEST_CODE, the code the
        // gallery branch of onActivityResult matches.
        abstractView.startActivityForResult(pick, Constants.GALLERY_REQUEST_CODE);
    }

    /**
     * AndroidX requires result launchers to be registered before the activity is started, so this
     * must run early in the activity's life and before requestGalleryImageNew uses pickMedia.
     */
    protected void registerForActivityResultGalleryAbsPres()
    {
        pickMedia = abstractView.registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri ->
        {
            if (uri != null)
            {
                // Wraps the picked URI in an Intent and feeds it to onActivityResult as a gallery
                // result, so both gallery paths share the copy-and-crop code; a null URI means the
                // picker was closed, and nothing happens.
                Intent intent = new Intent();
                intent.setData(uri);
                onActivityResult(Constants.GALLERY_REQUEST_CODE, Activity.RESULT_OK, intent);
            }
        });
    }

    private void requestGalleryImageNew()
    {
        pickMedia.launch(new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                .build());
    }

    void requestCameraCapture()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) // Check if build version is higher or equal Android 6.0
        {
            if(ContextCompat.checkSelfPermission(abstractView, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                requestCameraCaptureSendIntent();
            else
                ActivityCompat.requestPermissions(abstractView, new String[]{Manifest.permission.CAMERA}, Constants.CAMERA_PERMISSION_CODE);
        }
        else
        {
            requestCameraCaptureSendIntent();
        }
    }

    private void requestCameraCaptureSendIntent()
    {
        Intent createCameraImg = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app handles ACTION_IMAGE_CAPTURE, nothing is launched and the stored path keeps
        // its earlier value.
        if (createCameraImg.resolveActivity(abstractView.getPackageManager()) != null)
        {
            // Create the File where the photo should go
            File photoFile = BRFileUtils.createEmptyFileInCacheDir(abstractView);

            // The "file:" prefix makes Uri.parse in the camera result branch yield a file URI to
            // this same cache file.
            filePathForCaptureAndCropDelete = "file:" + photoFile.getAbsolutePath();
            // Get access to this file by FileProvider
            Uri photoURI = FileProvider.getUriForFile(abstractView,
                    "hidd.lab.franky", photoFile);

            createCameraImg.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            abstractView.startActivityForResult(createCameraImg, Constants.CAMERA_REQUEST_CODE);
        }
    }

    /**
     * Starts UCrop on the given activity; its result arrives there under UCrop.REQUEST_CROP.
     */
    private void cropImage(Uri uriFrom, Uri uriTo, AppCompatActivity activity)
    {
        UCrop.Options options = new UCrop.Options();
        options.setCircleDimmedLayer(true);
        options.setCompressionQuality(80);
        options.setMaxBitmapSize(2000);
        options.setToolbarTitle(activity.getString(R.string.image_cropper_title));

        // limit the result size for a profile picture
        UCrop.of(uriFrom, uriTo).withOptions(options)
                .withMaxResultSize(500, 500)
                .withAspectRatio(5f, 5f)
                .start(activity);
    }

    /**
     * Dispatches on pairs of request and result codes; any other pair is ignored.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == Constants.GALLERY_REQUEST_CODE && resultCode == Activity.RESULT_OK)
        {
            /**
             * Catch the gallery image data
             */
            final Uri imageUri = data.getData();

            // output file
            File fileOut = BRFileUtils.createEmptyFileInCacheDir(abstractView);

            Uri cropSourceUri;

            // On Android 10 and later the picked image is copied through a read-only file
            // descriptor into a new cache file, so UCrop crops a file URI rather than the content
            // URI. If the copy throws IOException, the original URI is used instead. A null URI or
            // null descriptor ends the method with no crop.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
            {
                if (imageUri == null)
                    return;
                try
                {
                    // copy the picked image into the cache dir
                    ParcelFileDescriptor parcelFileDescriptor = abstractView.getContentResolver().openFileDescriptor(imageUri, "r", null);
                    if (parcelFileDescriptor == null)
                        return;

                    FileInputStream fileInputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor());

                    File copyFile = BRFileUtils.createEmptyFileInCacheDir(abstractView);

                    FileOutputStream fileOutputStream = new FileOutputStream(copyFile);

                    // IOUtils.copy streams all bytes from the descriptor into copyFile.
                    IOUtils.copy(fileInputStream, fileOutputStream);
                    // Closing the descriptor also closes the input stream that reads it.
                    fileOutputStream.close();
                    parcelFileDescriptor.close();

                    cropSourceUri = Uri.fromFile(copyFile);
                }

                catch (IOException e)
                {
                    e.printStackTrace();
                    cropSourceUri = imageUri;
                }
            }
            else
            {
                cropSourceUri = imageUri;
            }

            // Gallery crops write to fileOut, a separate cache file, so the crop source is left as
            // it is.
            cropImage(cropSourceUri, Uri.fromFile(fileOut), abstractView);
        }
        else if (requestCode == Constants.CAMERA_REQUEST_CODE && resultCode == Activity.RESULT_OK)
        {
            /**
             * Catch the camera image data
             */
            try
            {
                // Uri.parse throws NullPointerException when no capture path was stored, and the
                // catch turns that into a toast asking for the camera permission.
                final Uri imageUri = Uri.parse(filePathForCaptureAndCropDelete);
                // Source and destination are the same URI, so the cropped image replaces the
                // captured photo in its cache file.
                cropImage(imageUri, imageUri, abstractView);
            }
            catch (NullPointerException e)
            {
                abstractView.showToastLong(R.string.camera_permission_ask_msg);
            }
        }
        else if (requestCode == Constants.CAMERA_REQUEST_CODE && resultCode == Activity.RESULT_CANCELED)
        {
            // On a cancelled capture, clearCache gets a File built from the string currently in
            // savedValues.imgUri.
            BRFileUtils.clearCache(abstractView, new File(abstractView.savedValues.imgUri));
        }
        else if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK)
        {
            // after crop - get crop uri
            final Uri resultUri = UCrop.getOutput(data);
            final ImageView galleryPicker = abstractView.findViewById(R.id.gallery_picker);
            galleryPicker.setImageURI(resultUri);

            // The crop URI is kept as a string in the shared SavedValues, the same field the
            // cancel branches pass to clearCache.
            abstractView.savedValues.imgUri = resultUri.toString();

            // delete not cropped image which saved in cache
            BRFileUtils.clearCache(abstractView, new File(abstractView.savedValues.imgUri));
        }
        else if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_CANCELED)
        {
            BRFileUtils.clearCache(abstractView, new File(abstractView.savedValues.imgUri));
        }

    }

    /**
     * Maps an image path to a file with the same name in the app's internal files directory and
     * returns the default drawable URI unchanged. For example, a path ending in "/cache/abc.jpg"
     * becomes the files directory plus "/abc.jpg". Because split drops trailing empty strings, a
     * trailing slash still yields the last real segment.
     */
    String changePathForNotDefImg(String pathFrom)
    {
        if (pathFrom.equals(BRFileUtils.getDefaultImageDrawableURI(abstractView)))
            return BRFileUtils.getDefaultImageDrawableURI(abstractView);
        else
        {
            String[] arrayPathFrom = pathFrom.split("/");
            return new File(abstractView.getFilesDir(), arrayPathFrom[arrayPathFrom.length - 1]).toString();
        }
    }
}
