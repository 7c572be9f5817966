/*
 * Changes the password on the server and, once the server answers ok, updates any password
 * remembered on the device to match. send stores its context for successMessage, so it must run
 * before successMessage.
 */
package app.callback;

import android.content.Context;

import com.weldania.chesstime.activity.BaseActivity;
import com.weldania.reversi.core.R;

import app.core.ChessClient;
import app.core.PasswordCodec;
import app.core.PrefsStore;
import app.core.ServerResponse;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * Update user password
 */
public class UpdatePasswordRequest implements ApiRequest {

    private String password;
    private Context context = null;

    public UpdatePasswordRequest(String password){
        this.password = password;
    }

    @Override
    public ServerResponse send(Context context) {
        this.context = context;
        ChessClient c = ChessClient.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("pwd", password);
        ServerResponse resp = c.sendPost("/juser/pwd", params);

        // Change the password in the preferences as well, if one is stored there
        if (resp.isOk()) {
            PrefsStore prefs = PrefsStore.getInstance();
            // A remembered password is detected when PasswordCodec.loadPassword returns a
            // non-empty string, and only then is the new one saved. A user who never chose to
            // remember a password therefore does not get one stored by this change.
            if (PasswordCodec.loadPassword(prefs, context).length() > 0)
                PasswordCodec.savePassword(prefs, context, password);
        }

        return resp;
    }

    @Override
    public String successMessage(BaseActivity act, ServerResponse resp) {
        return context.getString(R.string.password_updated);
    }
}
