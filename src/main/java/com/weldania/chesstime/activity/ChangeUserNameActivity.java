/*
 * Lets the user set a new user name and password on the server, and stores the name locally once
 * the server accepts it. The form is filled in from saved preferences, with the name left blank
 * for a guest account.
 */
package com.weldania.chesstime.activity;

import android.os.Bundle;
import android.view.View;

import app.callback.ApiRequest;
import app.callback.RequestTask;
import app.callback.ResultListener;
import app.callback.UpdateAccountRequest;
import app.core.AppUtils;
import app.core.ChessClient;
import app.core.PasswordCodec;
import app.core.PrefsStore;
import app.core.ServerResponse;

import com.weldania.reversi.core.R;

/**
 * A class for setting the user name.
 */
public class ChangeUserNameActivity extends BaseActivity implements ResultListener {

    public String getAppTitle() {
        return getString(R.string.update_user_name);
    }


    /**
     * The name is read from the field again when the response arrives rather than kept from the
     * request, and it is stored only on success.
     */
    public void onResponse(final ServerResponse response, ApiRequest request) {
        if (response.isOk()) {
            String name = getFieldText(R.id.username);

            ChessClient.getInstance().setUsername(this, name);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.change_user_name);

        PrefsStore prefs = PrefsStore.getInstance();
        String userName = prefs.getString(this, "username", "");


        boolean guest = prefs.getBoolean(this, "isguest", false);

        // A guest starts with an empty name field, but the saved password is still filled in.
        if (guest) {
            userName = "";
        }
        String pwd = PasswordCodec.loadPassword(prefs, this);
        setFieldText(R.id.username, userName);
        setFieldText(R.id.password, pwd);

    }


    /**
     * Both fields must be non-empty; each failed check shows an alert and returns before any
     * request is sent.
     */
    public void sendUserName(View view) {

        AppUtils.hideKeyboard(this, view);

        String userName = getFieldText(R.id.username);

        if (userName.length() == 0) {
            showAlertMessage(getString(R.string.user_name_required));
            return;
        }

        String pwd = getFieldText(R.id.password);
        if (pwd.length() == 0) {
            showAlertMessage(getString(R.string.password_missing));
            return;
        }

        UpdateAccountRequest updateAccount = new UpdateAccountRequest(userName, pwd);

        RequestTask updater = new RequestTask(this, updateAccount,
                this);
        updater.start();
    }

}
