package app.messaging;

import android.content.Context;

import alert.Alerter;
import alert.DefaultAlerter;

import analytics.EventTracker;

import core.AppUtils;

import com.weldania.chesstime.activity.ASyncActivity;

import polling.PollingManager;

public abstract class ErrorReporter {

    private static int errorCount;

    /**
     * Reads and resets together under the lock, so each counted error is returned by exactly one
     * call.
     */
    public static synchronized int takeErrorCount() {
        int clone = errorCount;
        errorCount = 0;
        return clone;
    }

    public static void report(Context context, String img) {
        AppUtils.logEvent(context, "LM:" + img);
        try {
            // Polling is stopped first; any failure here is ignored so reporting still goes on.
            PollingManager.getInstance().stop();
        } catch (Exception e) {
        }

        // With a current activity the load is retried instead of counting an error.
        ASyncActivity activity = ASyncActivity.getCurrent();
        if (activity != null) {
            EventTracker.getInstance().reset();
            activity.retryLoad(img);
        }else{
            incrementErrorCount();
            Alerter sender = null;
            try{
                sender = new DefaultAlerter();
            } catch (Exception ex) {
            }

            sender.show(context,img);
        }
    }


    public static synchronized void incrementErrorCount(){
        errorCount++;
    }

}
