/*
 * Posts a username and email address to the password-reset endpoint and, when the reply is ok,
 * shows a fixed local hint to check the mailbox.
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
 * Ask for a password reset mail for a username and its email address.
 */
public class PasswordResetRequest implements ApiRequest {

    private String email, name;

    public PasswordResetRequest(String email, String name){
        this.email = email;
        this.name = name;
    }

    @Override
    public ServerResponse send(Context context) {
        ChessClient c = ChessClient.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("email", email);
        // Both fields are sent even when one is empty; the server decides whether they match.
        return c.sendPost("/jlogin/forgotPassword", params);
    }

    @Override
    public String successMessage(BaseActivity act, ServerResponse resp) {
        // A local string is shown, so the server's reply text is ignored on success.
        return act.getString(R.string.check_email);
    }
}
