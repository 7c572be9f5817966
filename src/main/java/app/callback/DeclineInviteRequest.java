/*
 * Declines an invitation by posting an empty parameter map to a path ending in the invitation's
 * id. send stores the context it receives, and successMessage reads the invite_declined string
 * through that stored context, so send must run before successMessage. Calling
 * setShowMessage(false) makes successMessage return null instead of the text.
 */
package app.callback;

import android.content.Context;

import com.weldania.chesstime.activity.BaseActivity;
import com.weldania.reversi.core.R;

import app.core.ChessClient;
import app.core.ServerResponse;
import app.game.Invitation;

import java.util.HashMap;
import java.util.Map;

public class DeclineInviteRequest implements ApiRequest {

    private Invitation invite;
    private Context context = null;
    private boolean showMessage = true;

    public DeclineInviteRequest(Invitation invite){
        this.invite = invite;
    }

    @Override
    public ServerResponse send(Context context) {
        this.context = context;
        ChessClient c = ChessClient.getInstance();
        Map<String, String> params = new HashMap<>();
        return c.sendPost("/juser/invite/decline/" + invite.getId(), params);
    }

    @Override
    public String successMessage(BaseActivity act, ServerResponse resp) {
        if(showMessage)
            return context.getString(R.string.invite_declined);
        else
            return null;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }
}
