// Stand-in for the ad SDK class com.amazon.device.ads.AdError; this stand-in reports no error.
package com.amazon.device.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
