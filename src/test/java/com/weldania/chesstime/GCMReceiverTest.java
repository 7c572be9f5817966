/*
 * Drives GCMReceiver.onReceive directly with a C2DM receive intent and inspects what the platform
 * shadows record. With no screen in front, a push becomes notification id 1, built from the
 * default or user-chosen sound, vibration and light preferences, and tapping it opens the game
 * list. With the list in front, the same push shows a toast, reloads the list and removes the
 * pending notification.
 */
package com.weldania.chesstime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import gameserver.World;
import notification.NotificationChannels;

/**
 * GCM push intents handed to the receiver: the screen in front gets them, else notification id 1.
 */
@RunWith(RobolectricTestRunner.class)
public class GCMReceiverTest {

    private World world;
    private Application app;
    /**
     * Shadow of the app's NotificationManager; it records posted notifications by id.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        world = StandIn.start();
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void push(String msg) {
        // A new receiver per push, with the message text in the "msg" extra that becomes the
        // notification text.
        new GCMReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", msg));
    }

    @Test
    public void pushWithNoScreenInFrontPostsNotificationAsThePreferencesChoose() throws Exception {
        // Earlier tests may leave screens resumed, so the current screen is cleared to force the
        // notification path.
        StandIn.noScreenInFront();
        push("bob moved in your game");
        Notification shown = notifications.getNotification(1);
        assertEquals("bob moved in your game", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(NotificationChannels.CHANNEL_ID, shown.getChannelId());
        // Defaults: the system sound bit is set, there is no vibration pattern and the lights flag
        // is off.
        assertEquals(Notification.DEFAULT_SOUND, shown.defaults & Notification.DEFAULT_SOUND);
        assertNull(shown.vibrate);
        assertEquals(0, shown.flags & Notification.FLAG_SHOW_LIGHTS);

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("NotificationSound", "content://media/internal/audio/media/7")
                .putBoolean("vibratePhone", true).putBoolean("flashLights", true)
                .putString("flashLightsColor", "ZGREEN").commit();
        push("carol moved in your game");
        shown = notifications.getNotification(1);
        // The second push replaces the first under id 1 instead of adding a second notification.
        assertEquals(1, notifications.size());
        // A chosen sound URI takes the place of the default sound, so that bit is cleared.
        assertEquals(0, shown.defaults & Notification.DEFAULT_SOUND);
        assertEquals(Uri.parse("content://media/internal/audio/media/7"), shown.sound);
        assertArrayEquals(new long[] {0, 200, 200, 200}, shown.vibrate);
        assertEquals(Notification.FLAG_SHOW_LIGHTS, shown.flags & Notification.FLAG_SHOW_LIGHTS);
        // The stored colour preference yields an LED colour equal to Color.GREEN.
        assertEquals(Color.GREEN, shown.ledARGB);

        // the tap opens the game list on top of the task
        shown.contentIntent.send();
        // Takes the intent that sending the content PendingIntent started.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ChessTimeMain.class.getName(), opened.getComponent().getClassName());
        // Masking keeps only these two flags, so other flags on the intent don't affect the check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP,
                opened.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    @Test
    public void pushWithTheListInFrontShowsItReloadsAndClearsTheNotification() throws Exception {
        StandIn.noScreenInFront();
        push("carol sent you an invitation");
        assertNotNull(notifications.getNotification(1));

        // Logging in and launching the list makes it the screen in front for the next push.
        ChessTimeMain main = StandIn.home("alice");
        world.invites.remove(501L);
        push("carol withdrew her invitation");

        // The reload runs on background threads; waiting until the heading goes shows the list was
        // fetched without invitation 501.
        StandIn.waitFor(() -> !FcmListenerServiceTest.headers(main).contains("Invitations"));
        assertEquals("carol withdrew her invitation", ShadowToast.getTextOfLatestToast());
        // Handling the push in front also cancels the notification posted earlier.
        assertNull(notifications.getNotification(1));
    }
}
