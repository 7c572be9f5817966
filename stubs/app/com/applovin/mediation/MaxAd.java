// Stand-in for the ad SDK interface com.applovin.mediation.MaxAd; this stand-in has no ads.
package com.applovin.mediation;

public interface MaxAd {
}
