// Stand-in for the ad SDK adapter class com.amazon.admob_adapter.APSAdMobCustomBannerEvent; only
// its class object is used.
package com.amazon.admob_adapter;

public class APSAdMobCustomBannerEvent {
}
