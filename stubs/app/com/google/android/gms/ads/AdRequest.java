// Stand-in for the ad SDK class com.google.android.gms.ads.AdRequest: the extras of a banner
// request.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class AdRequest {
    private final Map<Class, Bundle> customEventExtras;

    private AdRequest(Map<Class, Bundle> customEventExtras) {
        this.customEventExtras = customEventExtras;
    }

    public static class Builder {
        private final Map<Class, Bundle> customEventExtras = new HashMap<>();

        public Builder addCustomEventExtrasBundle(Class adapterClass, Bundle extras) {
            customEventExtras.put(adapterClass, extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(customEventExtras);
        }
    }
}
