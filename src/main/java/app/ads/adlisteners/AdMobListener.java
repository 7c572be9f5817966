/*
 * Forwards the events of one banner network to the shared ad code. Load results are logged through
 * AdManager.log and adjust that network's retry delay in AdEntry. Impressions, clicks and closes
 * go to the AdManager singleton, obtained with the application context.
 */
package app.ads.adlisteners;

import app.ads.AdEntry;
import app.ads.AdManager;
import app.core.AppUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

/**
 * Events of the banner that AdManager.loadAdMobBanner loads: a failed load backs the network off
 * in AdEntry, a loaded ad lifts the backoff, and shown, clicked and closed ads are counted by the
 * AdManager.
 */
public class AdMobListener extends AdListener {

    @Override
    public void onAdLoaded() {
        AdManager.log("     : loaded " + AdManager.AdNetwork.ADMob3);
        // A successful load clears whatever delay an earlier failure set for this network.
        AdEntry.resetDelay(AdManager.AdNetwork.ADMob3);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        AdManager.log("no ad: " + AdManager.AdNetwork.ADMob3 + " " + error.getMessage());
        AdEntry.forceDelay(AdManager.AdNetwork.ADMob3);
    }

    @Override
    public void onAdImpression() {
        // The application context is used because this listener holds no view or activity of its
        // own.
        AdManager.getInstance(AppUtils.getAppContext()).onAdShown();
    }

    @Override
    public void onAdClicked() {
        AdManager.getInstance(AppUtils.getAppContext()).onAdClicked();
    }

    @Override
    public void onAdClosed() {
        AdManager.getInstance(AppUtils.getAppContext()).onAdClosed();
    }
}
