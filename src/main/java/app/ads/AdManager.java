package app.ads;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.LinearLayout;

import app.consent.ConsentManager;
import app.core.AppLog;
import app.core.AppUtils;
import app.core.Encoder;

import app.messaging.GcmRegistrar;
import app.messaging.SignedRequest;

import billing.ServerAccountSupport;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.messaging.FirebaseMessaging;
import com.weldania.chesstime.activity.BaseActivity;
import com.weldania.chesstime.common.activity.NoAdRewardActivity;

import config.AppConfig;

import interstitial.InterstitialManager;

import java.util.Map;

public class AdManager {
    /** The one instance; getInstance makes it on first use. */
    static AdManager instance;
    private Context context;
    /**
     * Empty until an AdIdFetchTask finishes; it then holds the id or the placeholder text from the
     * last fetch.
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
            AdManager2.destroyAds(activity);
        }
    }


    /**
     * Counts shown, closed and clicked ads in the "_vac_" preference, only in the free
     * configuration.
     */
    private void countVacation() {
        if (!AppConfig.current.isFree()) {
            return;
        }
        AppUtils.setPrefInt("_vac_", AppUtils.getPrefInt("_vac_", 0)+1);
    }

    public void loadBanner(BaseActivity activity, LinearLayout parent) {
        if (AppConfig.current.isFree()) {
            AdManager2.refreshAdCodes(activity, parent);
        }
    }

    public void onAdClosed() {
        countVacation();
    }

    public String getAdvertisingId() {
        // The fetch is asynchronous, so this returns the value from an earlier fetch, or empty on
        // the first call.
        AdIdFetchTask m = new AdIdFetchTask();
        m.execute(new String[0]);
        return this.advertisingId;
    }

    public policy.AdPolicy getAdDelegate() {
        return this.adDelegate;
    }

    public String getAdDebugInfo() {
        AdManager _am = instance;
        String s = _am != null ? "CanShow: "+_am.getAdDelegate().canShow() :"";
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

    public void showAd(Activity activity) {
        if (AppConfig.current.isFree()) {
            InterstitialManager.getInstance().loadInterstitial(activity);
        }
    }

    public void onAdShown() {
        countVacation();
    }

    public void showMainAds(BaseActivity activity) {
        AdManager2.destroyAds(activity);
    }
    public void showRewardAds(BaseActivity activity) {
        AdManager2.pauseAds(activity);
    }

    public void hideAds(BaseActivity activity) {
        AdManager2.resumeAds(activity);
    }

    public void showInterstitial(Activity context) {
        AdManager2.showAppLovinDebugger(context);
    }

    public void addDeviceInfo(Context ctx,Map map) {
        SignedRequest s = new SignedRequest(ctx);
        // The timestamp, device id and nonce are each encoded. The signature is stored as sign
        // returns it.
        map.put("d01", Encoder.encode(s.getTimestamp().getBytes()));
        map.put("d02", Encoder.encode(s.getDeviceId().getBytes()));
        map.put("d03", Encoder.encode(s.getNonce().getBytes()));
        map.put("d04", s.sign());
    }

    public void requestFcmToken() {
        AppLog.logEvent("Requesting Token from FCM");
        // Runs whether or not the request succeeded. getResult throws on failure; that exception
        // is caught and logged.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            try {
                String token = task.getResult();
                AppLog.logEvent("Have Token: " + token);
                GcmRegistrar.getInstance().onRegistrationIdReceived(token);
            }catch(Exception e) {
                AppLog.logEvent("Error getting token: "+e);
            }
        });

        // Also starts an advertising-id refresh alongside the token request.
        AdIdFetchTask m = new AdIdFetchTask();
        m.execute(new String[0]);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void openStore(Activity context) {
        AppUtils.openUrl(context, AdManager2.storeUri.toString());
    }

    public void showAdIfEnabled(Activity activity) {
        if (AppConfig.current.isFree()) {
            InterstitialManager.getInstance().showInterstitial(activity);
        }
    }

    public void onAdClicked() {
        countVacation();
    }

    public void openNoAdRewardScreen(BaseActivity activity) {
        activity.startScreen(NoAdRewardActivity.class);
        activity.finish();
    }

    /**
     * Fetches the id off the main thread. onPostExecute stores it on the main thread.
     */
    private class AdIdFetchTask extends AsyncTask {
        protected String fetchAdId(String... params) {
            AdvertisingIdClient.Info adInfo;
            // A failure returns a descriptive string, not null, and that string becomes the stored
            // id.
            try {
                adInfo= AdvertisingIdClient.getAdvertisingIdInfo(AdManager.this.context);
            } catch (Exception e) {
                e.printStackTrace();
                return "error, unable to obtain: "+e.getMessage();
            }
            // With ad tracking limited, a placeholder is stored instead of the id.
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
}
