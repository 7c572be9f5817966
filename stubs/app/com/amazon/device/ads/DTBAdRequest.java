// Stand-in for the ad SDK class com.amazon.device.ads.DTBAdRequest: it requests no bid and calls no
// callback.
package com.amazon.device.ads;

public class DTBAdRequest {
    private DTBAdSize[] sizes = new DTBAdSize[0];

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes;
    }

    /** Requests nothing, so the callback is never called. */
    public void loadAd(DTBAdCallback callback) {
    }

    /** There is no running request to stop. */
    public void stop() {
    }
}
