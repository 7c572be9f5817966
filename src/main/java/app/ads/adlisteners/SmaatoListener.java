package app.ads.adlisteners;

import android.view.View;

import app.ads.AdEntry;
import app.ads.AdManager;
import app.ads.AdManager2;

import com.smaato.sdk.banner.widget.BannerError;
import com.smaato.sdk.banner.widget.BannerView;

/**
 * Events of one banner that AdManager2.loadSmaato makes: a failed load hides the banner and backs
 * the network off in AdEntry, a loaded ad lifts the backoff, and shown and clicked ads are counted
 * by the AdManager.
 */
public class SmaatoListener implements BannerView.EventListener {
    private final BannerView bannerView;

    public SmaatoListener(BannerView bannerView) {
        this.bannerView = bannerView;
    }

    @Override
    public void onAdLoaded(BannerView bannerView) {
        AdManager2.log("     : loaded " + AdManager2.AdNetwork.Smaato3);
        AdEntry.resetDelay(AdManager2.AdNetwork.Smaato3);
    }

    @Override
    public void onAdFailedToLoad(BannerView bannerView, BannerError bannerError) {
        AdManager2.log("no ad: " + AdManager2.AdNetwork.Smaato3 + " " + bannerError);
        this.bannerView.setVisibility(View.GONE);
        AdEntry.forceDelay(AdManager2.AdNetwork.Smaato3);
    }

    @Override
    public void onAdImpression(BannerView bannerView) {
        AdManager.getInstance(this.bannerView.getContext()).onAdShown();
    }

    @Override
    public void onAdClicked(BannerView bannerView) {
        AdManager.getInstance(this.bannerView.getContext()).onAdClicked();
    }
}
