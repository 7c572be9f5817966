// Stand-in for the ad SDK enum com.smaato.sdk.banner.widget.BannerError.
package com.smaato.sdk.banner.widget;

public enum BannerError {
    NO_AD_AVAILABLE
}
