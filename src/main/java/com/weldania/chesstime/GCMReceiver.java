/*
 * Handles incoming Google Cloud Messaging broadcasts and turns ordinary messages into a user
 * alert. onReceive checks the message type and passes plain messages to showNotification. If an
 * ASyncActivity is open, showNotification hands the message to that activity and cancels the
 * notification. Otherwise it posts notification id 1, built from the user's sound, vibration and
 * light preferences. Each posted notification raises a static counter, and takePendingCount reads
 * the counter and resets it to zero.
 */
package com.weldania.chesstime;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.weldania.chesstime.activity.ASyncActivity;
import app.core.AppUtils;
import com.weldania.reversi.core.R;

import app.core.AppLog;
import notification.NotificationChannels;
import tracking.Tracker;

public class GCMReceiver extends BroadcastReceiver {
    
    private Context context;

	/**
	 * Counts the notifications posted since the last takePendingCount call. It is changed only
	 * inside synchronized static methods, so every change holds the class lock.
	 */
	private static int pendingNotifications = 0;
    
    public static int messageCount = 0; 
	public static boolean registered = false; 
	public static String registrationId = "notset";
	public static String errorMessage = "none";
    
    /**
     * Takes the same class lock as takePendingCount, so an increment cannot fall between that
     * method's read and its reset.
     */
    public synchronized static void incrementPending() {
    	pendingNotifications += 1;
    }
    
    /**
     * The "autoRemoveNotification" preference defaults to false, so the notification stays unless
     * the user turned this option on.
     */
    public static void clearNotificationIfEnabled(Context context) {
		boolean autoRemove = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("autoRemoveNotification", false);
		if (autoRemove) 
			GCMReceiver.cancelNotification(context);
    }
    
	private void showNotification(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		// Reached only from onReceive after extras.isEmpty() has run, so extras is not null here.
		String msg = extras.getString("msg");
		AppUtils.logEvent("LM:" + msg);
		
		// A Tracker failure is swallowed so that it cannot stop the message from being shown.
		try {
			Tracker.getInstance().update();
		} catch (Exception e) {
		}
		
        try {
        	// The channel is created before any notification is built on CHANNEL_ID. A failure is
        	// only logged, and the code goes on.
        	NotificationChannels.getInstance().createChannels(context);
        }
        catch (Exception e) {
        	AppLog.logWarning("NotificationRcvd", "E:" + e.getMessage());
        }
        
		ASyncActivity activity = ASyncActivity.getCurrentActivity();
		if (activity != null) {
			// the open activity shows the message itself
			activity.onPushMessage(extras, msg);
			// The open activity already shows the message, so any earlier notification with id 1
			// is cleared.
			GCMReceiver.cancelNotification(context);
		} else {
			// Any Throwable from building or posting is caught and dropped without a log, so the
			// message then shows nowhere.
			try {
				NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
				int icon = R.drawable.notification_icon;
				long when = System.currentTimeMillis();
				
				// API 26 and later drop a notification that names no channel.
				Notification notification = new NotificationCompat.Builder(context, NotificationChannels.CHANNEL_ID).setSmallIcon(icon).setTicker(msg).setWhen(when).build();
				
				// The counter is raised before posting, so it also counts a message whose later
				// steps throw.
				incrementPending();
				
		        boolean playSound = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("playNotificationClick", true);
	            boolean vibrate = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("vibratePhone", false);
	            boolean flash = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("flashLights", false);
	            
	            if (playSound) {
	            	String nSound = PreferenceManager.getDefaultSharedPreferences(context).getString("NotificationSound", "DEFAULT_SOUND");
	            	// The stored value "DEFAULT_SOUND" selects the system default sound. Any other
	            	// stored value is parsed as a sound Uri.
	            	if (nSound.equals("DEFAULT_SOUND"))
	            		notification.defaults |= Notification.DEFAULT_SOUND;
	            	else
	            		notification.sound = Uri.parse(nSound);
	            }
	            if (vibrate) {
	            	// Android reads this as an initial delay of 0 ms, then 200 ms on, 200 ms off
	            	// and 200 ms on.
	            	notification.vibrate = new long[] {0, 200, 200, 200};
	            }
	            if (flash) {
		            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		            notification.ledOnMS = 500;
		            notification.ledOffMS = 500;
		            // The default "ZWHITE" gives white when no colour is stored. A value that
		            // matches none of the checks leaves ledARGB as the builder set it.
		            String ledColor = PreferenceManager.getDefaultSharedPreferences(context).getString("flashLightsColor", "ZWHITE");
		            if (ledColor.equalsIgnoreCase("ZRED"))
		            	notification.ledARGB = Color.RED;
		            if (ledColor.equalsIgnoreCase("ZGREEN"))
		            	notification.ledARGB = Color.GREEN;
		            if (ledColor.equalsIgnoreCase("ZBLUE"))
		            	notification.ledARGB = Color.BLUE;
		            if (ledColor.equalsIgnoreCase("ZYELLOW"))
		            	notification.ledARGB = Color.YELLOW;
		            if (ledColor.equalsIgnoreCase("ZWHITE"))
		            	notification.ledARGB = Color.WHITE;
	            }
	            
				Context strContext = context.getApplicationContext();
				CharSequence contentTitle = "Chess Time";
				CharSequence contentText = msg;
				
				Intent notificationIntent = new Intent(context, ChessTimeMain.class);
				// With CLEAR_TOP and SINGLE_TOP, an existing ChessTimeMain is reused and the
				// activities above it are removed, instead of a new one being stacked.
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				
				// Request code 0 and the same flags give the same PendingIntent each time, opening
				// ChessTimeMain on top of the task. API 31 and later require a mutability flag.
				PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
				
				notification.setLatestEventInfo(strContext, contentTitle, contentText, contentIntent);
				
		        // Id 1 makes each new push replace the one already shown. cancelNotification and
		        // AlarmHandler use the same id.
		        notificationManager.notify(1, notification);
			} catch (Throwable t) {
			}			
		}
	}
	
    /**
     * Reads and clears the counter under one lock. For example, after three posted pushes it
     * returns 3, and the next call returns 0.
     */
    public synchronized static int takePendingCount() {
    	int localCount = pendingNotifications;
    	pendingNotifications = 0;
    	return localCount;
    }
    
    private static void cancelNotification(Context context) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(ns);
        notificationManager.cancel(1);
    }
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	// Each broadcast overwrites this field with its own context.
    	this.context = context;
        // Extract the payload from the message
        Bundle extras = intent.getExtras();
        
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

        // Broadcasts with empty extras are ignored. Of the rest, only MESSAGE_TYPE_MESSAGE reaches
        // showNotification, and send errors and other types do nothing.
        if (!extras.isEmpty()) {
            // debug messages 
            AppLog.logDebug("GCM","MessageType: " + messageType); 
			AppLog.logDebug("GCM","Extras: " + extras.toString()); 
            
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
            	// send errors are ignored
            }
            else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Post a notification for GCM push.
                this.showNotification(context, intent);        	
            }
        }		
    }
}
