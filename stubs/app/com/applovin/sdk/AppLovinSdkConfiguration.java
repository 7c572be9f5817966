// Stand-in for the ad SDK class com.applovin.sdk.AppLovinSdkConfiguration (handed to the init
// listener).
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
