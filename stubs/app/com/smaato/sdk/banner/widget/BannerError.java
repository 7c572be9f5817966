// Stand-in for the ad SDK enum com.smaato.sdk.banner.widget.BannerError; this stand-in reports no
// error, so it has no constants.
package com.smaato.sdk.banner.widget;

public enum BannerError {
}
