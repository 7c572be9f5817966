/*
 * Sends a game invitation to an email address by reusing FavoriteRequestBase with a false final
 * flag, overriding only the target path and the parameter name "email". On success it drops the
 * cached GameList entry and shows the server's own message.
 */
package app.callback;

import com.weldania.chesstime.activity.BaseActivity;

import app.core.KeyCache;
import app.core.ServerResponse;

public class EmailInviteRequest extends FavoriteRequestBase
{

    public EmailInviteRequest(String to, int secPerMove, boolean rated, boolean analyzer)
    {
        super(to, secPerMove, rated, analyzer, false);
    }

    @Override
    protected String getPath()
    {
        return "/juser/invite/email";
    }

    @Override
    protected String getParamName()
    {
        return "email";
    }

    @Override
    public String successMessage(BaseActivity act, ServerResponse resp)
    {
        KeyCache.getInstance().remove("GameList");
        return resp.getMessage();
    }
}
