/*
 * Posts one game's chat mute setting, derived from the game's current mute state as seen by this
 * player.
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
 * Mute the chat of a game, or open it again when this player muted it.
 */
public class MuteChatRequest implements ApiRequest {

    private Game game;

    public MuteChatRequest(Game game){
        this.game = game;
    }

    @Override
    public ServerResponse send(Context context) {
        ChessClient c = ChessClient.getInstance();
        Map<String, String> params = new HashMap<>();
        // The opposite of the current state is sent: mute=false when this player already muted the
        // chat, otherwise mute=true. The Game object itself is not changed here.
        params.put("mute", !game.isMutedByMe() + "");
        return c.sendPost("/jgame/mute/" + game.getId(), params);
    }

    @Override
    public String successMessage(BaseActivity act, ServerResponse resp) {
        // The caller reloads the game, which shows the change.
        return null;
    }
}
