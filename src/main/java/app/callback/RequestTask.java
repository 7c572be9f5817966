/*
 * Runs one ApiRequest on a background thread and brings its reply back to the screen. Callers
 * start the task with start(), not run(), so the blocking send stays off the UI thread. All
 * feedback and the listener call then happen on the UI thread, in a fixed order: first a toast or
 * an alert, then the listener.
 */
package app.callback;

import com.weldania.chesstime.activity.BaseActivity;

import app.core.ServerResponse;

/**
 * Sends one request on its own thread. Back on the UI thread it shows the request's success
 * message, or the server's message when the reply is not ok, then hands the reply to the listener.
 */
public class RequestTask extends Thread {

    private final BaseActivity activity;
    private final ApiRequest request;
    private final ResultListener listener;

    public RequestTask(BaseActivity activity, ApiRequest request, ResultListener listener) {
        this.activity = activity;
        this.request = request;
        this.listener = listener;
    }

    @Override
    public void run() {
        // send blocks on the network, which is why it runs here on the task's own thread.
        final ServerResponse response = request.send(activity);
        // Toasts, alerts and the listener all touch views, so their work is handed to the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (response.isOk()) {
                    String message = request.successMessage(activity, response);
                    // A null or empty success message means the request wants no toast.
                    if (message != null && message.length() > 0) {
                        activity.showToast(message);
                    }
                } else if (response.getMessage() != null && response.getMessage().length() > 0) {
                    activity.showAlertMessage(response.getMessage());
                }
                // The listener is optional and is called after any toast or alert, whether the
                // reply succeeded or failed.
                if (listener != null) {
                    listener.onResponse(response, request);
                }
            }
        });
    }
}
