/*
 * Fetches a game's PGN with a GET to a path ending in the game's id, using the client's retrying
 * GET call. The success message is an empty string, not null.
 */
package app.callback;

import android.content.Context;

import com.weldania.chesstime.activity.BaseActivity;

import app.core.ChessClient;
import app.core.ServerResponse;
import app.game.Game;

/**
 *
 * Download PGN.
 */
public class DownloadPgnRequest implements ApiRequest {

    private Game game;

    public DownloadPgnRequest(Game game){
        this.game = game;
    }

    @Override
    public ServerResponse send(Context context) {
        ChessClient c = ChessClient.getInstance();
        return c.sendGetWithRetry("/jgame/pgn/" + game.getId());
    }

    @Override
    public String successMessage(BaseActivity act, ServerResponse resp) {
        return "";
    }
}
