/*
 * Shows a screen of randomly chosen greetings that the user can pick, edit and share as plain
 * text. getSubArray draws from the regular greetings, or from regular plus premium ones once the
 * subscription flag is cleared. A "load others" string is appended as the last entry, which the
 * adapter renders as the refresh button. Refreshing rebuilds the list, replays the layout
 * animation and scrolls back to the top. Billing is initialised last, and the subscription flag it
 * may update only affects lists built afterwards.
 */
package hidd.lab.franky.congrat;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hidd.lab.franky.Constants;
import hidd.lab.franky.Helper;
import hidd.lab.franky.LinedEditText;
import hidd.lab.franky.R;
import hidd.lab.franky.billing.PlayBilling;
import hidd.lab.franky.locale.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

public class CongratView extends BaseActivity {
    public RecyclerView recyclerView;
    public CongratAdapter adapter;
    ArrayList<String> container;
    private LinedEditText congratLinedText;
    private ImageView send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Helper.setCustomTheme(this);
        setContentView(R.layout.activity_congrat);

        // From API 35, the window is drawn edge to edge and the root view is padded by the
        // system-bar insets so content is not hidden behind the status or navigation bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            getWindow().setDecorFitsSystemWindows(false);
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, windowInsets) -> {
                Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
                return windowInsets;
            });
        }

        overridePendingTransition(R.anim.left_in, R.anim.left_out);

        container = getSubArray();
        // Appended last because the adapter treats the final position as the refresh row.
        container.add(getString(R.string.load_others));
        recyclerView = findViewById(R.id.rv_congrat);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter's constructor looks up the edit text in this activity, so it must come after
        // setContentView.
        adapter = new CongratAdapter(this, container, view -> refreshCongratulations());
        recyclerView.setAdapter(adapter);

        send = findViewById(R.id.send);
        congratLinedText = findViewById(R.id.multi_complete_congrat_text);
        send.setOnClickListener(view -> {
            // Empty text only produces a warning toast; nothing is shared.
            if (!congratLinedText.getText().toString().isEmpty()) {
                send.startAnimation(AnimationUtils.loadAnimation(CongratView.this, R.anim.add_photo_click_animation));
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // Puts the field's current Editable content, a CharSequence, as the shared text.
                sendIntent.putExtra(Intent.EXTRA_TEXT, congratLinedText.getText());
                startActivity(Intent.createChooser(sendIntent, null));
            } else {
                showToastShort(R.string.warn_congrat_empty);
            }
        });
        // Runs on every onCreate, so each visit sets up a new billing connection.
        PlayBilling.getInstance().initBilling(this);
    }

    private void refreshCongratulations() {
        ArrayList<String> subArray = getSubArray();
        subArray.add(getString(R.string.load_others));
        // setContainer does not notify by itself, hence the explicit notifyDataSetChanged.
        adapter.setContainer(subArray);
        adapter.notifyDataSetChanged();

        // The animation is attached after the data change and plays on the next layout pass.
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation);
        recyclerView.setLayoutAnimation(animation);

        recyclerView.scrollToPosition(0);
    }

    private ArrayList<String> getSubArray() {
        String[] regular;
        String[] array;
        // The flag defaults to true, so only regular greetings are offered until a subscription is
        // recorded.
        if (Helper.getSP(this, Constants.IS_SUB_NOT_PURCHASED, true)) {
            array = getResources().getStringArray(R.array.regular_congrats);
        } else {
            regular = getResources().getStringArray(R.array.regular_congrats);
            // Premium greetings are appended after the regular ones, and the random pick draws
            // from the combined array.
            array = ArrayUtils.addAll(regular , getResources().getStringArray(R.array.premium_congrats));
        }

        String[] congrats = Helper.getRandomSubArray(array, Constants.CONGRATS_LIMIT_TO_DISPLAY);
        // Wrapping the list in a new ArrayList is needed because Arrays.asList is fixed-size, and
        // callers add the refresh entry to the result.
        return new ArrayList<>(Arrays.asList(congrats));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse transition to the one set in onCreate.
        overridePendingTransition(R.anim.left_back_in, R.anim.left_back_out);
    }

}
