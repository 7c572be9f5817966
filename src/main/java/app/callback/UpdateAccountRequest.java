/*
 * Updates the account's name and/or password in one post to the update endpoint. A null argument
 * is left out of the parameters, so only the non-null fields are sent. The success text is read
 * through the context stored by send, so send must run first.
 */
package app.callback;

import android.content.Context;

import com.weldania.chesstime.activity.BaseActivity;
import com.weldania.reversi.core.R;

import app.core.ChessClient;
import app.core.ServerResponse;

import java.util.HashMap;
import java.util.Map;

public class UpdateAccountRequest implements ApiRequest {

    private String name;
    private String password;
    private Context context = null;

    public UpdateAccountRequest(String name, String password){
        this.name = name;
        this.password = password;
    }

    @Override
    public ServerResponse send(Context context) {
        this.context = context;
        ChessClient c = ChessClient.getInstance();
        Map<String, String> params = new HashMap<>();
        if(name != null)
            params.put("name", name);
        if(password != null)
            params.put("password", password);
        return c.sendPost("/juser/update", params);
    }

    @Override
    public String successMessage(BaseActivity act, ServerResponse resp) {
        return context.getString(R.string.account_update);
    }
}
