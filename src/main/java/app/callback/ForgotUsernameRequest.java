/*
 * Asks the server for a forgotten username by posting the given email to the forgot-username
 * endpoint.
 */
package app.callback;

import android.content.Context;

import com.weldania.chesstime.activity.BaseActivity;
import com.weldania.reversi.core.R;

import app.core.ChessClient;
import app.core.ServerResponse;

import java.util.HashMap;
import java.util.Map;

public class ForgotUsernameRequest implements ApiRequest {

    private String email;
    private Context context = null;

    public ForgotUsernameRequest(String email)
    {
        this.email = email;
    }

    @Override
    public ServerResponse send(Context context)
    {
        this.context = context;
        ChessClient c = ChessClient.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        return c.sendPost("/jlogin/forgotUsername", params);
    }

    @Override
    public String successMessage(BaseActivity act, ServerResponse resp)
    {
        // This reads the string through the context stored by send rather than through act, so
        // send must have run first; until then context is null.
        return context.getString(R.string.check_email);
    }
}
