/*
 * Logs in with a username and password, which are given through setters before send. If the client
 * is logged in afterwards, it records the session in preferences. With remember set, the password
 * is saved through PasswordCodec; without it, both stored password keys are blanked. The
 * auto-login choice, a false guest flag, the username, the token and the user id are written after
 * every successful login.
 */
package app.callback;

import android.content.Context;

import com.weldania.chesstime.activity.BaseActivity;

import app.core.ChessClient;
import app.core.PasswordCodec;
import app.core.PrefsStore;
import app.core.ServerResponse;

public class LoginRequest implements ApiRequest {

    private String username, password;
    private boolean autoLogin, remember;

    public LoginRequest() {

    }

    @Override
    public ServerResponse send(Context context) {
        ChessClient c = ChessClient.getInstance();
        ServerResponse resp =  c.login(username, password, context);
        if (ChessClient.getInstance().isLoggedIn()){
            PrefsStore prefs = PrefsStore.getInstance();
            if(remember)
                PasswordCodec.savePassword(prefs, context, password);
            else{
                prefs.setString(context, "pwd", "");
                prefs.setString(context, "pwdenc", "");
            }
            prefs.setBoolean(context, "autologin", autoLogin);
            // Setting isguest to false overwrites the true value that GuestLoginRequest stores, so
            // an earlier guest session's flag does not persist after a normal login.
            prefs.setBoolean(context, "isguest", false);
            prefs.setString(context, "username", username);
            prefs.setString(context, "token", c.getToken());
            prefs.setLong(context, "userid", c.getUserId());
        }
        return resp;
    }

    @Override
    public String successMessage(BaseActivity act, ServerResponse resp) {
        return null;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRemember(boolean remember) {
        this.remember = remember;
    }
}
