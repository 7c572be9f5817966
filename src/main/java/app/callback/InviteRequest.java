/*
 * Posts an open invitation with the seconds per move and five option flags. On an ok reply it
 * clears the cached game list and shows the server's text.
 */
package app.callback;

import android.content.Context;

import com.weldania.chesstime.activity.BaseActivity;

import app.core.ChessClient;
import app.core.KeyCache;
import app.core.ServerResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts an open invitation that any player matching its options may accept.
 */
public class InviteRequest implements ApiRequest {

    private int secPerMove;
    private boolean likePlayers;
    private boolean rated;
    private boolean country;
    private boolean analyzer;
    private boolean premiumOnly;

    public InviteRequest(int secPerMove, boolean likePlayers, boolean rated, boolean country, boolean analyzer, boolean premiumOnly) {
        this.secPerMove = secPerMove;
        this.likePlayers = likePlayers;
        this.rated = rated;
        this.country = country;
        this.analyzer = analyzer;
        this.premiumOnly = premiumOnly;
    }

    @Override
    public ServerResponse send(Context context) {
        ChessClient c = ChessClient.getInstance();
        Map<String, String> params = new HashMap<>();
        // Seconds are sent as decimal text; for example, 86400 becomes "86400".
        params.put("secPerMove", "" + secPerMove);
        params.put("likePlayers", likePlayers + "");
        params.put("rated", rated + "");
        params.put("country", country + "");
        params.put("analyzer", analyzer + "");
        // Each flag is sent as the text "true" or "false", whether or not it is set.
        params.put("premiumOnly", premiumOnly + "");
        return c.sendPost("/juser/invite/open", params);
    }

    @Override
    public String successMessage(BaseActivity act, ServerResponse resp) {
        // The game list shows the posted invitation after its next load.
        KeyCache.getInstance().remove("GameList");
        // The server's reply text is shown to the user.
        return resp.getMessage();
    }
}
