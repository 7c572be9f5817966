/*
 * Runs one background fetch for an ASyncActivity: unless the stopped flag is already set when run
 * starts, it calls the activity's load() and passes the resulting ServerResponse to
 * processResult() on this same thread.
 */
package app.listener;

import app.core.ServerResponse;

import com.weldania.chesstime.activity.ASyncActivity;

public class ChatFetchThread extends Thread {

    ASyncActivity activity;
    private boolean stopped = false;

    public ChatFetchThread(ASyncActivity activity) {
        this.activity = activity;
    }

    public boolean isStopped() {
        return this.stopped;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    @Override
    public void run() {
        if (isStopped()) {
            return;
        }
        ServerResponse result = activity.load();
        activity.processResult(result);
    }
}
