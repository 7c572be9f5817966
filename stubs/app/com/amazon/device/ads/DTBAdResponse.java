// Stand-in for the ad SDK class com.amazon.device.ads.DTBAdResponse (a bid); this stand-in makes
// none.
package com.amazon.device.ads;

import android.os.Bundle;

public class DTBAdResponse {
    /**
     * Always empty here; the real response carries the bid's price points.
     */
    public String getDefaultPricePoints() {
        return "";
    }

    public Bundle getRenderingBundle() {
        return new Bundle();
    }
}
