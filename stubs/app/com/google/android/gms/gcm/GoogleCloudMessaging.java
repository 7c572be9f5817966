// Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (play-services-gcm): it only reads
// the type of a received message; a test hands the intent to the receiver itself.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

/**
 * Tells the type of a received push intent from its message_type extra.
 */
public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static final GoogleCloudMessaging instance = new GoogleCloudMessaging();

    public static GoogleCloudMessaging getInstance(Context context) {
        return instance;
    }

    /**
     * A message without a message_type extra is a plain message.
     */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
