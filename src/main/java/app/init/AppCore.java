/*
 * Runs one-time start-up of the runtime and utility singletons from an application context, tracks
 * whether that has happened, and stops the lifecycle monitor on release.
 */
package app.init;

import android.content.Context;

import runtime.LifecycleMonitor;
import runtime.ScreenObserver;
import runtime.SessionManager;
import runtime.SettingsObserver;
import runtime.StateObserver;

import util.DeviceInfo;
import util.JsonRects;
import util.Preconditions;
import util.ViewportInfo;

public class AppCore {

    private boolean initialized;

    /**
     * Checks that the context is non-null first; any call after the first returns without
     * re-running any of the init calls.
     */
    void initialize(Context context) {
        requireContext(context);
        if(!isInitialized()) {
            // The flag is set before the init calls, so it stays true even if one of them throws
            // partway through.
            setInitialized(true);
            SessionManager.getInstance().init(context);
            StateObserver.getInstance().init(context);
            DeviceInfo.init(context);
            JsonRects.init(context);
            ViewportInfo.init(context);
            ScreenObserver.getInstance().init(context);
            LifecycleMonitor.getInstance().init(context);
            SettingsObserver.getInstance().init(context);
        }
    }

    void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    boolean isInitialized() {
        return initialized;
    }

    void release(){
        Preconditions.checkState();
        LifecycleMonitor.getInstance().stop();
    }

    private void requireContext(Context context) {
        Preconditions.checkNotNull(context, "Application Context cannot be null");
    }
}
