/*
 * Posts the removal of one user from the blocked list to the server, with the user id in the
 * request path and an empty body. It has no success text of its own, so a successful reply shows
 * no toast when RequestTask runs it.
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
 * Take one user off the blocked (ignored) list.
 */
public class RemoveBlockedRequest implements ApiRequest {

    private long userId;

    public RemoveBlockedRequest(long userId){
        this.userId = userId;
    }

    @Override
    public ServerResponse send(Context context) {
        ChessClient c = ChessClient.getInstance();
        Map<String, String> params = new HashMap<>();
        // The user id goes only in the path; the body is empty.
        return c.sendPost("/jignore/remove/" + userId, params);
    }

    @Override
    public String successMessage(BaseActivity act, ServerResponse resp) {
        // Null tells RequestTask to show nothing on success; only a failed reply produces a
        // message, the server's own.
        return null;
    }
}
