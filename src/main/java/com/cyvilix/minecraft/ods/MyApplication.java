/*
 * Sets up process-wide services at startup and exposes them through a static instance: image
 * loading, Firebase and OneSignal push, analytics, ads, a repeating update check and a billing
 * processor. onCreate configures these in a fixed order and creates billingClient last, so the
 * billing methods need onCreate to have run. subscribe and purchase record the caller's
 * ResultListener and start a billing flow after a chain of checks. The billing handler's
 * onProductPurchased later confirms that listener. hasPurchasedProduct and hasActiveSubscription
 * read item lists from the ad config and ask the billing processor about each enabled entry.
 */
package com.cyvilix.minecraft.ods;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.Constants;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mosdminecraft.youngstermods.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.onesignal.OneSignal;
import com.cyvilix.minecraft.ods.action.ResultListener;
import com.cyvilix.minecraft.ods.ads.AdsManager;
import com.cyvilix.minecraft.ods.ads.AdsPrefs;
import com.cyvilix.minecraft.ods.ads.AnalyticsTrackers;
import com.cyvilix.minecraft.ods.api.AppPrefs;
import com.cyvilix.minecraft.ods.updatecontent.UpdateWorker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lib.app.base.util.PrefsHelper;

public class MyApplication extends Application {

    /**
     * Assigned partway through onCreate, so getInstance returns null to anything that runs before
     * that point.
     */
    private static MyApplication instance;
    BillingProcessor billingClient;
    /**
     * Holds only the listener from the most recent subscribe or purchase call. The billing handler
     * confirms it when a purchase completes.
     */
    ResultListener purchaseListener;

    public static synchronized MyApplication getInstance() {
        return instance;
    }


