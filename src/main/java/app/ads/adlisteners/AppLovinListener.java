/*
 * Reports the events of the AppLovin banner view to the shared ad code. Load results are logged
 * and move this network's retry delay in AdEntry. Displayed and clicked ads are passed to the
 * AdManager singleton; this listener forwards no close event.
 */
package app.ads.adlisteners;

import app.ads.AdEntry;
import app.ads.AdManager;
import app.core.AppUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

/**
 * Events of the banner view that AdManager.loadAppLovin makes: a failed load backs the network
 * off in AdEntry, a loaded ad lifts the backoff, and shown and clicked ads are counted by the
 * AdManager.
 */
public class AppLovinListener implements MaxAdViewAdListener {

    @Override
    public void onAdLoaded(MaxAd ad) {
        AdManager.log("     : loaded " + AdManager.AdNetwork.AppLovin);
        AdEntry.resetDelay(AdManager.AdNetwork.AppLovin);
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        AdManager.log("no ad: " + AdManager.AdNetwork.AppLovin + " " + error.getMessage());
        // The ad unit id is ignored, so the failure delays the network as a whole.
        AdEntry.forceDelay(AdManager.AdNetwork.AppLovin);
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        // A display event is counted as a shown ad, the same as an impression from the other
        // networks.
        AdManager.getInstance(AppUtils.getAppContext()).onAdShown();
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        AdManager.getInstance(AppUtils.getAppContext()).onAdClicked();
    }
}
