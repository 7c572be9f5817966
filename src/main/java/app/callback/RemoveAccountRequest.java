/*
 * Deletes the current user's account by posting an empty parameter map to the remove-account
 * endpoint. The success message is a fixed English sentence rather than a string resource, unlike
 * requests such as UpdateAccountRequest.
 */
package app.callback;

import android.content.Context;

import com.weldania.chesstime.activity.BaseActivity;

import app.core.ChessClient;
import app.core.ServerResponse;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * Delete user account
 */
public class RemoveAccountRequest implements ApiRequest {

    private Context context = null;

    public RemoveAccountRequest(){

    }

    @Override
    public ServerResponse send(Context context) {
        this.context = context;
        ChessClient c = ChessClient.getInstance();
        Map<String, String> params = new HashMap<>();
        return c.sendPost("/juser/removeAccount", params);
    }

    @Override
    public String successMessage(BaseActivity act, ServerResponse resp) {
        return "The account has been deleted.";
    }
}
