/*
 * Called once for each finished RequestTask; the request is passed in so one listener can serve
 * several requests.
 */
package app.callback;

import app.core.ServerResponse;

/**
 * Receives the reply of a request that a RequestTask ran, on the UI thread.
 */
public interface ResultListener {

    void onResponse(ServerResponse response, ApiRequest request);
}
