/*
 * Posts one server-defined game action, given by its code and an integer value, to the game's
 * action path.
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
 * Ask for one of the game actions the server defines (GameActionDef), by its code.
 */
public class ActionRequest implements ApiRequest {

    private Game game;
    private String code;
    private int value;

    public ActionRequest(Game game, String code, int value){
        this.game = game;
        this.code = code;
        this.value = value;
    }

    @Override
    public ServerResponse send(Context context) {
        ChessClient c = ChessClient.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        // Concatenating with "" turns the int into decimal text; for example, 15 becomes "15" and
        // -1 becomes "-1".
        params.put("value", "" + value);
        return c.sendPost("/jgame/action/" + game.getId(), params);
    }

    @Override
    public String successMessage(BaseActivity act, ServerResponse resp) {
        // The caller reloads the game, which shows the change.
        return null;
    }
}
