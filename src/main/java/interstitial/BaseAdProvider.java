/*
 * Shared lifecycle for ad providers: subclasses supply initialize, loadAd and showAd, and this
 * class tracks state, counters, weight and a one-step retry delay. initialize runs once, lazily,
 * on the first load or show. Calls to setState feed back into the InterstitialManager singleton:
 * NONE and FAIL make it drop this provider if it is the current one, and FAIL also sets the delay
 * so weighted selection skips the provider. A successful show clears the delays of all active
 * providers.
 */
package interstitial;

import android.app.Activity;

import app.ads.AdManager;
import app.core.AppLog;
import app.core.AppUtils;

public abstract class BaseAdProvider implements AdProvider {
    private int weight = 1;
    /**
     * Set to 1 after a failure to mark the provider as skipped by selection; isDelayOver treats
     * any value below 1 as over.
     */
    private int delay = 0;
    private int shows = 0;
    private int loads = 0;
    private int fails = 0;
    private boolean started = false;

    /**
     * Load timeout of 30 000 ms, measured from the moment the state became LOADING.
     */
    private final long timeout = 1000 * 30;
    private long loadStartTime = 0;
    private AdState state = AdState.NONE;

    private void ensureInitialized(Activity activity){
        if (!started){
            initialize(activity);
            started = true;
        }
    }

    abstract void initialize(Activity activity);

    @Override public void resetDelay() { delay = 0;}

    protected abstract void showAd(Activity activity);

    protected abstract void loadAd(Activity activity);

    public abstract boolean isAvailable();

    @Override
    public final void setWeight(int weight) { this.weight = weight; }

    public boolean canShow(Activity activity){
        // Rejected only when the provider reports not connected and the device is also offline.
        if (!isConnected() && AppUtils.isOffline()) return false;
        // While the ad delegate reports blocked, only providers whose isAvailable returns true may
        // show.
        if (AdManager.getInstance(activity).getAdDelegate().isBlocked() && !isAvailable()) return false;
        return true;
    }

    public abstract boolean isConnected();

    final public void show(Activity activity){
        ensureInitialized(activity);
        if (isLoaded()){
            AppLog.logWarning(this.getClass().getSimpleName(),"show loaded ad");
            showAd(activity);
            shows++;
            // A successful show lifts the failure delay on every provider in the manager's active
            // entries.
            InterstitialManager.getInstance().clearAllDelays();
        }else {
            AppLog.logWarning(this.getClass().getSimpleName(),"request to show but not in loaded state, state:" + state.name());
        }
    }

    final public void load(Activity activity){
        ensureInitialized(activity);
        // Loads only from NONE or FAIL; setState(LOADING) runs after loadAd returns and starts the
        // timeout clock.
        if (!isLoaded() && !isLoading()) {
            AppLog.logWarning(this.getClass().getSimpleName(),"about to load ad:" + state.name());
            loads++;
            loadAd(activity);
            setState(AdState.LOADING);
        }else{
            AppLog.logWarning(this.getClass().getSimpleName(),"load not needed, state:" + state.name());
        }
    }

    public int getShows() { return shows; }

    public boolean isDelayOver() { return (delay < 1)  ;}

    public final int getWeight() { return weight; }

    public AdState getState() {
        return state;
    }

    @Override
    public boolean checkTimeout() {
        if (state == AdState.LOADING){
            // After more than 30 s in LOADING the load counts as failed, which also applies the
            // delay and releases this provider from the manager.
            if (System.currentTimeMillis() > (loadStartTime + timeout)){
                setState(AdState.FAIL);
                return true;
            }
        }
        return false;
    }

    public final boolean isLoaded(){
        return state == AdState.LOADED;
    }

    public int getLoads() { return loads; }
    @Override
    public String toString() {
        return "Provider: " + this.getClass().getSimpleName() + " W:"
                + getWeight() + " c:" +  getCode() + " state:" + state.name()
                + " Delay:" + delay + " shown:" + shows + " loads: " + loads ;
    }

    public final boolean isLoading(){ return state == AdState.LOADING;}

    public void applyDelay() { delay = 1;}

    public void setState(AdState state) {
        if (state == AdState.LOADING){
            // The timestamp is taken on entering LOADING so that checkTimeout measures from this
            // call.
            loadStartTime = System.currentTimeMillis();
        }
        this.state = state;
        if (state == AdState.NONE){
            InterstitialManager.getInstance().resetProvider(this);
        }
        if (state == AdState.FAIL){
            fails++;
            applyDelay();
            InterstitialManager.getInstance().resetProvider(this);
        }
    }
}
