/*
 * Contract for an interstitial ad network driven by InterstitialManager: a weight for random
 * selection, loading and showing against an Activity, a load timeout check, a retry delay flag and
 * load and show counters.
 */
package interstitial;

import android.app.Activity;

public interface AdProvider {
    boolean canShow(Activity activity);
    boolean isDelayOver();
    int getShows();
    int getLoads();
    String getCode();
    int getWeight();
    AdState getState();
    void setWeight(int weight);
    boolean checkTimeout ();
    void resetDelay();
    boolean isLoaded();
    boolean isSupported();
    void show(Activity activity);
    void load(Activity activity);

    enum AdState {
        NONE,
        LOADING,
        LOADED,
        FAIL
    }
}
