// Stand-in for the ad SDK class com.smaato.sdk.banner.widget.BannerView: an empty view that loads
// no ad and reports none.
package com.smaato.sdk.banner.widget;

import android.content.Context;
import android.widget.FrameLayout;

import com.smaato.sdk.banner.ad.BannerAdSize;

public class BannerView extends FrameLayout {
    private EventListener eventListener;

    /**
     * The real EventListener also declares onAdTTLExpired.
     */
    public interface EventListener {
        void onAdLoaded(BannerView bannerView);

        void onAdFailedToLoad(BannerView bannerView, BannerError bannerError);

        void onAdImpression(BannerView bannerView);

        void onAdClicked(BannerView bannerView);
    }

    public BannerView(Context context) {
        super(context);
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    /** Loads nothing, so the listener is never called. */
    public void loadAd(String adSpaceId, BannerAdSize bannerAdSize) {
    }

    /** There is no ad to release. */
    public void destroy() {
    }
}
