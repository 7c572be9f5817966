/*
 * Converts bytes to Base64 text with no line breaks, using Android's Base64 NO_WRAP flag.
 */
package app.core;

import android.util.Base64;

/**
 * Encodes bytes as Base64 text on one line, for request parameters.
 */
public abstract class Encoder {
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
