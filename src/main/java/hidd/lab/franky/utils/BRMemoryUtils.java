/*
 * Answers limit checks made before adding cards or writing a backup. Each card-count check opens a
 * readable database through HelperDB, runs COUNT(*) on cards and closes it. isPremiumLimited also
 * adds the contacts waiting to be imported and applies only while the not-purchased flag is set.
 * The backup check compares an estimated size in bytes with a fixed ceiling.
 */
package hidd.lab.franky.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.StatFs;

import hidd.lab.franky.Constants;
import hidd.lab.franky.ContactImportViewStartScreen;
import hidd.lab.franky.Helper;
import hidd.lab.franky.HelperDB;

import java.io.File;

public class BRMemoryUtils {

    public static boolean isEnoughInternalSpace() {
        long availableMegs;

        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize, blockCount;
        blockSize = statFs.getBlockSizeLong();
        blockCount = statFs.getAvailableBlocksLong();
        // Integer division truncates. Example: 10000 free blocks of 4096 bytes is 40960000 bytes,
        // which becomes 39 MB and passes the 30 MB threshold.
        availableMegs = (blockCount * blockSize) / 1024 / 1024;

        return availableMegs >= 30;
    }

    // approximate size of a backup: database, its journal and all stored files, plus a fixed margin
    private static long getBackupSize(Activity activity) {
        // File.length returns 0 for a missing file, so an absent journal adds nothing to the
        // total.
        long databaseFileSize = activity.getDatabasePath("brdb").length();
        long databaseFileJournalSize = activity.getDatabasePath("brdb-journal").length();
        long imagesSize = 0;
        File[] storedFiles = activity.getFilesDir().listFiles();
        if (storedFiles != null) {
            for (File imageFile : storedFiles) {
                imagesSize += imageFile.length();
            }
        }

        // The 10000-byte constant is a fixed margin added to the measured sizes.
        return databaseFileSize + imagesSize + 10000 + databaseFileJournalSize;
    }

    public static boolean isPremiumLimited(Activity activity) {
        HelperDB helperDB = new HelperDB(activity);
        SQLiteDatabase database = helperDB.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM cards", null);
        int profilesCount = 0;
        if (cursor != null) {
            cursor.moveToFirst();
            profilesCount = cursor.getInt(cursor.getColumnIndexOrThrow("COUNT(*)"));
            cursor.close();
        }
        database.close();

        int profilesToAddCount = ContactImportViewStartScreen.getMappingIds(activity).size();
        // Cards already stored plus pending imports must reach WITHOUT_SUBS_MAX. The flag defaults
        // to true, so a user with no stored purchase state counts as unsubscribed.
        return ((profilesCount + profilesToAddCount) >= Constants.WITHOUT_SUBS_MAX) && (Helper.getSP(activity, Constants.IS_SUB_NOT_PURCHASED, true));
    }

    public static boolean isBackupLimited(Activity activity, String backupFileUri) {
        // The total is in bytes: the estimated backup size plus the given file's length, which is
        // 0 if the path does not exist, compared with 24500000.
        return (getBackupSize(activity) + new File(backupFileUri).length()) > 24500000;
    }

    public static boolean isQuantityLimited(Context context) {
        HelperDB helperDB = new HelperDB(context);
        SQLiteDatabase database = helperDB.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM cards", null);
        int profilesCount = 0;
        if (cursor != null) {
            cursor.moveToFirst();
            profilesCount = cursor.getInt(cursor.getColumnIndexOrThrow("COUNT(*)"));
            cursor.close();
        }
        database.close();

        // The limit is reached once the count equals ITEMS_MAX, not only when it exceeds it.
        return (profilesCount >= Constants.ITEMS_MAX);
    }

    public static boolean isProfilesCountMoreOrEq(Context context, int quantityLimit) {
        HelperDB helperDB = new HelperDB(context);
        SQLiteDatabase database = helperDB.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM cards", null);
        int profilesCount = 0;
        if (cursor != null) {
            cursor.moveToFirst();
            profilesCount = cursor.getInt(cursor.getColumnIndexOrThrow("COUNT(*)"));
            cursor.close();
        }
        database.close();

        return (profilesCount >= quantityLimit);
    }

    /**
     * Counts every row in cards, with no filter on how a card was added.
     */
    public static int getManuallyAddedProfilesCount(Context context) {
        HelperDB helperDB = new HelperDB(context);
        SQLiteDatabase database = helperDB.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM cards", null);
        int profilesCount = 0;
        if (cursor != null) {
            cursor.moveToFirst();
            profilesCount = cursor.getInt(cursor.getColumnIndexOrThrow("COUNT(*)"));
            cursor.close();
        }
        database.close();

        return profilesCount;
    }

}
