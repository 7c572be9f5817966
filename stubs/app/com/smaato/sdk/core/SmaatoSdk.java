// Stand-in for the ad SDK class com.smaato.sdk.core.SmaatoSdk: it starts no ad network.
package com.smaato.sdk.core;

import android.app.Application;

public class SmaatoSdk {

    /** No ad network is behind this stand-in; there is nothing to start. */
    public static void init(Application application, Config config, String publisherId) {
    }
}
