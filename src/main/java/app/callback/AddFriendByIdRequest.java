/*
 * Asks the server to add the player with a known numeric user id to the friend list, and shows the
 * server's reply text.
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
 * Add a player to the friend list by user id.
 */
public class AddFriendByIdRequest implements ApiRequest {

    private long userId;

    public AddFriendByIdRequest(long userId){
        this.userId = userId;
    }

    @Override
    public ServerResponse send(Context context) {
        ChessClient c = ChessClient.getInstance();
        Map<String, String> params = new HashMap<>();
        // The id travels only in the path; the empty map gives the post no form fields.
        return c.sendPost("/jfriend/add/" + userId, params);
    }

    @Override
    public String successMessage(BaseActivity act, ServerResponse resp) {
        // The text shown comes from the server.
        return resp.getMessage();
    }
}
