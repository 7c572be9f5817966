/*
 * Chooses and loads banners, forwards interstitial calls and keeps a short debug log for ads.
 * showBanner checks reward, account, permission and consent state, asks AdEntry for a network, and
 * hands off to that network's loader. A loader whose SDK is not ready starts initialization, and
 * only the AdMob loader retries its own load when that finishes. setAdCodes passes the configured
 * network weights to AdEntry. log writes picks and failures, with a periodic header, into one
 * shared StringBuilder. Interstitial calls, banner loading and ad event counting act only in the
 * free configuration.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.consent.ConsentManager;
import app.core.AppLog;
import app.core.AppUtils;
import app.core.Encoder;

import app.messaging.GcmRegistrar;
import app.messaging.SignedRequest;

import billing.ServerAccountSupport;

import app.ads.adlisteners.AdMobListener;
import app.ads.adlisteners.AppLovinListener;
import app.ads.adlisteners.SmaatoListener;

import com.amazon.admob_adapter.APSAdMobCustomBannerEvent;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.weldania.chesstime.R;
import com.weldania.chesstime.activity.BaseActivity;
import com.weldania.chesstime.common.activity.NoAdRewardActivity;
import com.smaato.sdk.banner.ad.BannerAdSize;
import com.smaato.sdk.banner.widget.BannerView;
import com.smaato.sdk.core.Config;
import com.smaato.sdk.core.SmaatoSdk;
import com.smaato.sdk.core.log.LogLevel;

import config.AppConfig;

import interstitial.InterstitialManager;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Ad coordinator. A network is picked through AdEntry for each banner request, skipping any
 * codes in notSupported, and the created views are stored on the BaseActivity so that pauseAds,
 * resumeAds and destroyAds can reach them later.
 */
public class AdManager {
    /** The one instance; getInstance makes it on first use. */
    static AdManager instance;
    /**
     * Application context set by the first getInstance call and null before it. ConsentManager and
     * the advertising id lookup both use it.
     */
    private Context context;
    /**
     * Written on the main thread by AdIdFetchTask; empty until the first fetch finishes.
     */
    private String advertisingId = "";
    public policy.AdPolicy adDelegate;
    private ConsentManager consent;

    public AdManager() {
        this.context = null;
        this.adDelegate = new policies.DefaultAdPolicy();
    }

