/*
 * Sends a username to the server for an availability check and shows the server's answer as the
 * message.
 */
package app.callback;

import android.content.Context;

import com.weldania.chesstime.activity.BaseActivity;

import app.core.ChessClient;
import app.core.ServerResponse;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * Ask whether a username is still free.
 */
public class CheckNameRequest implements ApiRequest {

    private String name;

    public CheckNameRequest(String name){
        this.name = name;
    }

    @Override
    public ServerResponse send(Context context) {
        ChessClient c = ChessClient.getInstance();
        Map<String, String> params = new HashMap<>();
        // The name is sent exactly as given, without trimming or case changes.
        params.put("name", name);
        return c.sendPost("/jlogin/checkName", params);
    }

    @Override
    public String successMessage(BaseActivity act, ServerResponse resp) {
        // The server's text tells whether the name is available.
        return resp.getMessage();
    }
}
