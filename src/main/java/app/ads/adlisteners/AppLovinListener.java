package app.ads.adlisteners;

import app.ads.AdEntry;
import app.ads.AdManager;
import app.ads.AdManager2;
import app.core.AppUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

/**
 * Events of the banner view that AdManager2.loadAppLovin makes: a failed load backs the network
 * off in AdEntry, a loaded ad lifts the backoff, and shown and clicked ads are counted by the
 * AdManager.
 */
public class AppLovinListener implements MaxAdViewAdListener {

    @Override
    public void onAdLoaded(MaxAd ad) {
        AdManager2.log("     : loaded " + AdManager2.AdNetwork.AppLovin);
        AdEntry.resetDelay(AdManager2.AdNetwork.AppLovin);
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        AdManager2.log("no ad: " + AdManager2.AdNetwork.AppLovin + " " + error.getMessage());
        AdEntry.forceDelay(AdManager2.AdNetwork.AppLovin);
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        AdManager.getInstance(AppUtils.getAppContext()).onAdShown();
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        AdManager.getInstance(AppUtils.getAppContext()).onAdClicked();
    }
}
