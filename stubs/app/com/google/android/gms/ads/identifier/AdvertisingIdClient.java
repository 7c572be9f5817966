// Stand-in for com.google.android.gms.ads.identifier.AdvertisingIdClient: this host has no
// advertising-id service, so it reports no id.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {

    /** Fails as the real client does where no advertising-id service is installed. */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        // This throws IOException on any thread, while the real client throws
        // IllegalStateException when called on the main thread.
        throw new IOException("advertising id service not available");
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
