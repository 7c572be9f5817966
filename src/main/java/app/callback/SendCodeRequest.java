/*
 * Asks the server to mail a verification code for the PGN mail address. On an ok reply RequestTask
 * shows a toast saying the code was sent; otherwise it shows the server's message in an alert.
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
 * Ask the server to mail a verification code to the PGN mail address.
 */
public class SendCodeRequest implements ApiRequest {

    public SendCodeRequest(){

    }

    @Override
    public ServerResponse send(Context context) {
        ChessClient c = ChessClient.getInstance();
        Map<String, String> params = new HashMap<>();
        // No address or other field is sent; the form is empty.
        return c.sendPost("/juser/pgnmail/sendCode", params);
    }

    @Override
    public String successMessage(BaseActivity act, ServerResponse resp) {
        // Shown as a toast only when the reply is ok.
        return act.getString(R.string.verification_code_sent);
    }
}
