// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging): no push
// service runs here, so only a test's own call delivers a message or a token to a subclass.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the app's push service; subclasses override the two callbacks.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The real onBind is final and returns a binder, not null.
        return null;
    }
}
