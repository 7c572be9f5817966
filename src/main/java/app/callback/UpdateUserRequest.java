/*
 * Sends the full profile in one post to the same update endpoint as UpdateAccountRequest. The post
 * carries the email from the constructor, an optional name and password, the country code and four
 * boolean flags set through setters. After an ok response with a non-empty new password, a
 * password already remembered on the device is replaced with it, as in UpdatePasswordRequest.
 */
package app.callback;

import android.content.Context;

import com.weldania.chesstime.activity.BaseActivity;
import com.weldania.reversi.core.R;

import app.core.ChessClient;
import app.core.PasswordCodec;
import app.core.PrefsStore;
import app.core.ServerResponse;

import java.util.HashMap;
import java.util.Map;

public class UpdateUserRequest implements ApiRequest {
    private String email, name, countryCode, password;
    /**
     * Any boolean not set through its setter keeps Java's default and is sent as "false".
     */
    private boolean optOutLocSearch, allowTB, autoThreeFold, aUKNINV;
    private Context context = null;

    public UpdateUserRequest(String email)
    {
        this.email = email;
    }

    @Override
    public ServerResponse send(Context context) {
        this.context = context;
        ChessClient c = ChessClient.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        // The name and password are left out when null, but countryCode is always put into the
        // map, even when it is null.
        if (name != null)
            params.put("name", name);
        if (password != null)
            params.put("password", password);
        params.put("optOutLocSearch", "" + optOutLocSearch);
        params.put("countryCode", countryCode);
        params.put("allowTB", "" + allowTB);
        params.put("aUKNINV", "" + aUKNINV);
        params.put("autoThreeFold", "" + autoThreeFold);
        ServerResponse resp = c.sendPost("/juser/update", params);

        // Change the password in the preferences as well, if one is stored there
        if (resp.isOk() && password != null && password.length() > 0) {
            PrefsStore prefs = PrefsStore.getInstance();
            if (PasswordCodec.loadPassword(prefs, context).length() > 0)
                PasswordCodec.savePassword(prefs, context, password);
        }

        return resp;
    }

    @Override
    public String successMessage(BaseActivity act, ServerResponse resp) {
        // This reads the string through the context stored by send, so send must be called before
        // successMessage.
        return context.getString(R.string.account_update);
    }

    public void setAllowTB(boolean allowTB) {
        this.allowTB = allowTB;
    }

    public void setAutoThreeFold(boolean autoThreeFold) {
        this.autoThreeFold = autoThreeFold;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setOptOutLocSearch(boolean optOutLocSearch)
    {
        this.optOutLocSearch = optOutLocSearch;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public void setAUKNINV(boolean AUKNINV)
    {
        this.aUKNINV = AUKNINV;
    }
}
