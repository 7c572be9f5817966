/*
 * Defines the two steps every server call supplies: send builds and posts the request, and
 * successMessage picks the text shown afterwards.
 */
package app.callback;

import android.content.Context;

import com.weldania.chesstime.activity.BaseActivity;

import app.core.ServerResponse;

/**
 * One server call. RequestTask runs send off the UI thread, then asks successMessage for the text
 * to show when the reply is ok (null shows nothing).
 */
public interface ApiRequest {

    /**
     * Implementations post and wait for the reply, so this must not run on the UI thread.
     */
    ServerResponse send(Context context);

    String successMessage(BaseActivity act, ServerResponse resp);
}
