// Stand-in for the ad SDK class com.applovin.mediation.ads.MaxAdView: an empty view that loads no
// ad and reports none.
package com.applovin.mediation.ads;

import android.content.Context;
import android.view.View;

import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends View {
    private final String adUnitId;
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    /** Loads nothing, so the listener is never called. */
    public void loadAd() {
    }

    /** Nothing refreshes. */
    public void startAutoRefresh() {
    }

    /**
     * Does nothing here; the real view stops its automatic refresh.
     */
    public void stopAutoRefresh() {
    }
}
