// Stand-in for the ad SDK interface com.applovin.mediation.MaxAdViewAdListener (banner events).
package com.applovin.mediation;

/**
 * Only four callbacks are declared here; the real listener also has onAdHidden, onAdDisplayFailed,
 * onAdExpanded and onAdCollapsed.
 */
public interface MaxAdViewAdListener {
    void onAdLoaded(MaxAd ad);

    void onAdLoadFailed(String adUnitId, MaxError error);

    void onAdDisplayed(MaxAd ad);

    void onAdClicked(MaxAd ad);
}
