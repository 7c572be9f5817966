/*
 * Placeholder provider under the code "xxx" with no real ad: it always reports available and
 * connected and reports unsupported, so the manager shows it on the calling thread, and showing it
 * sets the state back to NONE.
 */
package interstitial;

import android.app.Activity;

public class NoAdProvider extends BaseAdProvider implements AdProvider {
    public static NoAdProvider NO_PROVIDER = new NoAdProvider();

    private NoAdProvider() {}

    @Override public String getCode() { return "xxx"; }

    @Override public boolean isSupported() { return false; }

    @Override void initialize(Activity a) {}

    @Override protected void showAd(Activity a) {
        setState(AdState.NONE);
    }

    @Override protected void loadAd(Activity a) { setState(AdState.LOADED);}

    @Override public boolean isAvailable() { return true;  }
    @Override public boolean isConnected() { return true;}
}
