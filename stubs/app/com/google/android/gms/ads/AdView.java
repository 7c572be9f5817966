// Stand-in for the ad SDK class com.google.android.gms.ads.AdView: an empty view that loads no ad
// and reports none.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Can be set again here; the real AdView throws IllegalStateException on a second call.
     */
    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Loads nothing, so the listener is never called. */
    public void loadAd(AdRequest request) {
    }

    /** There is no ad to pause, resume or release. */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
