// Stand-in for the ad SDK interface com.applovin.mediation.MaxError.
package com.applovin.mediation;

public interface MaxError {
    String getMessage();
}
