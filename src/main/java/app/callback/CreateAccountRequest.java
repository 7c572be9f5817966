/*
 * Posts the details of a new account and, when the reply is ok, shows a fixed local confirmation
 * string instead of any text from the server.
 */
package app.callback;

import android.content.Context;

import com.weldania.chesstime.activity.BaseActivity;
import com.weldania.reversi.core.R;

import app.core.ChessClient;
import app.core.ServerResponse;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * Create a new account. No session is read from the reply; the new user logs in afterwards.
 */
public class CreateAccountRequest implements ApiRequest {

    private String email, name, password, pushid;

    public CreateAccountRequest(String email, String name, String password, String pushid){
        this.email = email;
        this.name = name;
        this.password = password;
        this.pushid = pushid;
    }

    @Override
    public ServerResponse send(Context context) {
        ChessClient c = ChessClient.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("name", name);
        // The password is posted as given; no hashing or check is done on this side.
        params.put("password", password);
        // The push token is left out when none is known yet.
        if (pushid != null)
            params.put("pushid", pushid);
        return c.sendPost("/jlogin/create", params);
    }

    @Override
    public String successMessage(BaseActivity act, ServerResponse resp) {
        // A local string resource is shown, so the server's reply text is ignored on success.
        return act.getString(R.string.account_created);
    }
}
