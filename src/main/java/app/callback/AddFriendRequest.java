/*
 * Sends a username to the friend-add endpoint and shows whatever text the server returns.
 */
package app.callback;

import android.content.Context;

import com.weldania.chesstime.activity.BaseActivity;

import app.core.ChessClient;
import app.core.ServerResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds the player with the given username to the user's friends.
 */
public class AddFriendRequest implements ApiRequest {

    private String name;

    public AddFriendRequest(String name) {
        this.name = name;
    }

    @Override
    public ServerResponse send(Context context) {
        ChessClient c = ChessClient.getInstance();
        Map<String, String> params = new HashMap<>();
        // The name is not checked here; whatever was typed goes to the server unchanged.
        params.put("name", name);
        return c.sendPost("/jfriend/add", params);
    }

    @Override
    public String successMessage(BaseActivity act, ServerResponse resp) {
        // The text shown comes from the server.
        return resp.getMessage();
    }
}
