/*
 * Manages card images stored as files in the app's cache and files directories. A new image gets a
 * "br<millis>.jpeg" name in the cache. moveFileFromCacheToFiles then finds it by the last path
 * segment, reads its bytes and writes them into the files directory under the same name.
 * deleteNotBoundedImages later removes every file in that directory whose name no card row
 * references in cards.path_to_image. Other helpers clear the cache except for one file and write a
 * raw resource out to a path.
 */
package hidd.lab.franky.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import hidd.lab.franky.Constants;
import hidd.lab.franky.HelperDB;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class BRFileUtils {

    public static File createEmptyFileInCacheDir(ContextWrapper cw) {
        // Names come from the current millisecond, so two calls within the same millisecond give
        // the same name. Only the File object is created, not a file on disk.
        String imageFileName = "br" + System.currentTimeMillis() + ".jpeg";
        return new File(cw.getCacheDir(), imageFileName);
    }

    public static File createEmptyFileInFilesDir(ContextWrapper cw) {
        String imageFileName = "br" + System.currentTimeMillis() + ".jpeg";
        return new File(cw.getFilesDir(), imageFileName);
    }

    /**
     * Only builds the path; the file itself appears only once something writes it, such as
     * createFileFromDrawable.
     */
    public static String getDefaultImageDrawableURI(Context context) {
        File directory = new File(context.getFilesDir(), Constants.DEFAULT_MUFFIN_DIR);
        return directory.getAbsolutePath() + "/" + Constants.DEFAULT_MUFFIN_FILE;
    }

    public static File getFileByUri(File directory, String uri) {
        File file = null;
        // Matching uses only the last segment, e.g. "a/b/br123.jpeg" becomes "br123.jpeg". The
        // result is null when nothing matches or the directory cannot be listed.
        String imageName = uri.split("/")[uri.split("/").length - 1];
        File[] fileArray = directory.listFiles();
        if (fileArray != null) {
            for (File imageFile : fileArray) {
                if (imageFile.getName().equals(imageName)) {
                    file = imageFile;
                }
            }
        }
        return file;
    }

    public static byte[] getFileBytes(File file) {
        byte[] dataBytes = null;
        if (file != null) {
            // The buffer size comes from the file length cast to int; a null file gives a null
            // result, which createFileFromBytes treats as a failure.
            dataBytes = new byte[(int) file.length()];
            //convert file into array of bytes
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
                fileInputStream.read(dataBytes);
                fileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return dataBytes;
    }

    //@non_null activity
    public static void deleteFile(Activity activity, File file) {
        if (file != null) {
            // Context.deleteFile removes by name from the app's files directory, whatever
            // directory the given File points to.
            activity.deleteFile(file.getName());
        }
    }

    /**
     * Writes into filesDirectory under targetFile's name; targetFile's own directory is not used.
     * Returns true once written; null input or an IO failure returns false.
     */
    public static boolean createFileFromBytes(File filesDirectory, byte[] dataBytes, File targetFile) {
        if (targetFile == null || dataBytes == null) return false;
        String name = targetFile.getName();
        try {
            //convert array of bytes into file
            InputStream inputStream = new ByteArrayInputStream(dataBytes);
            File outputFile = new File(filesDirectory, name);
            OutputStream out = new FileOutputStream(outputFile);
            int read = 0;
            byte[] bytes = new byte[1024];
            // Copies in 1024-byte chunks until the stream reports -1 at its end.
            while ((read = inputStream.read(bytes, 0, 1024)) != -1) {
                out.write(bytes, 0, read);
            }
            inputStream.close();
            out.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A file is deleted only when its name differs from every bound name, which means counter
     * reaches images.size(). Example: bound names ["a.jpeg","b.jpeg"]; "c.jpeg" reaches 2 and is
     * deleted, while "a.jpeg" stops at 1 and is kept. If no card has an image, the inner loop
     * never runs and nothing is deleted.
     */
    public static void deleteNotBoundedImages(Context context) {
        File[] filesDirImages = context.getFilesDir().listFiles();
        ArrayList<String> images = getBoundedImages(context);
        if (filesDirImages != null) {
            for (File file : filesDirImages) {
                int counter = 0;
                for (String uri : images) {
                    if (!file.getName().equals(uri)) {
                        counter++;
                    }
                    if (counter == images.size()) {
                        file.delete();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Collects the last path segment of every card's path_to_image so the names can be compared
     * with names in the files directory; duplicates are kept.
     */
    private static ArrayList<String> getBoundedImages(Context context) {
        HelperDB helperDB = new HelperDB(context);
        SQLiteDatabase database = helperDB.getReadableDatabase();

        ArrayList<String> images = new ArrayList<>();
        Cursor allPaths = database.query(
                "cards",
                new String[]{"path_to_image"},
                null,
                null,
                null,
                null,
                null
        );

        if (allPaths.moveToFirst()) {
            do {
                String path = allPaths.getString(allPaths.getColumnIndexOrThrow("path_to_image"));
                String photoName = path.split("/")[path.split("/").length - 1];
                images.add(photoName);
            } while (allPaths.moveToNext());
        }

        allPaths.close();
        database.close();

        return images;
    }

    /**
     * Copies the file into filesDir before deleting the cache copy. If the file is not found, the
     * copy step receives null and writes nothing. The cache copy stays when the copy fails.
     */
    public static void moveFileFromCacheToFiles(Context context, String imageUri) {
        File cacheDirectory = context.getCacheDir();
        File croppedImage = BRFileUtils.getFileByUri(cacheDirectory, imageUri);
        // croppedImage serves as the target only to supply the file name; the copy is written into
        // getFilesDir().
        boolean copied = BRFileUtils.createFileFromBytes(
                context.getFilesDir(),
                BRFileUtils.getFileBytes(croppedImage),
                croppedImage);

        if (copied && croppedImage.exists()) {
            croppedImage.delete();
        }
    }

    /**
     * Deletes every cache entry except the one named like the given file. The result is false
     * after this sweep; true comes only when the cache path is a plain file that was deleted.
     */
    public static boolean clearCache(Context context, File onlyThisFileRemainingFile) {
        File cacheDirectory = context.getCacheDir();
        if (cacheDirectory != null && cacheDirectory.isDirectory()) {
            File[] cacheFiles = cacheDirectory.listFiles();
            if (cacheFiles != null) {
                for (File file : cacheFiles) {
                    if (!file.getName().equals(onlyThisFileRemainingFile.getName())) {
                        file.delete();
                    }
                }
            }
        } else if (cacheDirectory != null && cacheDirectory.isFile()){
            return cacheDirectory.delete();
        }
        return false;
    }

    public static void createFileFromDrawable(Context context, String newFilePath, int rawDrawableResource) {

        try {
            File outputFile = new File(newFilePath);
            // Opened first, so a failing output leaves no resource stream open.
            OutputStream outputStream = new FileOutputStream(outputFile);
            InputStream inputStream = context.getResources().openRawResource(rawDrawableResource);

            /* Copy method */
            byte[] buff = new byte[1024];
            int length;

            // The loop stops when read returns -1 at end of stream, or 0.
            while ((length = inputStream.read(buff)) > 0) {
                outputStream.write(buff, 0, length);
            }

            outputStream.close();
            inputStream.close();

        } catch (IOException e) {
        }
    }

}
