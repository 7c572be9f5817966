/*
 * Stars or unstars a game: send posts the boolean favorite as the string "true" or "false" under
 * the key star, to a path ending in the game's id. On success the cached GameFavorite entry is
 * removed. The message then comes from the activity's strings, with one text for adding and
 * another for removing.
 */
package app.callback;

import android.content.Context;

import com.weldania.chesstime.activity.BaseActivity;
import com.weldania.reversi.core.R;

import app.core.ChessClient;
import app.core.KeyCache;
import app.core.ServerResponse;
import app.game.Game;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * Add or remove game from a favorite list
 */
public class FavoriteGameRequest implements ApiRequest {

    private Game game;
    private final boolean favorite;

    public FavoriteGameRequest(Game game, boolean favorite){
        this.game = game;
        this.favorite = favorite;
    }

    @Override
    public ServerResponse send(Context context) {
        ChessClient c = ChessClient.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("star", favorite + "");
        return c.sendPost("/jgame/star/" + game.getId(), params);
    }

    @Override
    public String successMessage(BaseActivity act, ServerResponse resp) {
        KeyCache.getInstance().remove("GameFavorite");
        if(favorite)
            return act.getString(R.string.add_favorite_list);
        else
            return act.getString(R.string.removed_favorite);
    }
}
