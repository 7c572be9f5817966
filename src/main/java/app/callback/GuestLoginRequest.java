/*
 * Logs in as a guest through the client. Only when the client reports being logged in afterwards
 * does it save the guest flag, session token and user id in preferences. The response is returned
 * either way, and no success message is given.
 */
package app.callback;

import android.content.Context;

import com.weldania.chesstime.activity.BaseActivity;

import app.core.ChessClient;
import app.core.PrefsStore;
import app.core.ServerResponse;

public class GuestLoginRequest implements ApiRequest {

    public GuestLoginRequest() {

    }

    @Override
    public ServerResponse send(Context context) {
        ChessClient c = ChessClient.getInstance();
        ServerResponse resp =  c.loginAsGuest(context);
        if (ChessClient.getInstance().isLoggedIn()){
            PrefsStore prefs = PrefsStore.getInstance();
            prefs.setBoolean(context, "isguest", true);
            prefs.setString(context, "token", c.getToken());
            prefs.setLong(context, "userid", c.getUserId());
        }
        return resp;
    }

    @Override
    public String successMessage(BaseActivity act, ServerResponse resp) {
        return null;
    }
}
