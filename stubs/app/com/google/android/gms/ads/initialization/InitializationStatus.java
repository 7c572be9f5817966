// Stand-in for the ad SDK interface com.google.android.gms.ads.initialization.InitializationStatus.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