    /**
     * Builds the default display options: no placeholder image while loading (resource 0), memory
     * and disk caching, full-colour ARGB_8888 bitmaps, and EXIF orientation ignored. It also sets
     * a 500 ms fade-in that applies only to images loaded from the network, not from the disk or
     * memory caches.
     */
    public static DisplayImageOptions createImageOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(0);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);
        builder.considerExifParams(false);
        builder.bitmapConfig(Bitmap.Config.ARGB_8888);
        builder.displayer(new FadeInBitmapDisplayer(500, true, false, false));
        return builder.build();
    }

    /**
     * Each call resolves the APP target tracker from the AnalyticsTrackers singleton, which must
     * already be initialized, as onCreate ensures before its first trackEvent.
     */
    synchronized public Tracker getTracker() {
        AnalyticsTrackers analyticsTrackers = AnalyticsTrackers.getInstance();
        return analyticsTrackers.getTracker(AnalyticsTrackers.Target.APP);
    }

    /**
     * A null exception is ignored. Any other is sent as a non-fatal exception hit, described from
     * the current thread name and the exception.
     */
    public void trackException(Exception e) {
        if (e != null) {
            Tracker t = getTracker();

            t.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(new StandardExceptionParser(this, null).getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false).build());
        }
    }

    public void trackScreen(String screenName) {
        Tracker t = getTracker();

        // Set screen name.
        t.setScreenName(screenName);

        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // Asks Google Analytics to dispatch the queued hits now, so the screen view is sent
        // without waiting for the periodic dispatch.
        GoogleAnalytics.getInstance(this).dispatchLocalHits();
    }

    /**
     * Sends one event hit. onCreate's first-run event and every billing outcome in the handler
     * below report through here.
     */
    public void trackEvent(String category, String action, String label) {
        Tracker t = getTracker();
        t.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    /**
     * Subscribes to the all topic, then fetches the instance token asynchronously and stores it in
     * AppPrefs. If the task fails, nothing is stored.
     */
    public void subscribeToPush() {
        FirebaseMessaging.getInstance().subscribeToTopic("all");
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    task.getException();
                    return;
                }
                String token = task.getResult().getToken();
                AppPrefs.setTokenId(getApplicationContext(), task.getResult().getToken());
            }
        });
    }

    /**
     * The listener is stored before any check, so the billing handler reports to the most recent
     * caller. Each failed check calls onCancel, except when ensureBillingReady returns false:
     * that path returns without notifying the listener.
     */
    public void subscribe(final Activity activity, ResultListener listener) {
        purchaseListener = listener;
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            listener.onCancel();
            return;
        }
        if (!ensureBillingReady()) return;
        if (!billingClient.isOneTimePurchaseSupported()) {
            listener.onCancel();
            return;
        }
        if (!billingClient.isSubscriptionUpdateSupported()) {
            listener.onCancel();
            return;
        }
        // The subscription ID is read from AdsPrefs at call time, so a refreshed ad config changes
        // which item the flow buys.
        String productCode = AdsPrefs.getInstance(this).getSubId();
        String mss = "call subscribe->" + productCode;
        billingClient.subscribe(activity, productCode);
    }

    /**
     * Same preconditions as subscribe, but it uses the configured product ID and calls
     * billingClient.purchase instead of subscribe.
     */
    public void purchase(final Activity activity, ResultListener listener) {
        purchaseListener = listener;
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            listener.onCancel();
            return;
        }
        if (!ensureBillingReady()) return;
        if (!billingClient.isOneTimePurchaseSupported()) {
            listener.onCancel();
            return;
        }
        if (!billingClient.isSubscriptionUpdateSupported()) {
            listener.onCancel();
            return;
        }
        String productCode = AdsPrefs.getInstance(this).getProductId();
        String mss = "call subscribe product->" + productCode;
        billingClient.purchase(activity, productCode);
    }

    /**
     * When not ready, it calls initialize() to connect and reports false, so callers must retry
     * later rather than wait.
     */
    public boolean ensureBillingReady() {
        // subscribe, purchase and both ownership checks return early on false, so any billing
        // action started before initialization finishes is simply dropped.
        if (billingClient == null || !billingClient.isInitialized()) {
            // Not connected yet - try reconnecting
            billingClient.initialize();

            return false;
        }
        return true;
    }

    /**
     * True when any enabled entry in the "list_product" config passes billingClient.isPurchased.
     * An entry without "disable" counts as disabled, since the default is true.
     */
    public boolean hasPurchasedProduct() {
        // Billing can be switched off by the ad config. The method then reports false without
        // touching the billing processor.
        if (!AdsPrefs.getInstance(this).isBillingEnabled())
            return false;
        if (!ensureBillingReady()) return false;

        // Refreshes the processor's owned-purchase cache before the isPurchased checks below.
        billingClient.loadOwnedPurchasesFromGoogle();
        try {
            // A missing list_product key yields an empty string, which the JSONArray constructor
            // rejects with JSONException. The catch then prints the trace and the method returns
            // false.
            JSONArray jsonArray = new JSONArray(AdsPrefs.getInstance(this).getDataAds().optString("list_product", ""));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String productCode = jsonObject.optString("id", "");
                boolean disable = jsonObject.optBoolean("disable", true);
                if (disable) continue;

                TransactionDetails check = null;
                try {
                    // The details are looked up for the configured product ID rather than this
                    // entry's, so every iteration fetches the same record. If that record exists
                    // and autoRenewing is false, the whole method returns false even when a later
                    // entry is owned. If the lookup or a field access throws, for example on null
                    // details, the exception is swallowed and the entry is judged by isPurchased
                    // alone.
                    check = billingClient.getSubscriptionTransactionDetails(AdsPrefs.getInstance(getApplicationContext()).getProductId());
                    String p = "purchaseTime: " + check.purchaseInfo.purchaseData.purchaseTime;
                    p = "purchaseState: " + check.purchaseInfo.purchaseData.purchaseState;
                    p = "autoRenewing: " + check.purchaseInfo.purchaseData.autoRenewing;

                    String h = productCode + " isPurchased: " + billingClient.isPurchased(productCode);
                    if (!check.purchaseInfo.purchaseData.autoRenewing) return false;
                } catch (Exception e) {

                }

                // Example: with list_product [{"id":"a","disable":false},{"id":"b"}], entry b is
                // skipped as disabled. The result is true only if a is purchased and the details
                // check above did not return first.
                if (billingClient.isPurchased(productCode)) return true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same rules as hasPurchasedProduct, applied to "list_sub", the configured subscription ID,
     * and billingClient.isSubscribed.
     */
    public boolean hasActiveSubscription() {
        if (!AdsPrefs.getInstance(this).isBillingEnabled())
            return false;
        if (!ensureBillingReady()) return false;

        billingClient.loadOwnedPurchasesFromGoogle();
        try {
            // list_sub has the same shape as list_product: an array of objects with an id and an
            // optional disable flag.
            JSONArray jsonArray = new JSONArray(AdsPrefs.getInstance(this).getDataAds().optString("list_sub", ""));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String subCode = jsonObject.optString("id", "");
                boolean disable = jsonObject.optBoolean("disable", true);
                if (disable) continue;
                TransactionDetails check = null;
                try {
                    // The details record comes from the configured subscription ID, independent of
                    // subCode, so it is the same on each pass.
                    check = billingClient.getSubscriptionTransactionDetails(AdsPrefs.getInstance(getApplicationContext()).getSubId());

                    String p = "purchaseTime: " + check.purchaseInfo.purchaseData.purchaseTime;
                    p = "purchaseState: " + check.purchaseInfo.purchaseData.purchaseState;
                    p = "autoRenewing: " + check.purchaseInfo.purchaseData.autoRenewing;

                    String h = subCode + " isSubscribed: " + billingClient.isSubscribed(subCode);
                    if (!check.purchaseInfo.purchaseData.autoRenewing) return false;
                } catch (Exception e) {

                }

                if (billingClient.isSubscribed(subCode)) return true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The image loader must be initialised before any ImageLoader display call. Denying
        // multiple sizes removes an image's earlier decoded size from the memory cache when a new
        // size of the same URI is cached.
        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(getApplicationContext());
        configBuilder.defaultDisplayImageOptions(createImageOptions());
        configBuilder.denyCacheImageMultipleSizesInMemory();
        ImageLoader.getInstance().init(configBuilder.build());

        subscribeToPush();

        // Trackers are initialised here because the install event further down reaches them
        // through getTracker.
        AnalyticsTrackers.initialize(this);
        AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP);

        AdsManager.getInstance(this).initialize(this);
        AdsManager.getInstance(this).loadAdConfig();

        // Runs only on the first launch, when the count is 0: it records the content time and
        // raises the count to 1, so later launches skip this block.
        if (AppPrefs.getInstallCount(this) == 0) {
            AdsPrefs.getInstance(this).saveContentTime();
            AppPrefs.setInstallCount(this, AppPrefs.getInstallCount(this) + 1);
        }
        UpdateWorker.scheduleRepeatingCheck(getApplicationContext());

        // From here on, getInstance works, which the billing handler's trackEvent calls rely on.
        instance = this;
        // The app_install flag makes the install event fire only while that preference is absent;
        // after the first launch it is stored and the event is not sent again.
        if (!PrefsHelper.contains("app_install", this)) {
            PrefsHelper.putString("app_install", "ok", this);
            trackEvent("install", "install", "install");
        }
        // OneSignal shows incoming messages as system notifications even while the app is in
        // focus, and unsubscribes the device when the user disables notifications.
        OneSignal.Builder b = OneSignal.startInit(this);
        b.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        b.unsubscribeWhenNotificationsAreDisabled(true);
        b.init();

        // Created last, from the apikey and id_app string resources. The handler reports purchases
        // and errors through trackEvent, and confirms successful purchases to purchaseListener.
        billingClient = BillingProcessor.newBillingProcessor(this, getString(R.string.apikey), getString(R.string.id_app), new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
                String mss = "productId: " + productId;
                mss = "responseData: " + details.purchaseInfo.responseData;
                mss = "purchaseData: " + details.purchaseInfo.purchaseData;
                MyApplication.getInstance().trackEvent("Billing", "OK", "Success");
                // A purchase with no pending listener is still tracked as a Billing success, but
                // nothing is confirmed.
                if (purchaseListener != null) {
                    purchaseListener.onConfirm();
                }
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
                String msg = "onBillingError: " + errorCode;
                String errMsg = "";
                if (error != null) errMsg = error.getMessage();
                // Each listed error code becomes a Billing event whose action names the code. Most
                // labels append the error message when one is given, while LOST_CONTEXT and
                // FAILED_TO_INITIALIZE_PURCHASE use a fixed label. Unlisted codes are not tracked.
                switch (errorCode) {
                    case Constants.BILLING_ERROR_INVALID_SIGNATURE:
                        MyApplication.getInstance().trackEvent("Billing", "BILLING_ERROR_INVALID_SIGNATURE", "Public key signature doesn't match! " + errMsg);
                        break;
                    case Constants.BILLING_ERROR_INVALID_MERCHANT_ID:
                        MyApplication.getInstance().trackEvent("Billing", "BILLING_ERROR_INVALID_MERCHANT_ID", "Invalid or tampered merchant id! " + errMsg);
                        break;
                    case Constants.BILLING_ERROR_LOST_CONTEXT:
                        MyApplication.getInstance().trackEvent("Billing", "BILLING_ERROR_LOST_CONTEXT", "BILLING_ERROR_LOST_CONTEXT");
                        break;
                    case Constants.BILLING_ERROR_SKUDETAILS_FAILED:
                        MyApplication.getInstance().trackEvent("Billing", "BILLING_ERROR_SKUDETAILS_FAILED", "Failed to call getSkuDetails " + errMsg);
                        break;
                    case Constants.BILLING_ERROR_FAILED_LOAD_PURCHASES:
                        MyApplication.getInstance().trackEvent("Billing", "BILLING_ERROR_FAILED_LOAD_PURCHASES", "Error in loadPurchasesByType " + errMsg);
                        break;
                    case Constants.BILLING_ERROR_FAILED_TO_INITIALIZE_PURCHASE:
                        MyApplication.getInstance().trackEvent("Billing", "BILLING_ERROR_FAILED_TO_INITIALIZE_PURCHASE", "BILLING_ERROR_FAILED_TO_INITIALIZE_PURCHASE");
                        break;
                    case Constants.BILLING_ERROR_BIND_PLAY_STORE_FAILED:
                        MyApplication.getInstance().trackEvent("Billing", "BILLING_ERROR_BIND_PLAY_STORE_FAILED", "error in bindPlayServices " + errMsg);
                        break;
                    case Constants.BILLING_ERROR_CONSUME_FAILED:
                        MyApplication.getInstance().trackEvent("Billing", "BILLING_ERROR_CONSUME_FAILED", "Error in consumePurchase " + errMsg);
                        break;
                    case Constants.BILLING_ERROR_OTHER_ERROR:
                        MyApplication.getInstance().trackEvent("Billing", "BILLING_ERROR_OTHER_ERROR", "Error in purchase " + errMsg);
                    break;
                    default:
                        break;
                }

            }

            @Override
            public void onPurchaseHistoryRestored() {

            }

            @Override
            public void onBillingInitialized() {

            }
        });
        // Connects the processor. ensureBillingReady checks isInitialized before any billing call
        // and calls initialize again while it is false.
        billingClient.initialize();
    }
}
