/*
 * Sends the code the user typed to verify the PGN mail address. RequestTask shows a confirming
 * toast when the reply is ok, and the server's message in an alert when it is not.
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
 * Verify the PGN mail address with the code that was mailed to it.
 */
public class VerifyCodeRequest implements ApiRequest {

    private String code;

    public VerifyCodeRequest(String code){
        this.code = code;
    }

    @Override
    public ServerResponse send(Context context) {
        ChessClient c = ChessClient.getInstance();
        Map<String, String> params = new HashMap<>();
        // The code goes in the form field "code" exactly as given, without trimming.
        params.put("code", code);
        return c.sendPost("/juser/pgnmail/verify", params);
    }

    @Override
    public String successMessage(BaseActivity act, ServerResponse resp) {
        // Shown as a toast only when the reply is ok.
        return act.getString(R.string.email_verified);
    }
}
