/*
 * Posts one move of a game as form fields through the ChessClient singleton. The fields are the
 * from and to squares, the promotion piece and the move count the player saw.
 */
package app.callback;

import android.content.Context;

import com.weldania.chesstime.activity.BaseActivity;

import app.chess.Move;
import app.core.ChessClient;
import app.core.ServerResponse;
import app.game.Game;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * Send a move. The reply carries the game after the move.
 */
public class AcceptMoveRequest implements ApiRequest {

    private Game game;
    private Move move;

    public AcceptMoveRequest(Game game, Move move){
        this.game = game;
        this.move = move;
    }

    @Override
    public ServerResponse send(Context context) {
        ChessClient c = ChessClient.getInstance();
        Map<String, String> params = new HashMap<>();
        // Squares are sent by the enum constant's name(), so renaming a constant changes what the
        // server receives.
        params.put("from", move.getFrom().name());
        params.put("to", move.getTo().name());
        // The piece code, e.g. "WQ"; empty when the move promotes nothing.
        params.put("promotion", move.getPromotion() == null ? "" : move.getPromotion().code);
        // The number of moves the player saw, so the server can refuse a move made on an old board.
        params.put("moveCount", "" + game.getMoveCount());
        // The game goes in the path; the move itself goes only in the form fields.
        return c.sendPost("/jgame/move/" + game.getId(), params);
    }

    @Override
    public String successMessage(BaseActivity act, ServerResponse resp) {
        // The new board is the answer; no message is shown.
        return null;
    }
}
