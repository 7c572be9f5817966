/*
 * Clears the whole blocked list with one post that names no user. It shows no toast on success; a
 * failed reply shows the server's message through RequestTask.
 */
package app.callback;

import android.content.Context;

import com.weldania.chesstime.activity.BaseActivity;

import app.core.ChessClient;
import app.core.ServerResponse;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * Empty the whole blocked (ignored) list.
 */
public class ResetBlockedRequest implements ApiRequest {

    public ResetBlockedRequest(){

    }

    @Override
    public ServerResponse send(Context context) {
        ChessClient c = ChessClient.getInstance();
        Map<String, String> params = new HashMap<>();
        // No user is named, so the path alone selects the action and the form stays empty.
        return c.sendPost("/jignore/reset", params);
    }

    @Override
    public String successMessage(BaseActivity act, ServerResponse resp) {
        return null;
    }
}
