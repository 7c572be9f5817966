// Stand-in for the ad SDK class com.amazon.device.ads.DTBAdSize: a slot and its size.
package com.amazon.device.ads;

public class DTBAdSize {
    private final int width;
    private final int height;
    private final String slotUUID;

    public DTBAdSize(int width, int height, String slotUUID) {
        this.width = width;
        this.height = height;
        this.slotUUID = slotUUID;
    }
}
