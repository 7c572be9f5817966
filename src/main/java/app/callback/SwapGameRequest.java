/*
 * Sends a swap request for a game by posting an empty parameter map to a path ending in the game's
 * id. The success message is an empty string, as in DownloadPgnRequest and LogoutRequest, while
 * HideGameRequest returns null.
 */
package app.callback;

import android.content.Context;

import com.weldania.chesstime.activity.BaseActivity;

import app.core.ChessClient;
import app.core.ServerResponse;
import app.game.Game;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * Swap request for a game
 */
public class SwapGameRequest implements ApiRequest {

    private Game game;

    public SwapGameRequest(Game game){
        this.game = game;
    }

    @Override
    public ServerResponse send(Context context) {
        ChessClient c = ChessClient.getInstance();
        Map<String, String> params = new HashMap<>();
        return c.sendPost("/jgame/swap/" + game.getId(), params);
    }

    @Override
    public String successMessage(BaseActivity act, ServerResponse resp) {
        return "";
    }
}
