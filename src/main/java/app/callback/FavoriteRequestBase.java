/*
 * Shared sending code for invitations addressed to one recipient. Subclasses supply the endpoint
 * path and the form key for the recipient, and implement successMessage themselves. The recipient,
 * the seconds per move and three option flags are posted as form fields.
 */
package app.callback;

import android.content.Context;

import app.core.ChessClient;
import app.core.ServerResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the invites sent to one recipient. The recipient goes under getParamName(), with the
 * seconds per move and the game options, in a POST to getPath().
 */
public abstract class FavoriteRequestBase implements ApiRequest {

    private String to;
    private int secPerMove;
    private boolean rated;
    private boolean analyzer;
    private boolean maxTime;

    public FavoriteRequestBase(String to, int secPerMove, boolean rated, boolean analyzer, boolean maxTime) {
        this.to = to;
        this.secPerMove = secPerMove;
        this.rated = rated;
        this.analyzer = analyzer;
        this.maxTime = maxTime;
    }

    protected abstract String getPath();

    protected abstract String getParamName();

    @Override
    public ServerResponse send(Context context) {
        ChessClient c = ChessClient.getInstance();
        Map<String, String> params = new HashMap<>();
        // The recipient's key comes from the subclass; PlayerInviteRequest, for example, sends the
        // recipient as name.
        params.put(getParamName(), to);
        params.put("secPerMove", "" + secPerMove);
        // Booleans are sent as the text "true" or "false".
        params.put("rated", rated + "");
        params.put("analyzer", analyzer + "");
        params.put("maxTime", maxTime + "");
        return c.sendPost(getPath(), params);
    }
}
