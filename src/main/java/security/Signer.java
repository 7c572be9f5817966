/*
 * sign builds a fresh HmacSHA256 Mac on each call, feeds it the UTF-8 bytes of data and nonce
 * joined with no separator, and renders the 32-byte result as 64 hex characters.
 */
package security;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs request data: an HMAC-SHA256 over the data followed by the nonce, keyed with the app's
 * package name, as lower-case hex.
 */
public class Signer {
    private static final byte[] KEY = "com.weldania.chesstime".getBytes(StandardCharsets.UTF_8);

    public String sign(String data, String nonce) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
            byte[] hash = mac.doFinal((data + nonce).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // %02x on a byte pads to two digits and prints negative values unsigned, so -1
                // becomes ff and 10 becomes 0a.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            // Turns the checked exception into an unchecked one, so callers need no throws clause.
            throw new IllegalStateException("HmacSHA256 not available", e);
        }
    }
}
