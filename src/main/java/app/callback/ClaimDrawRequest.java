/*
 * Posts a threefold-repetition draw claim for one game, named by its id in the path, with no form
 * fields.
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
 * Claim a draw by threefold repetition.
 */
public class ClaimDrawRequest implements ApiRequest {

    private Game game;

    public ClaimDrawRequest(Game game){
        this.game = game;
    }

    @Override
    public ServerResponse send(Context context) {
        ChessClient c = ChessClient.getInstance();
        Map<String, String> params = new HashMap<>();
        // The empty map means the post carries no form fields.
        return c.sendPost("/jgame/claimDraw/" + game.getId(), params);
    }

    @Override
    public String successMessage(BaseActivity act, ServerResponse resp) {
        // The caller reloads the game, which shows the change.
        return null;
    }
}
