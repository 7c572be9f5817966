/*
 * Withdraws one invitation the user sent by posting the invitation's id in the path with an empty
 * form. It shows no toast on success, and RequestTask alerts with the server's message on failure.
 */
package app.callback;

import android.content.Context;

import com.weldania.chesstime.activity.BaseActivity;

import app.core.ChessClient;
import app.core.ServerResponse;
import app.game.Invitation;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * Withdraw an invitation the user sent.
 */
public class RevokeInviteRequest implements ApiRequest {

    /**
     * Only getId is read, when the request is sent.
     */
    private Invitation invite;

    public RevokeInviteRequest(Invitation invite){
        this.invite = invite;
    }

    @Override
    public ServerResponse send(Context context) {
        ChessClient c = ChessClient.getInstance();
        Map<String, String> params = new HashMap<>();
        // The id goes only in the path; the body is empty.
        return c.sendPost("/juser/invite/revoke/" + invite.getId(), params);
    }

    @Override
    public String successMessage(BaseActivity act, ServerResponse resp) {
        // Null makes RequestTask skip the success toast.
        return null;
    }
}
