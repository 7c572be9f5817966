/*
 * Hides a game by posting an empty parameter map to a path ending in the numeric game id. It takes
 * the id directly rather than a Game object and returns a null success message.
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
 * Hide a game.
 */
public class HideGameRequest implements ApiRequest {

    private long gameId;

    public HideGameRequest(long gameId){
        this.gameId = gameId;
    }

    @Override
    public ServerResponse send(Context context) {
        ChessClient c = ChessClient.getInstance();
        Map<String, String> params = new HashMap<>();
        return c.sendPost("/jgame/hide/" + gameId, params);
    }

    @Override
    public String successMessage(BaseActivity act, ServerResponse resp) {
        return null;
    }
}
