/*
 * Posts a move reminder for one game, named by its id in the path, with no form fields.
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
 * Remind the opponent that it is their move.
 */
public class NudgeRequest implements ApiRequest {

    private Game game;

    public NudgeRequest(Game game){
        this.game = game;
    }

    @Override
    public ServerResponse send(Context context) {
        ChessClient c = ChessClient.getInstance();
        Map<String, String> params = new HashMap<>();
        // The id goes only in the path; the body is empty.
        return c.sendPost("/jgame/nudge/" + game.getId(), params);
    }

    @Override
    public String successMessage(BaseActivity act, ServerResponse resp) {
        // Returns null, so no text is shown after an ok reply.
        return null;
    }
}
