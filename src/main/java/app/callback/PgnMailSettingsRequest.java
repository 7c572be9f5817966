/*
 * Saves the PGN-by-mail settings in one post: the email plus four boolean options, each sent as
 * "true" or "false". All fields are final and set in the constructor, so an instance sends the
 * same values every time. The success message is an empty string.
 */
package app.callback;

import android.content.Context;

import com.weldania.chesstime.activity.BaseActivity;

import app.core.ChessClient;
import app.core.ServerResponse;

import java.util.HashMap;
import java.util.Map;

public class PgnMailSettingsRequest implements ApiRequest {
    private final String email;
    private final boolean unrated;
    private final boolean addComments;
    private final boolean sendTimedOut, onlyFriends;

    public PgnMailSettingsRequest(String email, boolean unrated, boolean addComments, boolean sendTimedOut, boolean onlyFriends)
    {
        this.email = email;
        this.unrated = unrated;
        this.addComments = addComments;
        this.sendTimedOut = sendTimedOut;
        this.onlyFriends = onlyFriends;
    }

    @Override
    public ServerResponse send(Context context) {
        ChessClient c = ChessClient.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        // The keys mix lowercase and camel case (onlyFriends next to sendtimedout), and they go to
        // the server exactly as written here.
        params.put("unrated", "" + unrated);
        params.put("addcomments", "" + addComments);
        params.put("sendtimedout", "" + sendTimedOut);
        params.put("onlyFriends", "" + onlyFriends);
        return c.sendPost("/juser/pgnmail/settings", params);
    }

    @Override
    public String successMessage(BaseActivity act, ServerResponse resp) {
        return "";
    }
}
