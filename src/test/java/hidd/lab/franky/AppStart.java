package hidd.lab.franky;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.contacts.ContactsProviderStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on its host, Robolectric: the device's part and no more. It registers the phone's contacts
 * store (a stand-in) and the free space of its storage, grants the runtime permissions that the app asks for,
 * launches ActivitySplash as the launcher does and follows the screens that it opens to the one that stays,
 * printing each one's texts and saving a screenshot under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    @Test
    public void start() throws Exception {
        launch(RuntimeEnvironment.getApplication());
    }

    /** Launches the app and returns the screens in the order that they opened. */
    static List<Activity> launch(Application app) throws Exception {
        // The device keeps its contacts store across launches, and has room on its storage.
        if (app.getContentResolver().acquireContentProviderClient("com.android.contacts") == null)
            Robolectric.setupContentProvider(ContactsProviderStandIn.class, "com.android.contacts");
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4_000_000, 2_000_000, 2_000_000);
        while (shadowOf(app).getNextStartedActivity() != null) ; // what an earlier run left
        List<Activity> screens = new ArrayList<>();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            settle();
            grantRequestedPermissions(app, activity);
            // the next screen is the newest start, past the permission requests; a recreated screen repeats its
            // older starts
            do intent = shadowOf(activity).getNextStartedActivity();
            while (intent != null && intent.getComponent() == null);
            while (shadowOf(app).getNextStartedActivity() != null) ;
            // AppCompat recreates a screen when the night mode is first set: the new instance stands for it.
            if (intent != null && intent.getComponent().getClassName().equals(activity.getClass().getName())) continue;
            screens.add(activity);
            show(activity, screens.size());
        }
        return screens;
    }

    /** Answers the app's permission requests as a user who allows them. */
    static void grantRequestedPermissions(Application app, Activity activity) {
        answerPermissions(app, activity, true);
    }

    /** Answers the screen's pending permission requests through the system's result, as a user would. */
    static void answerPermissions(Application app, Activity screen, boolean allow) {
        ShadowActivity.IntentForResult request;
        while ((request = shadowOf(screen).peekNextStartedActivityForResult()) != null
                && request.intent.hasExtra(NAMES)) {
            shadowOf(screen).getNextStartedActivityForResult();
            String[] names = request.intent.getStringArrayExtra(NAMES);
            int[] results = new int[names.length];
            if (allow) shadowOf(app).grantPermissions(names);
            else Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK,
                    new Intent().putExtra(NAMES, names).putExtra(RESULTS, results));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
    }

    /** Lets the screen's delayed work and its background tasks (card loading) finish, as time passes. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
            Thread.sleep(10);
        }
    }

    private static void show(Activity activity, int n) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Screen " + n + ": " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : ""));
        for (String text : texts) System.out.println("  " + text);
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target", "screen" + n + "-" + activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  screenshot: " + png.getPath());
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }
}
