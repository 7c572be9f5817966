package com.weldania.chesstime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.adapters.ListItem;
import app.core.ChessClient;
import app.messaging.GcmRegistrar;
import gameserver.World;

/**
 * Push messages and push tokens as the registered messaging service gets them.
 */
@RunWith(RobolectricTestRunner.class)
public class FcmListenerServiceTest {

    /**
     * Server state returned by StandIn.start; removing invitations from it changes what the next
     * list reload fetches.
     */
    private World world;

    @Before
    public void setUp() throws Exception {
        world = StandIn.start();
        // a fresh process has no registrar until something makes one
        Field registrar = GcmRegistrar.class.getDeclaredField("instance");
        // The field is private and static, so it is opened first and then set with a null target
        // object.
        registrar.setAccessible(true);
        registrar.set(null, null);
    }

    /**
     * Wraps the text under the "msg" data key; the notification posted while the screen is away
     * carries exactly this text.
     */
    static RemoteMessage push(String msg) {
        Bundle data = new Bundle();
        data.putString("msg", msg);
        return new RemoteMessage(data);
    }

    /**
     * Only plain items are kept, so game and invitation rows drop out and only section headings
     * such as "Invitations" remain.
     */
    static List<String> headers(ChessTimeMain main) {
        List<String> labels = new ArrayList<>();
        for (Object item : main.listItems) {
            if (((ListItem) item).isPlain()) {
                labels.add(((ListItem) item).getLabel());
            }
        }
        return labels;
    }

    @Test
    public void pushInFrontReloadsTheListAndWhileAwayIsNotifiedAndTheListLoadsOnReturn() throws Exception {
        StandIn.login("alice");
        ActivityController<ChessTimeMain> screen = Robolectric.buildActivity(ChessTimeMain.class, new Intent()).setup();
        ChessTimeMain main = screen.get();
        // The list loads on background threads, so this idles the main looper until loading has
        // ended with at least one row.
        StandIn.waitFor(() -> !main.loadingShown && main.listItems.size() > 0);
        FcmListenerService service = Robolectric.setupService(FcmListenerService.class);
        // A message with no data still leaves the list loaded, with both invitation headings
        // present.
        service.onMessageReceived(new RemoteMessage(new Bundle()));
        assertFalse(main.loadingShown);
        assertTrue(headers(main).containsAll(List.of("My invitations", "Invitations")));
        world.invites.remove(501L);
        service.onMessageReceived(push("carol withdrew her invitation"));
        // The wait only ends once a reload has fetched the list without invitation 501 and its
        // heading is gone.
        StandIn.waitFor(() -> !main.loadingShown && !headers(main).contains("Invitations"));

        // Stopping the screen puts the app in the background, so the next push becomes
        // notification id 1 instead of a reload.
        screen.pause().stop();
        // With this preference set, returning to the list is expected to remove notification id 1,
        // as the last assertion checks.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("autoRemoveNotification", true).commit();
        world.invites.remove(502L);
        service.onMessageReceived(push("dave declined your invitation"));
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(1);
        assertEquals("dave declined your invitation", shown.extras.getString(Notification.EXTRA_TEXT));

        // Coming back triggers a reload; its result lacks invitation 502, so the "My invitations"
        // heading disappears.
        screen.restart().resume();
        StandIn.waitFor(() -> !headers(main).contains("My invitations"));
        assertNull(shadowOf(manager).getNotification(1));
    }

    @Test
    public void newTokenIsSavedAndSentOnceAnHourUnlessChanged() throws Exception {
        FcmListenerService service = Robolectric.setupService(FcmListenerService.class);
        World.User alice = world.user("alice");
        SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("ChessTimeMain", 0);

        // The token is stored even while logged out, but with no session nothing reaches the
        // server.
        service.onNewToken("tok-1");
        assertEquals("tok-1", saved.getString("gcm_registration_id", null));
        assertNull(alice.gcmToken);

        // logged in, the list's first request takes the saved token along
        StandIn.home("alice");
        assertEquals("tok-1", alice.gcmToken);

        // Clearing the server's copy shows whether the next request sends the token again;
        // delivering the same token leaves it unsent.
        alice.gcmToken = null;
        service.onNewToken("tok-1");
        ChessClient.getInstance().sendGetWithRetry("/juser/info");
        assertNull(alice.gcmToken);

        service.onNewToken("tok-2");
        // A changed token reaches the server through a background request without any call from
        // the test, hence the wait.
        StandIn.waitFor(() -> "tok-2".equals(alice.gcmToken));
        assertEquals("tok-2", saved.getString("gcm_registration_id", null));
    }
}
