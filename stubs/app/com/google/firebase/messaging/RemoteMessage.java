// Stand-in for com.google.firebase.messaging.RemoteMessage (firebase-messaging): a push message
// built from a Bundle of string extras, as the real class is.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * A push message; its data payload is the string entries of the bundle it was made from.
 */
public class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<String, String>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Keeps every string entry; the real getData drops reserved keys such as from.
            if (value instanceof String) {
                data.put(key, (String) value);
            }
        }
        return data;
    }
}
