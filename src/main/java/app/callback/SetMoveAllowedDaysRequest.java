/*
 * Sets the number of days allowed per move for one game by posting the day count to a path ending
 * in the game's id. The success message is null.
 */
package app.callback;

import android.content.Context;

import com.weldania.chesstime.activity.BaseActivity;

import app.core.ChessClient;
import app.core.ServerResponse;
import app.game.Game;

import java.util.HashMap;
import java.util.Map;

public class SetMoveAllowedDaysRequest implements ApiRequest {
    private Game game;
    private int days;

    public SetMoveAllowedDaysRequest(Game game, int days) {
        this.game = game;
        this.days = days;
    }

    @Override
    public ServerResponse send(Context context) {
        ChessClient c = ChessClient.getInstance();
        // Unlike the other requests here, this map holds Object values, so days goes in as an
        // Integer rather than as a string.
        Map<String, Object> params = new HashMap<>();
        params.put("days", days);
        return c.sendPost("/jgame/setMoveAllowedDays/" + game.getId(), params);
    }

    @Override
    public String successMessage(BaseActivity act, ServerResponse resp) {
        return null;
    }
}
