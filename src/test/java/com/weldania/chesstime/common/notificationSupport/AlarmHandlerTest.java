/*
 * Drives AlarmHandler.onReceive directly, with the alarm's message and due time stored through
 * AppUtils as the alarm.message and alarm.time properties. Each result is read from the
 * Robolectric shadow of the NotificationManager. setUp prepares StandIn, the application and
 * AppUtils before any property is used. The single test runs one scenario in order: a due alarm
 * while a screen is shown, the same alarm with no screen in front, a repeat after the notification
 * is cancelled, and an alarm one hour ahead.
 */
package com.weldania.chesstime.common.notificationSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.weldania.chesstime.ChessTimeMain;
import com.weldania.chesstime.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import app.core.AppUtils;

/**
 * The alarm handed to its receiver: it posts the stored message once it is due and no screen is
 * in front.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmHandlerTest {

    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
        // getNotification(id) and size() on this shadow report what has been posted to the
        // application's NotificationManager.
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        AppUtils.init(app);
        // the app reads its settings file before it first writes it
        AppUtils.getProperty("alarm.message", "");
    }

    /**
     * The time is epoch milliseconds written as a decimal string, and the Intent carries no
     * extras, so the alarm's data reaches the handler only through the stored properties.
     */
    private void alarm(String message, long time) {
        AppUtils.setProperty("alarm.message", message);
        AppUtils.setProperty("alarm.time", "" + time);
        new AlarmHandler().onReceive(app, new Intent());
    }

    @Test
    public void alarmPostsItsMessageOnceWhenDueWithNoScreenInFront() throws Exception {
        StandIn.home("alice");
        // Time 0 is far in the past, so the alarm is due; with a screen shown, nothing is posted
        // under id 1 and the message stays stored for a later receive.
        alarm("Your move against bob", 0);
        assertNull(notifications.getNotification(1));
        assertEquals("Your move against bob", AppUtils.getProperty("alarm.message", ""));

        StandIn.noScreenInFront();
        // The same stored alarm, received again with no screen in front, is now posted once under
        // id 1 with the message as its text.
        new AlarmHandler().onReceive(app, new Intent());
        Notification shown = notifications.getNotification(1);
        assertEquals(1, notifications.size());
        assertEquals("Your move against bob", shown.extras.getString(Notification.EXTRA_TEXT));
        // Sending the content intent must start ChessTimeMain.
        shown.contentIntent.send();
        assertEquals(ChessTimeMain.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
        // After id 1 is cancelled, a further receive posts nothing, so a due alarm is posted only
        // once.
        new AlarmHandler().onReceive(app, new Intent());
        assertEquals(0, notifications.size());

        // 3600000 ms is one hour after now, so the alarm is not yet due: nothing is posted and the
        // message is kept.
        alarm("Your move against bob", System.currentTimeMillis() + 3600000);
        assertEquals(0, notifications.size());
        assertEquals("Your move against bob", AppUtils.getProperty("alarm.message", ""));
    }
}
