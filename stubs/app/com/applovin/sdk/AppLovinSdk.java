// Stand-in for the ad SDK class com.applovin.sdk.AppLovinSdk: it never finishes initialising and
// shows no debugger.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    private static AppLovinSdk instance;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    /**
     * The context is ignored here; the real SDK builds its instance from it.
     */
    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    /** No ad network is behind this stand-in, so initialisation never completes. */
    public void initialize(AppLovinSdkInitializationConfiguration configuration, SdkInitializationListener listener) {
    }

    /** There is no mediation to debug. */
    public void showMediationDebugger() {
    }
}
