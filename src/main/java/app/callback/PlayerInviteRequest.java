/*
 * Sends an invitation to one player, named by username, through the shared FavoriteRequestBase
 * send.
 */
package app.callback;

import com.weldania.chesstime.activity.BaseActivity;

import app.core.KeyCache;
import app.core.ServerResponse;

/**
 * Invites one player, named by username, to a game.
 */
public class PlayerInviteRequest extends FavoriteRequestBase {

    public PlayerInviteRequest(String name, int secPerMove, boolean rated, boolean analyzer, boolean maxTime) {
        super(name, secPerMove, rated, analyzer, maxTime);
    }

    @Override
    protected String getPath() {
        return "/juser/invite/player";
    }

    @Override
    protected String getParamName() {
        // The username passed to the constructor is posted under this key.
        return "name";
    }

    @Override
    public String successMessage(BaseActivity act, ServerResponse resp) {
        // The game list shows the sent invitation after its next load.
        KeyCache.getInstance().remove("GameList");
        return resp.getMessage();
    }
}
