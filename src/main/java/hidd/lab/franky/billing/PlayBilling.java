/*
 * Wraps Google Play Billing for one subscription product as a lazily created shared instance.
 * initBilling builds a client whose purchase listener acknowledges a newly completed purchase and
 * then records the user as subscribed in shared preferences. Once the connection is set up, it
 * loads the product details and the existing subscriptions, and marks the user subscribed when a
 * stored purchase matches the product ID. The loaded details fill a map and a price that
 * launchBilling and getSkuPrice read, so those calls depend on querySkuDetails having finished. On
 * the main list screen, the details callback may also open the subscribe screen, at most once per
 * day of year.
 */
package hidd.lab.franky.billing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.android.gms.ads.MobileAds;

import hidd.lab.franky.ActivitySplash;
import hidd.lab.franky.ActivitySubscribe;
import hidd.lab.franky.Constants;
import hidd.lab.franky.Helper;
import hidd.lab.franky.ListMainView;
import hidd.lab.franky.R;
import hidd.lab.franky.locale.BaseActivity;
import hidd.lab.franky.utils.BRMemoryUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayBilling {
    /**
     * The one product ID used both to request details and to match existing purchases.
     */
    private final String sku = "birthday_planner_subscription_test";
    private BillingClient billingClient;
    /**
     * Filled by the querySkuDetails callback and keyed by product ID; launchBilling reads the
     * entry for sku from it.
     */
    private Map<String, SkuDetails> mSkuDetailsMap = new HashMap<>();
    public static String NA = "N/A";
    /**
     * Stays NA until product details arrive; querySkuDetails compares against NA before deciding
     * to show an offer.
     */
    private String skuPrice = NA;
    private static PlayBilling instance;

    private PlayBilling() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static PlayBilling getInstance() {
        if (instance == null) instance = new PlayBilling();
        return instance;
    }

    /**
     * Null until the queryPurchasesAsync callback assigns the returned list.
     */
    List<Purchase> purchases;

    /**
     * Each call builds a new client and replaces the field, so later calls on this instance use
     * the most recent activity's listener and connection.
     */
    public void initBilling(Activity activity) {
        billingClient = BillingClient.newBuilder(activity)
                .setListener((billingResult, list) -> {
                    // Only the first purchase in the delivered list is examined.
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK
                            && list != null) {
                        // Runs once the acknowledgement completes: hides the ad view on screens
                        // other than splash and subscribe, sets BACK_WITH_SUBSCRIPTION, clears the
                        // not-purchased flag and shows a thanks toast.
                        AcknowledgePurchaseResponseListener ackPurchase = ackResult -> {
                            if (!(activity instanceof ActivitySplash)
                                    && !(activity instanceof ActivitySubscribe)) {
                                activity.findViewById(R.id.adView).setVisibility(View.GONE);
                            }
                            Helper.setSP(activity, Constants.BACK_WITH_SUBSCRIPTION, true);
                            changeSpSubscribed(activity);
                            Toast.makeText(activity, activity.getString(R.string.thank_you), Toast.LENGTH_LONG).show();
                        };
                        //if item newly purchased
                        if (list.get(0).getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                && !list.get(0).isAcknowledged()) {
                            // Only a purchased, not yet acknowledged entry is acknowledged, by its
                            // token; pending or already acknowledged purchases cause no state
                            // change here.
                            AcknowledgePurchaseParams ackPurchasePar = AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(list.get(0).getPurchaseToken())
                                    .build();
                            billingClient.acknowledgePurchase(ackPurchasePar, ackPurchase);
                        }
                    }
                })
                .enablePendingPurchases()
                .build();
        // Setup is asynchronous, so all querying happens inside the callback.
        billingClient.startConnection(new BillingClientStateListener() {

            @SuppressLint("WrongConstant")
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The product-details and purchase queries start only after a successful setup.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    querySkuDetails(activity);
                    queryPurchases();
                    while (purchases == null) { // ждем загрузки данных
                        new Handler().postDelayed(() -> {
                        }, 50);
                    }
                    // Any purchase whose first product ID equals sku marks the user subscribed. An
                    // empty list changes nothing, because this only ever clears the not-purchased
                    // flag and never sets it back.
                    for (int i = 0; i < purchases.size(); i++) {
                        if (TextUtils.equals(sku, purchases.get(i).getSkus().get(0))) {
                            changeSpSubscribed(activity);
                        }
                    }
                    // The cast requires every other activity passed in to extend BaseActivity.
                    if (!(activity instanceof ActivitySplash) && !(activity instanceof ActivitySubscribe)) {
                        ((BaseActivity) activity).isShowAds();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
        // Runs on every call, whatever the billing setup result.
        MobileAds.initialize(activity);
    }

    private void queryPurchases() {
        // Stores the callback's list without checking the result code.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (billingResult, list) -> purchases = list);
    }

    private void querySkuDetails(Activity activity) {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(params.build(), (billingResult, list) -> {
            // With one requested ID, the price left in skuPrice is that product's original price;
            // on failure or unsupported subscriptions it keeps its previous value.
            if (areSubscriptionsSupported() && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                for (SkuDetails skuDetails : list) {
                    mSkuDetailsMap.put(skuDetails.getSku(), skuDetails);
                    skuPrice = skuDetails.getOriginalPrice();
                }
            }
            // The stored day defaults to 0, which no real day of year (1 to 366) equals, so the
            // first eligible visit shows the offer. For example, if the stored value is 44 and
            // today is 45, the screen opens and 45 is stored; a second call on day 45 is skipped.
            if (!skuPrice.equals(NA) && activity instanceof ListMainView) {
                //making offer by day of year
                int dayOfYear = GregorianCalendar.getInstance().get(Calendar.DAY_OF_YEAR);
                if (Helper.getSP(activity, Constants.IS_SUB_NOT_PURCHASED, true)
                        && BRMemoryUtils.isProfilesCountMoreOrEq(activity, Constants.WITHOUT_SUBS_MAX)
                        && Helper.getSP(activity, Constants.IS_DAY_TO_OFFER, 0) != dayOfYear
                        && !activity.isFinishing()) {
                    showSubscribeActivity(activity);
                    Helper.setSP(activity, Constants.IS_DAY_TO_OFFER, dayOfYear);
                }
            }
        });
    }

    private boolean areSubscriptionsSupported() {
        // True only when the client reports the subscriptions feature with an OK code.
        return billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
                .getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    private void changeSpSubscribed(Activity activity) {
        // A false IS_SUB_NOT_PURCHASED means subscribed; other screens read this flag with a
        // default of true.
        Helper.setSP(activity, Constants.IS_SUB_NOT_PURCHASED, false);
    }

    public void launchBilling(Activity activity) {
        // Uses the details cached by querySkuDetails, so it must run after that callback has
        // stored the entry for sku.
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(mSkuDetailsMap.get(sku))
                .build();
        billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    public void showSubscribeActivity(Activity activity) {
        // setPackage keeps the intent within this app's own package.
        activity.startActivity(new Intent(activity, ActivitySubscribe.class).setPackage(activity.getPackageName()));
    }

    public String getSkuPrice() {
        // Returns NA until product details have loaded.
        return skuPrice;
    }

}