    /**
     * The one AdManager of the app. The first caller's application context is the one it keeps.
     */
    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
            instance.setContext(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The user's ad consent, kept in preferences.
     */
    public ConsentManager getConsent() {
        if (consent == null) {
            consent = new ConsentManager(context);
        }
        return consent;
    }

    /**
     * The store sells premium only in the free edition.
     */
    public boolean isStoreEnabled() {
        return AppConfig.current.isFree();
    }

    /**
     * Ads go only to free accounts: a screen that comes back after its user went premium or ad
     * free (a running reward) loses its banners.
     */
    public void update(BaseActivity activity) {
        if (AdCodeStore.isRewardRunning(activity) || !ServerAccountSupport.instance.isFree()) {
            destroyAds(activity);
        }
    }


    /**
     * The shown, clicked and closed callbacks all add one to the same "_vac_" preference counter.
     */
    private void countAdEvent() {
        if (!AppConfig.current.isFree()) {
            return;
        }
        AppUtils.setPrefInt("_vac_", AppUtils.getPrefInt("_vac_", 0)+1);
    }

    /**
     * Banner work goes through refreshAdCodes on a new thread, so this returns at once; non-free
     * configurations load nothing.
     */
    public void loadBanner(BaseActivity activity, LinearLayout parent) {
        if (AppConfig.current.isFree()) {
            refreshAdCodes(activity, parent);
        }
    }

    public void onAdClosed() {
        countAdEvent();
    }

    public String getAdvertisingId() {
        // The lookup runs in the background, so this returns the value from an earlier fetch, or
        // "" if none has finished.
        new AdIdFetchTask().execute(new String[0]);
        return this.advertisingId;
    }

    public policy.AdPolicy getAdDelegate() {
        return this.adDelegate;
    }

    public String getAdDebugInfo() {
        AdManager manager = instance;
        // Appends "CanShow: true" or "CanShow: false" from the policy to the AdEntry description;
        // nothing is appended while no instance exists.
        String s = manager != null ? "CanShow: "+manager.getAdDelegate().canShow() :"";
        return AdEntry.describeEntries() + " " +s;
    }

    public String getAdLoadInfo(Activity activity) {
        if (AppConfig.current.isFree()) {
            return InterstitialManager.getInstance().getDebugInfo(activity);
        }
        return "";
    }

    public String getEncodedConfig() {
        return "PyU0LX8iOGkHBiJYPR4rbUgaFmsqMCx7emNtZn8zSi0wJn8KOkAOIgh4EDQzGTMcXGcMOxN7fRVlY1YBGyspJEcxFRZ0Bxl9Phk0bloOZx4ySlBbDHdxZH8kRhVMXn4DFGwrUTkfJTw6TSEOf3g5UxlPAnh3Zn0RMSUcC2wRP2MXBAZiHiI1YkBGTm8TVBt+fkFXalhXWR83NWwgTkYQDwtGOCUqXEUnUBouMzsLC2NwbAYJPSAeAwF7F2p8ODMeAS0MUgkcH3AyFDoEAmpNb28WEwE5FXwpL2BzGD0GOhEhaDIjFFlZVzFkUWxyTGQ4MxgwOkYiOEp3Dh5QZB0IREY8ZUNSIjNQQmxPF2sVQzUrK28CIBApCjxiBwFpYRILSWMGUyFwfGtWXG5UHyE4LhkQPmMOKAVrHzARXEgnbEwkDyF7dXJDZmQPNRgSWHp6EBFqDTxOEhYpbQsHE1o+WRtaaE8Vf31VNAElHwIgLBEvIiQfMTQqRQNCbUEJMSV4FHNrYX8zMy4=";
    }

    public boolean isAdReady(Activity activity) {
        if (AppConfig.current.isFree()) {
            return InterstitialManager.getInstance().isInterstitialLoaded();
        }
        return false;
    }

    public void loadInterstitial(Activity activity) {
        if (AppConfig.current.isFree()) {
            InterstitialManager.getInstance().loadInterstitial(activity);
        }
    }

    public void onAdShown() {
        countAdEvent();
    }

    public void onActivityDestroyed(BaseActivity activity) {
        destroyAds(activity);
    }
    public void onActivityPaused(BaseActivity activity) {
        pauseAds(activity);
    }

    public void onActivityResumed(BaseActivity activity) {
        resumeAds(activity);
    }

    public void showMediationDebugger(Activity context) {
        showAppLovinDebugger(context);
    }

    /**
     * Takes one SignedRequest: its timestamp, device id and nonce are each encoded by Encoder, and
     * its signature is added as well, under keys d01 to d04.
     */
    public void addDeviceInfo(Context ctx,Map map) {
        SignedRequest s = new SignedRequest(ctx);
        map.put("d01", Encoder.encode(s.getTimestamp().getBytes()));
        map.put("d02", Encoder.encode(s.getDeviceId().getBytes()));
        map.put("d03", Encoder.encode(s.getNonce().getBytes()));
        map.put("d04", s.sign());
    }

    public void requestFcmToken() {
        AppLog.logEvent("Requesting Token from FCM");
        // task.getResult throws when the token request failed, so the catch turns a failure into a
        // log line.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            try {
                String token = task.getResult();
                AppLog.logEvent("Have Token: " + token);
                GcmRegistrar.getInstance().onRegistrationIdReceived(token);
            }catch(Exception e) {
                AppLog.logEvent("Error getting token: "+e);
            }
        });

        // Also refreshes advertisingId in the background.
        new AdIdFetchTask().execute(new String[0]);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void openStore(Activity context) {
        AppUtils.openUrl(context, storeUri.toString());
    }

    public void showAdIfEnabled(Activity activity) {
        if (AppConfig.current.isFree()) {
            InterstitialManager.getInstance().showInterstitial(activity);
        }
    }

    public void onAdClicked() {
        countAdEvent();
    }

    /**
     * finish closes the current screen once the reward screen has been started.
     */
    public void openNoAdRewardScreen(BaseActivity activity) {
        activity.startScreen(NoAdRewardActivity.class);
        activity.finish();
    }

    /**
     * doInBackground runs the blocking lookup off the main thread, and onPostExecute stores the
     * result string on the main thread. The stored value is the id, or a text saying tracking is
     * limited, or an error message.
     */
    private class AdIdFetchTask extends AsyncTask {
        protected String fetchAdId(String... params) {
            AdvertisingIdClient.Info adInfo;
            try {
                adInfo= AdvertisingIdClient.getAdvertisingIdInfo(AdManager.this.context);
            } catch (Exception e) {
                e.printStackTrace();
                return "error, unable to obtain: "+e.getMessage();
            }
            // With limited ad tracking the id is not read, and a marker text is stored in its
            // place.
            if (adInfo.isLimitAdTrackingEnabled()) {
                return "limited.. unknown";
            }else {
                return adInfo.getId();
            }
        }

        protected void setAdId(String id) {
            AdManager.this.advertisingId = id;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchAdId((String[]) params);
        }


        @Override
        protected void onPostExecute(Object o) {
            setAdId((String) o);
        }
    }


    /**
     * code is the string used in the ad configuration and as the AdEntry name. The one-argument
     * constructor keeps the defaults: bannerSupported true and testOnly false.
     */
    public enum AdNetwork {
        ADMob("AM", false, false),
        ADMob3("A3", false, false),
        Amazon("AT", true, false),
        Smaato3("S3", true, false),
        AppLovin("MM", true, false),
        NONE("XX");

        String code;
        boolean bannerSupported = true;
        boolean testOnly = false;

        AdNetwork(String code) {
            this.code = code;
        }

        AdNetwork(String code, boolean bannerSupported, boolean testOnly) {
            this.code = code;
            this.bannerSupported = bannerSupported;
            this.testOnly = testOnly;
        }

        /**
         * Linear match on code. An unknown string gives null, which setEntries logs and skips and
         * getNetwork turns into NONE.
         */
        public static AdNetwork fromCode(String s) {
            for (AdNetwork adn: AdNetwork.values()) {
                if (s.equals(adn.code)) {
                    return adn;
                }
            }
            return null;
        }
    }

    /**
     * The app's page in the store.
     */
    public static Uri storeUri = Uri.parse("market://details?id=com.weldania.chesstime");

    private static boolean adsEnabled = true;
    /**
     * Latest configuration from setAdCodes; log compares it with lastCodesKey to decide when to
     * repeat its header.
     */
    private static String adCodes = "00000000";
    /**
     * Time of the last header written by log. Together with lastCodesKey, it limits headers to one
     * per hour unless the codes change.
     */
    static long lastLogTime = 0;
    static String lastCodesKey = "";
    /**
     * Shared debug text that log appends to and periodically drops.
     */
    public static StringBuilder log = new StringBuilder();

    /**
     * appLovinReady and adMobReady are set in their SDK init callbacks, and smaatoReady is set
     * just before init. The loaders start initialization while these flags are false.
     */
    private static boolean appLovinReady;
    private static boolean smaatoReady;
    static boolean adMobReady;


    // codes of networks that cannot be used in the current consent state
    private static Set notSupported = new HashSet();

    /**
     * Each gate returns without touching the layout. Asking for the network counts as one pick in
     * AdEntry, so every delay countdown ticks down even when nothing ends up loading.
     */
    public static void showBanner(final BaseActivity activity, final LinearLayout layout) {
        if (AdCodeStore.isRewardRunning(activity)) {
            return;
        }
        if (!ServerAccountSupport.instance.isFree()) {
            return;
        }
        if (!AppUtils.isAdsAllowed()) {
            return;
        }
        if (!AdManager.getInstance(activity).getConsent().canRequestAds()) {
            return;
        }
        Resources resources = activity.getResources();
        AdNetwork adNetwork = currentNetwork(activity);
        LinearLayout debugLayout = activity.findViewById(R.id.layRoot);
        switch (adNetwork) {
            case ADMob:
            case ADMob3:
            // Amazon takes the AdMob path with withAmazonBid false, so no Amazon bid is
            // requested from here and a plain AdMob banner loads.
            case Amazon:
                loadAdMob(activity, layout, resources, false);
                break;
            case Smaato3:
                try {
                    loadSmaato(activity, layout);
                } catch (Exception e) {
                    AppLog.logWarning("Ads", "Error: " + e.getMessage());
                }
                break;
            case AppLovin:
                try {
                    loadAppLovin(activity, layout);
                } catch (Exception e) {
                    AppLog.logWarning("Ads", "Error: " + e.getMessage());
                }
                break;
            // NONE, which comes back when no entry is eligible, logs and then falls through to the
            // empty default.
            case NONE:
                AppLog.logWarning("NONE", "None Ad selected");

            default:
                break;

        }
    }

    /**
     * Under required consent the network is excluded and its AdEntry delay is started, so later
     * picks avoid it. When the SDK is not ready, this call only starts initialization. Nothing
     * shows until a later showBanner picks AppLovin again after the callback has set
     * appLovinReady.
     */
    private static void loadAppLovin(final BaseActivity activity, LinearLayout layout) {
        AppLog.logVerbose("Ads", "_addMopub");


        if (AdManager.getInstance(activity).getConsent().isConsentRequired()) {
            log("AppLovin not supported");
            notSupported.add(AdNetwork.AppLovin.code);
            AdEntry.forceDelay(AdNetwork.AppLovin);
            return;
        }

        if (!appLovinReady) {
            initAppLovin(activity);
        } else {

            log("Applovin load");

            LinearLayout debugLayout;
            MaxAdView maxAdView;
            // A layRoot view in the activity, when one exists, takes the ad in place of the given
            // layout.
            if ((debugLayout = activity.findViewById(R.id.layRoot)) != null) {
                layout = debugLayout;
            }

            if (AppUtils.isLargeScreen(activity)) {
                maxAdView = new MaxAdView( "YOUR_MAX_MREC_AD_UNIT_ID", activity );
            } else {
                maxAdView = new MaxAdView( "YOUR_MAX_BANNER_AD_UNIT_ID", activity );
            }
            activity.maxAdView = maxAdView;
            maxAdView.setListener(new AppLovinListener());
            int width = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 320, activity.getResources().getDisplayMetrics() );
            int height = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 50, activity.getResources().getDisplayMetrics() );

            // Large screens get the 300x250 unit and other screens the 320x50 unit, sized in dp;
            // at a density of 2.0, 50 dp becomes 100 px.
            if (AppUtils.isLargeScreen(activity)) {
                width = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 300, activity.getResources().getDisplayMetrics() );
                height = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 250, activity.getResources().getDisplayMetrics() );
            }

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height, Gravity.CENTER_HORIZONTAL);
            maxAdView.setLayoutParams(lp);

            layout.addView( maxAdView );
            maxAdView.loadAd();
        }
    }

    /**
     * Unlike the AppLovin path, this one initializes the SDK and loads the banner in the same
     * call. smaatoReady is never reset, so the SDK init runs once per process.
     */
    private static void loadSmaato(final BaseActivity activity, LinearLayout layout) {

        AppLog.logWarning("Smaato", "Load ad.");

        LinearLayout debugLayout;
        if ((debugLayout = activity.findViewById(R.id.layRoot)) != null) {
            layout = debugLayout;
        }
        // This check comes after the layRoot substitution, but on this path nothing is added to
        // either layout.
        if (AdManager.getInstance(activity).getConsent().isConsentRequired()) {
            notSupported.add(AdNetwork.Smaato3.code);
            log("Smaato not supported");
            AdEntry.forceDelay(AdNetwork.Smaato3);
            return;
        }


        log("Smaato load");
            //should be called once
        if (!smaatoReady) {
            smaatoReady = true;
            final Config config = Config.builder()
                    .setLogLevel(LogLevel.ERROR)
                    .setHttpsOnly(true)
                    .build();
            SmaatoSdk.init(activity.getApplication(), config, "YOUR_SMAATO_PUBLISHER_ID");

        }

        BannerView bannerView = new BannerView(activity);

            AppLog.logWarning("Smaato3", "Loading ad");

        int width = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 320, activity.getResources().getDisplayMetrics() );
        int height = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 50, activity.getResources().getDisplayMetrics() );

        if (AppUtils.isLargeScreen(activity)) {
            width = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 300, activity.getResources().getDisplayMetrics() );
            height = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 250, activity.getResources().getDisplayMetrics() );
        }

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( width, height);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.setMargins(0, 0, 0, 0);


            // The banner sits in its own RelativeLayout, and that wrapper is what gets added to
            // the parent.
            RelativeLayout rl = new RelativeLayout(activity);
            rl.setPadding(0,0,0,0);
            rl.addView(bannerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));

            layout.addView(rl);
            String adPlacementId = "YOUR_SMAATO_BANNER_AD_SPACE_ID";
            BannerAdSize bannerAdSize = BannerAdSize.XX_LARGE_320x50;

            // Ad space and size follow the screen: 320x50 normally and 300x250 on large screens.
            if (AppUtils.isLargeScreen(activity)) {
                adPlacementId = "YOUR_SMAATO_MREC_AD_SPACE_ID";
                bannerAdSize = BannerAdSize.MEDIUM_RECTANGLE_300x250;
            }

        // Only the 320x50 banner gets a SmaatoListener.
        if (!AppUtils.isLargeScreen(activity)) {
            bannerView.setEventListener(new SmaatoListener(bannerView));
        }

        activity.smaatoView = bannerView;
            bannerView.loadAd(adPlacementId, bannerAdSize);

    }



    /**
     * Runs twice on a cold start. The first call sets the request configuration, starts
     * initialization on a new thread and returns. The completion callback then calls it again on
     * the UI thread with the same arguments. Each call made before adMobReady turns true starts
     * its own initialization thread and its own retry.
     */
    static void loadAdMob(final BaseActivity activity, final LinearLayout layout, final Resources resources, final boolean withAmazonBid) {

        // When consent is required, nothing loads until it has been given, and no exclusion or
        // delay is recorded here.
        if (AdManager.getInstance(activity).getConsent().isConsentRequired()) {
            if (!AdManager.getInstance(activity).getConsent().hasConsent()) {
                return;
            }
        }

        if (!adMobReady) {
            List<String> testDeviceIds = Arrays.asList("A52622E1F4FB8652FC50157889BC3C3B",
                    "526A5A2247AE0B377976D3A7145923EE",
                    "C7FA785335B1752C7CBA3FFFE526704C",
                    "83CD62D60EDFC7431E1D542BFD49237B",
                    "5632701C59AB87411F79AB5C28BFBAD3",
                    "7D6C048665AF935AC1D4CCF86792938C");

            RequestConfiguration configuration =
                    new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
            MobileAds.setRequestConfiguration(configuration);

            Thread thread = new Thread(() -> {
                MobileAds.initialize(activity, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        System.out.println("Threads for admob!");
                        adMobReady = true;
                        activity.runOnUiThread(() -> {
                            loadAdMob(activity, layout, resources, withAmazonBid);
                        });
                    }
                });
            });
            thread.start();
            return;
        }

        if (adMobReady) {
        } else {
            log("Admob3 not inited yet");
        }


        log("Admob3 load");

        // withAmazonBid selects the Amazon bid path. Under required consent, Amazon is excluded
        // and delayed instead of loaded.
        if (withAmazonBid && AdManager.getInstance(activity).getConsent().isConsentRequired()) {
            notSupported.add(AdNetwork.Amazon.code);
            log("Amazon not supported");
            AdEntry.forceDelay(AdNetwork.Amazon);
            return;
        }

        AppLog.logWarning("ADMob3-AT", "Load ad.");

        LinearLayout.LayoutParams layoutParams;

        // layRoot wins over the passed layout whenever the activity has one.
        LinearLayout adLayout = activity.findViewById(R.id.layRoot);
        if (adLayout == null) {
            adLayout = layout;
        }

        int width, height;
        String amazonAdId;
        final AdView adView = new AdView(activity);
        // width and height are the ad size in dp for the Amazon request. The container is slightly
        // taller: 280 dp for the 250 dp rectangle and 56 dp for the 50 dp banner. The ad unit id
        // depends on both the screen size and withAmazonBid.
        if (AppUtils.isLargeScreen(activity)) {
            width = 300;
            height = 250;
            float heightPx = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 280, resources.getDisplayMetrics() );
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) heightPx);

            amazonAdId = "YOUR_AMAZON_MREC_SLOT_UUID"; // MREC
            if (withAmazonBid) {
                adView.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID_1");
            } else {
                adView.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID_2");
            }
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);

        } else {
            amazonAdId = "YOUR_AMAZON_BANNER_SLOT_UUID"; // Banner
            float heightPx = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 56, resources.getDisplayMetrics() );
            width = 320;
            height = 50;
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) heightPx);
            if (withAmazonBid) {
                adView.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID_2");
            } else {
                adView.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID_3");
            }
            adView.setAdSize(AdSize.BANNER);

        }

        // Saved before loading, so the failure path in loadAdMobBanner and the lifecycle methods
        // can reach the view.
        activity.adMobView = adView;

        adView.setLayoutParams(layoutParams);

        adLayout.addView(adView);

        if (withAmazonBid) {
            loadAmazonBid(activity, adView, width, height, amazonAdId, adLayout);
        } else {
            loadAdMobBanner(activity, adView, adLayout);
        }

    }

    /**
     * A failed bid falls back to a plain AdMob request on the same view. A successful bid passes
     * its rendering bundle to the AdMob adapter as custom event extras. The request is kept on the
     * activity so stopAmazonRequest can stop it.
     */
    private static void loadAmazonBid(final BaseActivity activity, final AdView adView, int width, int height, String amazonAdId, final LinearLayout layout) {
        DTBAdRequest dtbAdRequest = new DTBAdRequest();
        dtbAdRequest.setSizes(new DTBAdSize(width, height, amazonAdId));

        dtbAdRequest.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                log("no ad: Admob-Amazon");

                AppLog.logWarning("AdError", "Oops banner ad load has failed: " + adError.getMessage());
                loadAdMobBanner(activity, adView, layout);
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                log("     : Amazon - Mediation OK: " + dtbAdResponse.getDefaultPricePoints());

                System.out.println("     : Amazon - Mediation OK: " + dtbAdResponse.getDefaultPricePoints());

                // pass the Amazon bid to AdMob through the custom event extras
                Bundle bundle = dtbAdResponse.getRenderingBundle();
                AdRequest.Builder builder = new AdRequest.Builder();
                builder.addCustomEventExtrasBundle(APSAdMobCustomBannerEvent.class, bundle);
                AdRequest adMobRequest = builder.build();
                adView.loadAd(adMobRequest);
            }
        });
        activity.amazonAdRequest = dtbAdRequest;

    }

    public static AdNetwork currentNetwork(Activity activity) {


        return getNetwork(activity);

    }

    /**
     * Maps the picked entry's name back to its enum. An empty pick or an unknown name gives NONE,
     * and so does an entry named "XX".
     */
    public static AdNetwork getNetwork(Activity activity) {
        AdEntry entry = AdEntry.pickRandomEntry(activity, notSupported);
        if (entry == null) {
            return AdNetwork.NONE;
        }
        AdNetwork network = AdNetwork.fromCode(entry.getName());

        return network == null ? AdNetwork.NONE : network;
    }

    /**
     * If loading throws, the view saved on the activity is destroyed and removed from the layout,
     * and any failure during that cleanup is ignored.
     */
    private static void loadAdMobBanner(BaseActivity activity, AdView adView, LinearLayout layout) {
        log("     :load admob");

        Bundle bundle = new Bundle();

        AdRequest adRequest = new AdRequest.Builder().build();
        try {

            adView.loadAd(adRequest);

            // The listener is attached only to the 320x50 banner.
            if (!AppUtils.isLargeScreen(activity)) {
                adView.setAdListener(new AdMobListener());
            }
        } catch (Exception e) {
            try {
                ((AdView)activity.adMobView).destroy();
                activity.adMobView = null;

                layout.removeView(adView);
            } catch (Exception e2) {
            }
        }

    }


    /**
     * Hands the activity and layout to AdCodesUpdater on a new thread, so this returns at once.
     */
    public static void refreshAdCodes(BaseActivity activity, LinearLayout layout) {
        new Thread(new AdCodesUpdater(activity, layout)).start();
    }

    /**
     * A header with the country code, consent state and ad codes goes before the entry when an
     * hour has passed since the last header or the codes have changed. For example, entries at
     * 10:00 and 10:30 with unchanged codes share one header, and an entry at 11:01 gets a new one.
     */
    public static void log(String s) {
        if (log.length() > 0) {
            log.append("\n");
        }

        if (System.currentTimeMillis() > lastLogTime + DateUtils.HOUR_IN_MILLIS || !lastCodesKey.equals(getAdCodes())) {
            log.append("CC:" + AppUtils.getAppliedCountryCode() +", ConsentRq:" + AdManager.getInstance(AppUtils.getAppContext()).getConsent().isConsentRequired());
            log.append("\n");
            log.append(", Codes: " + getAdCodes());
            log.append("\n");
            lastLogTime = System.currentTimeMillis();
            lastCodesKey = getAdCodes();
        }


        log.append(AppUtils.formatDate(new Date()) + ": " + s);
        // The limit is 2 * 4096 + 2 = 8194 characters. The buffer is dropped after the append that
        // crosses it, so the text just written is lost with it.
        if (log.length() > 2 * 4096 + 2) {
            log = new StringBuilder();
        }
    }

    public static String getAdCodes() {
        return adCodes;
    }

    static long lastCodeFetch = 0;

    /**
     * source only reaches AdEntry.describeEntries. A null adCodes is stored here but leaves the
     * AdEntry table unchanged.
     */
    public static void setAdCodes(String adCodes, String source) {
        AppLog.logWarning("ADDS", "new adlist " + adCodes);
        AdManager.adCodes = adCodes;
        AdEntry.setEntries(adCodes, source);
    }

    public static void setAdsEnabled(boolean adsEnabled) {
        AdManager.adsEnabled = adsEnabled;
    }

    /**
     * The first call only starts init and shows a toast; the debugger opens only on a call made
     * after the init callback has run.
     */
    public static void showAppLovinDebugger(Activity activity) {
        if (!appLovinReady) {
            initAppLovin(activity);

            AppUtils.showToast(activity, "Init applovinMax started!");
        } else {
            AppLovinSdk.getInstance(activity).showMediationDebugger();
        }
    }

    /**
     * Starts a new initialize with sound muted and verbose logging off. appLovinReady turns true
     * only in the callback, so every call made before then starts one more.
     */
    private static void initAppLovin(Activity activity) {
        log("AppLovinMax init started");
        AppLovinSdkInitializationConfiguration config =
                AppLovinSdkInitializationConfiguration
                        .builder("YOUR_APPLOVIN_SDK_KEY", activity)
                        .setMediationProvider("max")
                        .build();


        AppLovinSdkSettings appLovinSdkSettings = AppLovinSdk.getInstance(activity).getSettings();
        appLovinSdkSettings.setMuted(true);

        appLovinSdkSettings.setVerboseLogging(false);

        AppLovinSdk.getInstance(activity).initialize(config, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                log("AppLovinMax initialized!!");
                appLovinReady = true;
                log("AppLovinMax verbose logging?: " + AppLovinSdk.getInstance(activity).getSettings().isVerboseLoggingEnabled());

            }
        });
    }

    /**
     * Each view is handled in its own try, so a failure with one does not skip the rest. The
     * AppLovin view is hidden and its refresh stopped rather than destroyed. The Amazon request is
     * stopped but stays on the activity.
     */
    public static void destroyAds(BaseActivity activity) {
        try {
            if (activity.smaatoView instanceof BannerView) {
                BannerView sb = (BannerView) activity.smaatoView;
                sb.destroy();
                activity.smaatoView = null;
            }
        } catch (Exception e) {

        }

        try {
            if (activity.adMobView instanceof AdView) {
                AdView av = (AdView) activity.adMobView;
                av.destroy();
                activity.adMobView = null;
            }
        } catch (Exception e) {

        }
        stopAmazonRequest(activity);


        try {
            if (activity.maxAdView instanceof MaxAdView) {
                MaxAdView maxAdView = (MaxAdView) activity.maxAdView;
                maxAdView.setVisibility(View.GONE);
                maxAdView.stopAutoRefresh();
                activity.maxAdView = null;
            }
        } catch (Exception e) {

        }

    }

    /**
     * While a reward runs, pausing and resuming are skipped; update destroys the ads in that
     * state.
     */
    public static void pauseAds(BaseActivity activity) {
        if (AdCodeStore.isRewardRunning(activity)) {
            return;
        }
        // Only the Amazon request, the AdMob view and the AppLovin view are handled here; the
        // Smaato view is left as it is.
        stopAmazonRequest(activity);

        try {
            if (activity.adMobView instanceof AdView) {
                AdView av = (AdView) activity.adMobView;
                av.pause();
            }
        } catch (Exception e) {

        }


        try {
            if (activity.maxAdView instanceof MaxAdView) {
                MaxAdView maxAdView = (MaxAdView) activity.maxAdView;
                maxAdView.setVisibility(View.GONE);
                maxAdView.stopAutoRefresh();
             }
        } catch (Exception e) {

        }

    }

    private static void stopAmazonRequest(BaseActivity activity) {
        if (activity.amazonAdRequest != null) {
            ((DTBAdRequest) activity.amazonAdRequest).stop();
        }
    }

    /**
     * Resuming also stops any pending Amazon request, shows the AppLovin view again and restarts
     * its refresh.
     */
    public static void resumeAds(BaseActivity activity) {
        if (AdCodeStore.isRewardRunning(activity)) {
            return;
        }
        try {
            if (activity.adMobView instanceof AdView) {
                AdView av = (AdView) activity.adMobView;
                av.resume();
            }
        } catch (Exception e) {

        }
        stopAmazonRequest(activity);

        try {
            if (activity.maxAdView instanceof MaxAdView) {
                MaxAdView maxAdView = (MaxAdView) activity.maxAdView;
                maxAdView.setVisibility(View.VISIBLE);
                maxAdView.startAutoRefresh();
            }
        } catch (Exception e) {

        }

    }




}
