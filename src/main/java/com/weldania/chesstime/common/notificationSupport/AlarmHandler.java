/*
 * Posts a stored alarm message as a notification when the alarm broadcast arrives and no
 * ASyncActivity is open. The message and its due time are kept as the "alarm.message" and
 * "alarm.time" properties. The notification is sent only when the message is not empty and the due
 * time has passed. The message property is then emptied, so each stored alarm is sent once. The
 * notification uses id 1, so it replaces a push notification from GCMReceiver, and its sound,
 * vibration and light settings come from the same preferences.
 */
package com.weldania.chesstime.common.notificationSupport;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.weldania.chesstime.ChessTimeMain;
import com.weldania.chesstime.activity.ASyncActivity;
import app.core.AppUtils;
import com.weldania.reversi.core.R;

import app.core.AppLog;
import notification.NotificationChannels;
import tracking.Tracker;

import java.util.Date;

public class AlarmHandler extends BroadcastReceiver {

	private void sendAlarmNotification(Context context) {
		// AppUtils is initialised before its properties are read, because the receiver can run
		// with no activity open.
		AppUtils.init(context);
		String msg = AppUtils.getProperty("alarm.message", "");
		// The default "0" is the epoch, so a message stored without a time counts as already due.
		String alarmTime = AppUtils.getProperty("alarm.time", "0");

		if (msg.length() == 0) return;

		// A time that is not a number makes parseLong throw NumberFormatException, which leaves
		// this method.
		long time = Long.parseLong(alarmTime);
		// For example, a stored time 60000 ms ahead of now logs both dates and returns. The
		// message is kept, so a later broadcast can send it.
		if (time > System.currentTimeMillis()) {  // it is not time yet...
			AppLog.logNotice("AlarmHandler", "Not time yet, its: " + new Date() + " waiting till: " + new Date(time));
			return;
		}
			
		AppLog.logNotice("AlarmHandler", "Sending: " + msg);
		// The message is emptied before the notification is posted, so a later broadcast stops at
		// the length check.
		AppUtils.setProperty("alarm.message", "");

		int icon = R.drawable.notification_icon;
		// API 26 and later drop a notification that names no channel.
		Notification notification = new NotificationCompat.Builder(context, NotificationChannels.CHANNEL_ID).setSmallIcon(icon).setTicker(msg).setWhen(System.currentTimeMillis()).build();

		// remove any notification already shown
		NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The earlier id 1 notification is cancelled first, so the alert plays again rather than
		// the old notification being quietly updated.
		nManager.cancel(1);  
		
		try {
			Tracker.getInstance().update();
		} catch (Exception ex) {
		}

		boolean playSound = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("playNotificationClick", true);
		boolean vibrate = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("vibratePhone", false);
		boolean flash = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("flashLights", false);
		// Only the system default sound is used here. The "NotificationSound" choice that
		// GCMReceiver honours is not read.
		if (playSound)
			notification.defaults |= Notification.DEFAULT_SOUND;
		if (vibrate)
			notification.vibrate = new long[] {0, 200, 200, 200};
		if (flash) {
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.ledOnMS = 500;
			notification.ledOffMS = 500;
			// The default "DEFAULT" and the value "ZWHITE" match none of the checks below, so
			// ledARGB keeps the value the builder set.
			String ledColor = PreferenceManager.getDefaultSharedPreferences(context).getString("flashLightsColor", "DEFAULT");
			if (ledColor.equalsIgnoreCase("ZRED"))
				notification.ledARGB = Color.RED;
			if (ledColor.equalsIgnoreCase("ZGREEN"))
				notification.ledARGB = Color.GREEN;
			if (ledColor.equalsIgnoreCase("ZBLUE"))
				notification.ledARGB = Color.BLUE;
			if (ledColor.equalsIgnoreCase("ZYELLOW"))
				notification.ledARGB = Color.YELLOW;
		}

		Context strContext = context.getApplicationContext();
		CharSequence contentTitle = "Chess Time";
		CharSequence contentText = msg;

		Intent notificationIntent = new Intent(context, ChessTimeMain.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// API 31 and later require a mutability flag.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

		notification.setLatestEventInfo(strContext, contentTitle, contentText, contentIntent);
		// Posting under id 1 puts this alarm in the same slot that
		// GCMReceiver.clearNotificationIfEnabled can later cancel.
		nManager.notify(1, notification);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		AppLog.logNotice("AlarmHandler", "Alarm called");
		// When an activity is open the alarm is skipped entirely and the stored message is not
		// cleared, so a later broadcast can still send it.
		if (ASyncActivity.getCurrentActivity() == null) {
			sendAlarmNotification(context);
		}
	}

}
