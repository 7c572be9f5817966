/*
 * Asks the package manager for receivers of the C2DM REGISTRATION action in this package and
 * expects exactly C2DMReceiver. It then broadcasts a registration id and checks that nothing
 * follows: no notification, no started activity, no token and no stored registration id.
 */
package com.weldania.chesstime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.core.ChessClient;

/**
 * The legacy C2DM registration receiver: registered, and it takes its intent without effect.
 */
@RunWith(RobolectricTestRunner.class)
public class C2DMReceiverTest {

    @Test
    public void registrationIntentIsTakenWithoutEffect() throws Exception {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        // Setting the package limits both the query and the broadcast to this app's receivers.
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION")
                .setPackage(app.getPackageName()).putExtra("registration_id", "c2dm-1");
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        assertEquals(C2DMReceiver.class.getName(), receivers.get(0).activityInfo.name);

        app.sendBroadcast(intent);
        // Robolectric delivers broadcasts on the main looper, so the looper is idled before
        // anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        assertNull(shadowOf(app).getNextStartedActivity());
        // The registration_id extra must neither become the GCM token nor be saved under
        // gcm_registration_id.
        assertNull(ChessClient.getInstance().getGcmToken());
        assertNull(app.getSharedPreferences("ChessTimeMain", 0).getString("gcm_registration_id", null));
    }
}
