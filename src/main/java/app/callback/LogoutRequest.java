/*
 * Logs out by posting to the logout endpoint. Only if the server answers ok does it clear the
 * whole KeyCache and then tell the client to log out locally. A failed post leaves both the cache
 * and the client state as they were.
 */
package app.callback;

import android.content.Context;

import com.weldania.chesstime.activity.BaseActivity;

import app.core.ChessClient;
import app.core.KeyCache;
import app.core.ServerResponse;

public class LogoutRequest implements ApiRequest {

    private Context context;

    public LogoutRequest() {

    }

    @Override
    public ServerResponse send(Context context) {
        ChessClient c = ChessClient.getInstance();
        this.context = context;
        ServerResponse resp = c.sendPost("/juser/logout", null);
        if (resp.isOk()){
            KeyCache.getInstance().clear();
            ChessClient.getInstance().logout(context);
        }
        return resp;
    }

    @Override
    public String successMessage(BaseActivity act, ServerResponse resp) {
        return "";
    }
}
