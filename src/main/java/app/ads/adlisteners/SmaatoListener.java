/*
 * Handles the events of one Smaato banner, which the listener holds. Load results are logged and
 * set or clear the network's delay in AdEntry; a failed load also hides the banner. Impressions
 * and clicks go to the AdManager singleton.
 */
package app.ads.adlisteners;

import android.view.View;

import app.ads.AdEntry;
import app.ads.AdManager;

import com.smaato.sdk.banner.widget.BannerError;
import com.smaato.sdk.banner.widget.BannerView;

/**
 * Events of one banner that AdManager.loadSmaato makes: a failed load hides the banner and backs
 * the network off in AdEntry, a loaded ad lifts the backoff, and shown and clicked ads are counted
 * by the AdManager.
 */
public class SmaatoListener implements BannerView.EventListener {
    /**
     * This stored banner, not the callback's bannerView argument, is the one hidden and the one
     * whose context is used.
     */
    private final BannerView bannerView;

    public SmaatoListener(BannerView bannerView) {
        this.bannerView = bannerView;
    }

    @Override
    public void onAdLoaded(BannerView bannerView) {
        AdManager.log("     : loaded " + AdManager.AdNetwork.Smaato3);
        AdEntry.resetDelay(AdManager.AdNetwork.Smaato3);
    }

    @Override
    public void onAdFailedToLoad(BannerView bannerView, BannerError bannerError) {
        AdManager.log("no ad: " + AdManager.AdNetwork.Smaato3 + " " + bannerError);
        // GONE, so the empty banner takes no layout space.
        this.bannerView.setVisibility(View.GONE);
        AdEntry.forceDelay(AdManager.AdNetwork.Smaato3);
    }

    @Override
    public void onAdImpression(BannerView bannerView) {
        // The banner's own context is passed to AdManager.getInstance, where the other listeners
        // pass the application context.
        AdManager.getInstance(this.bannerView.getContext()).onAdShown();
    }

    @Override
    public void onAdClicked(BannerView bannerView) {
        AdManager.getInstance(this.bannerView.getContext()).onAdClicked();
    }
}
