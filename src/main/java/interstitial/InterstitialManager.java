/*
 * Picks one interstitial ad provider by weighted random choice and drives its load and show.
 * Candidates come from a shared preference string of code=weight pairs, which is parsed again only
 * when the string changes; codes missing from the providers registry are skipped, and the registry
 * here holds only NoAdProvider. The current provider is kept until it times out or resets itself
 * through resetProvider, and NO_PROVIDER is replaced on every selection. config and entries are
 * static and shared by all instances, and callers normally go through the getInstance singleton.
 */
package interstitial;

import android.app.Activity;
import android.preference.PreferenceManager;

import app.core.AppLog;
import app.core.AppUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class InterstitialManager  {
	
	// current network
    private AdProvider provider = null;
	
	/**
	 * Last preference string that was parsed; compared on each load or show to decide whether
	 * entries must be rebuilt.
	 */
	private static String config= "";
	/**
	 * Active code-to-provider map built from config; null before the first parse or after a failed
	 * parse.
	 */
	private static Map entries = null;
	/**
	 * Registry of known providers keyed by code; a config code not found here is logged and
	 * skipped.
	 */
	private Map providers  = new HashMap();
	private static InterstitialManager INSTANCE = new InterstitialManager();

	public InterstitialManager(){
		providers.put(NoAdProvider.NO_PROVIDER.getCode(),NoAdProvider.NO_PROVIDER);
	}

	private void loadConfig(Activity a){
		String newConfig = PreferenceManager.getDefaultSharedPreferences(a)
				.getString("ac_interstitial","xxx=1");
		// The first call with the default value "xxx=1" builds a map holding NO_PROVIDER with
		// weight 1.
		if ((!config.equals(newConfig)) || (entries == null)){
			config = newConfig;
			parseEntries(a);
		}
	}

	private void selectProvider(Activity a){
		// NO_PROVIDER is never kept as the selection, so each call retries the weighted pick.
		if (provider == NoAdProvider.NO_PROVIDER) provider = null;
		if (provider != null) {
			// checkTimeout also moves a stuck LOADING provider to FAIL, which delays it before the
			// new pick.
			if (!provider.checkTimeout()) {
				AppLog.logDebug("InterstitialManager","already have a provider");
				return;
			}
			provider = null;
			System.out.println("Provider timed out");
		}
		provider = pickRandomProvider(a);
		AppLog.logDebug("InterstitialManager", "new provider: " + provider);
	}

	/**
	 * Sums the weights of providers that are not delayed; canShow is not checked here, so a draw
	 * landing beyond the weights of showable providers ends in NO_PROVIDER.
	 */
	private int totalWeight(){
		int total = 0;
		Collection<AdProvider> values = entries.values();
		for (AdProvider provider:values){
			if (!provider.isDelayOver()) continue;
			total += provider.getWeight();
		}
		return total;
	}

	public static InterstitialManager getInstance(){
		return INSTANCE;
	}

	private synchronized AdProvider pickRandomProvider(Activity activity){
		if (entries == null){
			AppLog.logWarning( "InterstitialManager","Hash is null!");
			return NoAdProvider.NO_PROVIDER;
		}

		int total = totalWeight();
		AppLog.logWarning( "InterstitialManager","getRandomEntry: " + entries.keySet());
		
		// If every entry is delayed, all delays are lifted and the sum is recomputed; with no
		// entries the total stays 0, rnd is 0 and the loop returns NO_PROVIDER.
		if (total == 0) {
			clearAllDelays();
			total = totalWeight();
		}
		
		int rnd = (int)(Math.random() * total);
		AppLog.logWarning("InterstitialManager","Rand: " + rnd);
		
		// Cumulative walk in the map's iteration order: with weights A=2 and B=3 the total is 5,
		// so rnd 0 or 1 selects A and rnd 2 to 4 selects B.
		int currentWeight = 0;
		Collection<AdProvider> values = entries.values();
		for(AdProvider provider:values) {
			if (!provider.isDelayOver()) continue;
			if (!provider.canShow(activity)) continue;
			currentWeight += provider.getWeight();
			if (rnd < currentWeight) {
				AppLog.logWarning("InterstitialManager","Returning advertiser: " + provider.getCode()
						+ " Rnd:" + rnd + "  CW:" + currentWeight);
				return provider;
			}
		}
		AppLog.logWarning("InterstitialManager","No Advertiser found");
		return NoAdProvider.NO_PROVIDER;
	}

	// Parses the "code=weight,..." config into the active entries.
	private void parseEntries(Activity a){
		AppLog.logWarning("InterstitialManager","Setting entries: " + config);
		try{
			Map newEntries = Collections.synchronizedMap(new HashMap());
			// Each tuple is either a code alone, which gets weight 1, or code=weight; a
			// non-numeric weight throws, and only that tuple is logged and skipped, so "xxx=3,abc"
			// gives xxx weight 3 and logs abc as unknown.
			String[] tuples = config.split("\\,");
			for(String tuple: tuples){
				try{
					String[] vals = tuple.split("=");
					int weight = 1;
					if(vals.length > 1)
						 weight = Integer.parseInt(vals[1]);
					if(providers.get(vals[0]) == null){
						AppLog.logWarning("InterstitialManager", "Unknown type: " + vals[0]);
						continue;
					}
					AdProvider p = (AdProvider) providers.get(vals[0]);
					// The weight is set on the shared provider object, so the registry and entries
					// see the same value.
					newEntries.put(p.getCode(), p);
					p.setWeight(weight);
				}catch(Exception e){
					AppLog.logWarning("InterstitialManager","Error parse: " + tuple + " > " + e.getMessage());
				}
			}
			AppLog.logWarning("InterstitialManager","New entries: " + newEntries);
			// The new map replaces entries only after every tuple has been read, so a partly built
			// map is never published.
			entries = newEntries;
		}catch (Exception e){
			e.printStackTrace();
			AppLog.logWarning("InterstitialManager", "Error parse: " + config + " > " + e.getMessage());
			entries = null;
		}
	}

	void clearAllDelays() {
		AppLog.logWarning("InterstitialManager","clearAllDelays");
		// Expects entries to be non-null.
		Collection<AdProvider> values = entries.values();
		for (AdProvider provider: values){
			provider.resetDelay();
		}
	}

	public String getDebugInfo(Activity a) {
		loadConfig(a);
		StringBuilder ret = new StringBuilder();
		if (provider != null)
			ret.append("Provider: " + provider.getCode() + "\n");
		else
			ret.append("No provider at this time\n");
		ret.append("All Providers\n");
		Collection<AdProvider> values = providers.values();
		for(AdProvider p:values){
			ret.append(p.getCode() + " ");
			ret.append(" loads:" + p.getLoads() + " ");
			ret.append(" shows:" + p.getShows() + "\n");
		}
		ret.append("Server Providers\n");
		values = entries.values();
		for(AdProvider p:values){
			ret.append(p.getCode() + " ");
			ret.append(" weight:" + p.getWeight() + " ");
			ret.append(" loads:" + p.getLoads() + " ");
			ret.append(" shows:" + p.getShows() + "\n");
		}
		ret.append("Applicable Providers\n");
		values = entries.values();
		for(AdProvider p:values){
			if (!p.canShow(a)) continue;
			ret.append(p.getCode() + " ");
			ret.append(" state:" + p.getState().name() + " ");
			ret.append(" loads:" + p.getLoads() + " ");
			ret.append(" shows:" + p.getShows() + "\n");
		}
		return ret.toString();
	}

	public boolean isInterstitialLoaded(){
		if (provider == null) return  false;
		return provider.isLoaded();
	}
	
	public void loadInterstitial (Activity a){
		try{
			if (!AppUtils.isAdsAllowed()) return;
			loadConfig(a);
			selectProvider(a);
			// Exceptions from the config, the selection or the provider's load are logged here and
			// not passed to the caller.
			provider.load(a);	
		}catch(Exception e){
			AppLog.logWarning("InterstitialManager", "loadInterstitial: " + e.getMessage());
		}
	}

	/**
	 * Called from BaseAdProvider.setState on NONE or FAIL; only the current provider is cleared,
	 * so the next load or show makes a new pick.
	 */
	void resetProvider(AdProvider p) {
		if (p == provider) {
			provider = null;
			AppLog.logDebug("InterstitialManager", "provider reset");
		}
	}

	public void showInterstitial(final Activity activity) {
		try {
			if (!AppUtils.isAdsAllowed()) return;

			loadConfig(activity);
			selectProvider(activity);

			if (provider.isSupported()) {
				// Supported providers are shown on a new thread after a 100 ms pause. The provider
				// selected here is the one shown, even if the field changes meanwhile.
				final AdProvider selected = provider;
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						selected.show(activity);
					}
				}).start();
			} else {
				// Unsupported providers, NO_PROVIDER among them, are shown synchronously on the
				// calling thread.
				provider.show(activity);
			}
		}catch(Exception e){
			AppLog.logWarning("InterstitialManager", "loadInterstitial: " + e.getMessage());
		}
	}
}
