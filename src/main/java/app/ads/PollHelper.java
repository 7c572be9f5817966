/*
 * Decides on each return to the game list whether to reload it, based on the stopped flag and on
 * counters taken from ErrorReporter and GCMReceiver.
 */
package app.ads;

import android.content.Context;

import app.messaging.ErrorReporter;

import com.weldania.chesstime.GCMReceiver;
import com.weldania.chesstime.activity.ASyncActivity;

/**
 * The game list's stand-in for push messages. Until the first push message stops it
 * (ErrorReporter), every return to the list loads it again; after that only the push messages that
 * came while the list was away do, and their notification goes if the user asked for that.
 */
public class PollHelper {

    private static PollHelper instance;
    /**
     * The field is volatile, so a stop() made on another thread is seen by the next poll().
     */
    private volatile boolean stopped = false;

    /**
     * Each construction replaces the shared instance returned by getInstance().
     */
    public PollHelper(Context context) {
        instance = this;
    }

    public static PollHelper getInstance() {
        // Returns null until a PollHelper has been constructed.
        return instance;
    }

    public void poll(ASyncActivity activity) {
        int missed = ErrorReporter.takeErrorCount() + GCMReceiver.takePendingCount();
        if (missed > 0) {
            GCMReceiver.clearNotificationIfEnabled(activity);
        }
        // Before stop(), every call reloads. After it, only a call that found missed messages
        // reloads: a total of 2 reloads, a total of 0 does not.
        if (!stopped || missed > 0) {
            activity.reload(false);
        }
    }

    /**
     * Push messages arrive, so returning to the list no longer needs a load of its own.
     */
    public void stop() {
        stopped = true;
    }
}
