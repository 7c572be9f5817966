/*
 * Posts one chat line for a game, with the game's id in the path and the text as a form field.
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
 * Post a chat message to a game.
 */
public class PostChatRequest implements ApiRequest {

    private Game game;
    private String text;

    public PostChatRequest(Game game, String text){
        this.game = game;
        this.text = text;
    }

    @Override
    public ServerResponse send(Context context) {
        ChessClient c = ChessClient.getInstance();
        Map<String, String> params = new HashMap<>();
        // The text is sent under the key comment, exactly as typed.
        params.put("comment", text);
        return c.sendPost("/jgame/chat/" + game.getId(), params);
    }

    @Override
    public String successMessage(BaseActivity act, ServerResponse resp) {
        // The sent line shows up in the chat list; no extra message.
        return null;
    }
}
