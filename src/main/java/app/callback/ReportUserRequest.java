/*
 * Reports the opponent in a game. The post carries the opponent's id, the game id and the caller's
 * reason code. The two ids become decimal strings through concatenation with an empty string. The
 * text shown on success is the message carried by the server's response.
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
 * Report a user.
 */
public class ReportUserRequest implements ApiRequest {

    private Game game;
    private String reasonCode;

    public ReportUserRequest(Game game, String reasonCode){
        this.game = game;
        this.reasonCode = reasonCode;
    }

    @Override
    public ServerResponse send(Context context) {
        ChessClient c = ChessClient.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("userId", "" + game.getOpponentId());
        params.put("gameId", "" + game.getId());
        params.put("reasonCode", reasonCode);
        return c.sendPost("/juser/report", params);
    }

    @Override
    public String successMessage(BaseActivity act, ServerResponse resp) {
        return resp.getMessage();
    }
}
