/*
 * Posts a block of one player, named by user id, through the ChessClient singleton; no success
 * text is shown.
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
 * Block a player, so they can no longer invite or chat with the user.
 */
public class BlockUserRequest implements ApiRequest {

    private long userId;

    public BlockUserRequest(long userId){
        this.userId = userId;
    }

    @Override
    public ServerResponse send(Context context) {
        // The ChessClient singleton carries out the post; this class builds only the path.
        ChessClient c = ChessClient.getInstance();
        Map<String, String> params = new HashMap<>();
        // The user id goes only in the path; the body is empty.
        return c.sendPost("/jignore/add/" + userId, params);
    }

    /**
     * The callers show their own message.
     */
    @Override
    public String successMessage(BaseActivity act, ServerResponse resp) {
        return null;
    }
}
