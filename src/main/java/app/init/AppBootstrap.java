/*
 * Static entry point that forwards initialize, isInitialized and release to one shared AppCore,
 * passing it the application context.
 */
package app.init;

import android.content.Context;

public abstract class AppBootstrap {

    private static AppCore core = new AppCore();

    public static void initialize(Context context) {
        core.initialize(context.getApplicationContext());
    }

    public static boolean isInitialized(){
        return core.isInitialized();
    }

    public static void release() {
        core.release();
    }

}
