/*
 * Hosts the settings screen: it applies the custom theme, adds edge-to-edge padding on API 35 and
 * up, and places a SettingsFragment into R.id.content. It also owns the RightPresenter that the
 * fragment uses for contact import, attaching it in onCreate, forwarding permission results to it
 * and detaching it in onDestroy.
 */
package hidd.lab.franky;

import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import hidd.lab.franky.locale.BaseActivity;

@SuppressWarnings("all")
public class SettingsView extends BaseActivity {

    /**
     * Package-private so SettingsFragment can reach it by casting its host activity.
     */
    RightPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applies the custom theme before the layout is inflated
        Helper.setCustomTheme(this);

        setContentView(R.layout.activity_settings);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            getWindow().setDecorFitsSystemWindows(false);
            // Pads the content view by the system bar insets, so the layout stays clear of the
            // status and navigation bars once the window no longer fits them itself.
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                return insets;
            });
        }

        overridePendingTransition(R.anim.left_in, R.anim.left_out);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content, new SettingsFragment())
                .commit();

        presenter = new RightPresenter();
        presenter.attachView(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        SettingsView.this.overridePendingTransition(R.anim.left_back_in, R.anim.left_back_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        presenter.detachView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        presenter.onRequestPermission(requestCode, permissions, grantResults);
    }
}
