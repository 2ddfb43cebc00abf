/*
 * Subscription screen that shows the price and enables the subscribe button once billing reports a
 * price. updatePriceAndSubscribeButton polls PlayBilling on the main thread every 50 ms for about
 * ten seconds. It then wires the button either to launch billing or to a no-internet message, and
 * hides the loading panel. It runs from onCreate and again from onResume. The rest sets up
 * edge-to-edge insets, the status bar colour, slide transitions and underlined links.
 */
package hidd.lab.franky;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.text.HtmlCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import hidd.lab.franky.billing.PlayBilling;
import hidd.lab.franky.locale.BaseActivity;
import hidd.lab.franky.locale.LocaleManager;

public class ActivitySubscribe extends BaseActivity
{
	RelativeLayout loadingPanel;
	/**
	 * Reference to this activity for use inside the anonymous Runnable, where this means the
	 * Runnable itself.
	 */
	ActivitySubscribe activity;
	ImageView close;
	TextView price;
	Button subscribe;
	TextView privacyPolicy;
	TextView howToCancelSub;
    TextView subHowItWorks;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        Helper.setCustomTheme(this);

		setContentView(R.layout.activity_subscribe);

        // force edge-to-edge
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM)
        {
            // On Android 15 and later the window draws behind the system bars. The listener pads
            // the content view by the bar insets so nothing sits beneath them, and it returns the
            // insets unconsumed.
            getWindow().setDecorFitsSystemWindows(false);
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, windowInsets) ->
            {
                Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
                return windowInsets;
            });
        }

		// Slide-in transition; onBackPressed plays the matching reverse pair.
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
		activity = this;
		PlayBilling.getInstance().initBilling(this);
        // This call comes before the views below are looked up. It works because the runnable is
        // only posted to the main looper and first runs after onCreate returns, when subscribe,
        // price and loadingPanel are already assigned.
        updatePriceAndSubscribeButton();

		close = findViewById(R.id.sub_close);
        price = findViewById(R.id.sub_price);
        subscribe = findViewById(R.id.btn_subscribe);
		howToCancelSub = findViewById(R.id.how_to_cancel_subscription);
		privacyPolicy = findViewById(R.id.privacy_policy);
        subHowItWorks = findViewById(R.id.sub_how_it_works);
		loadingPanel = findViewById(R.id.loadingPanel);

		Window window = this.getWindow();
		// clear FLAG_TRANSLUCENT_STATUS flag:
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		// finally change the color
		window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorLightBlue));

		// The close button plays the click animation and then goes back, which also plays the exit
		// transition.
		close.setOnClickListener(view ->
		{
			view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.click_animation));
			onBackPressed();
		});

		// Both links open in whatever app handles ACTION_VIEW; the cancel-help link passes the
		// app's current language from LocaleManager as a query parameter.
		howToCancelSub.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=" + LocaleManager.getLanguage(ActivitySubscribe.this)))));
		privacyPolicy.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy-policy.example/"))));

        // FROM_HTML_MODE_LEGACY renders markup in the sub_how_it_works resource as styled text.
        subHowItWorks.setText(HtmlCompat.fromHtml(getString(R.string.sub_how_it_works), HtmlCompat.FROM_HTML_MODE_LEGACY));

		// how to cancel subscription
		String howToCancelSubSt = getResources().getString(R.string.cancel_subscription);
		// The underline span covers the whole string, from 0 to its length.
		SpannableString underlinedCancelSub = new SpannableString(howToCancelSubSt); underlinedCancelSub.setSpan(new UnderlineSpan(), 0, howToCancelSubSt.length(), 0);
		howToCancelSub.setText(underlinedCancelSub);

		// privacy policy
		String privacyPolicySt = getResources().getString(R.string.privacy_policy);
		SpannableString underlinedPrivacyPolicy = new SpannableString(privacyPolicySt); underlinedPrivacyPolicy.setSpan(new UnderlineSpan(), 0, privacyPolicySt.length(), 0);
		privacyPolicy.setText(underlinedPrivacyPolicy);
	}

    private void updatePriceAndSubscribeButton()
    {
        // attempts is a one-element array so the anonymous Runnable can change it. The check uses
        // the value before the increment, so reposts happen for 0 through 200, which is 201 times
        // at 50 ms, about 10 s. Each call gets its own counter, so onCreate and onResume each
        // start a separate chain.
        final int[] attempts = {0};
        // A Handler built without a looper uses the current thread's looper, here the main thread,
        // so the view updates in run happen on it.
        final Handler handler = new Handler();
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                // The && short-circuits, so once a price is present the counter is left untouched.
                if (PlayBilling.getInstance().getSkuPrice().equals(PlayBilling.NA) && attempts[0]++ <= 200) // waiting until 10 seconds
                    handler.postDelayed(this, 50);
                else
                {
                    // The price is checked again because the else branch is also reached on
                    // timeout, with NA still set.
                    if (!PlayBilling.getInstance().getSkuPrice().equals(PlayBilling.NA))
                    {
                        subscribe.setBackground(ContextCompat.getDrawable(activity, R.drawable.bck_button_apply));
                        subscribe.setOnClickListener(v -> PlayBilling.getInstance().launchBilling(activity));
                    }
                    else
                    {
                        // Without a price, the button gets the no-internet style and only shows
                        // the message when tapped, and one short toast is shown right away.
                        subscribe.setBackground(ContextCompat.getDrawable(activity, R.drawable.bck_button_subscribe_without_internet));
                        subscribe.setOnClickListener(v -> Toast.makeText(activity, R.string.no_internet_error, Toast.LENGTH_LONG).show());
                        Toast.makeText(activity, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
                    }

                    // The price text is set in both cases, so NA itself is displayed after a
                    // timeout.
                    price.setText(PlayBilling.getInstance().getSkuPrice());

                    if (loadingPanel != null)
                        loadingPanel.setVisibility(View.GONE);
                }
            }
        };
        handler.post(runnable);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Polling restarts each time the screen comes back to the foreground, so a price that
        // loaded in the meantime updates the button.
        updatePriceAndSubscribeButton();
    }

    @Override // Deprecated in Android 33+
	public void onBackPressed()
	{
		super.onBackPressed();
		// After super finishes the activity, the reverse slide pair is applied.
		overridePendingTransition(R.anim.left_back_in, R.anim.left_back_out);
	}
}
