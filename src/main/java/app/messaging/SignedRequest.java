/*
 * Captures a timestamp, device id and random nonce as strings at construction, and signs the
 * timestamp joined with the device id using the nonce.
 */
package app.messaging;

import android.content.Context;

import app.core.AppUtils;

import security.Signer;

import java.security.SecureRandom;

public class SignedRequest {
    private static final SecureRandom RANDOM = new SecureRandom();

    private String timestamp;
    private String deviceId;
    private String nonce;

    public SignedRequest(Context context){
        setTimestamp("" + System.currentTimeMillis());
        setDeviceId("" + AppUtils.getDeviceId(context));
        // The nonce is a random value in [0,1) scaled by the current millis, written as a decimal
        // string.
        setNonce("" + RANDOM.nextDouble() * System.currentTimeMillis());
    }

    public String sign(){
        // Setters called before sign change what is signed.
        return new Signer().sign(timestamp + deviceId, nonce);
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getNonce() {
        return nonce;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }
}
