/*
 * Routes error messages either to the current ASyncActivity for a reload or, when none is showing,
 * to a notification, while counting those unhandled errors.
 */
package app.messaging;

import android.content.Context;

import notification.NotificationHelper;

import tracking.EventTracker;

import app.core.AppUtils;

import com.weldania.chesstime.activity.ASyncActivity;

import app.ads.PollHelper;

public abstract class ErrorReporter {

    private static int errorCount;

    /**
     * Reads and zeroes the count under the class lock that incrementErrorCount also holds, so no
     * increment is lost between the two steps.
     */
    public static synchronized int takeErrorCount() {
        int count = errorCount;
        errorCount = 0;
        return count;
    }

    public static void report(Context context, String message) {
        AppUtils.logEvent("LM:" + message);
        try {
            // Any failure while stopping the poller is swallowed so reporting still goes on.
            PollHelper.getInstance().stop();
        } catch (Exception e) {
        }

        ASyncActivity activity = ASyncActivity.getCurrentActivity();
        if (activity != null) {
            EventTracker.getInstance().reset();
            activity.retryLoad(message);
        }else{
            incrementErrorCount();
            NotificationHelper sender = null;
            try{
                sender = new NotificationHelper();
            } catch (Exception ex) {
            }

            sender.showNotification(context,message);
        }
    }


    public static synchronized void incrementErrorCount(){
        errorCount++;
    }

}
