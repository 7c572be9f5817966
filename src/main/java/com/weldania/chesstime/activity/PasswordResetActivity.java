/*
 * Password reset form: the stored username is prefilled, sendPassword checks that both username
 * and email are filled in and sends a PasswordResetRequest through a RequestTask with this screen
 * as listener, and onResponse closes the screen only on an ok reply.
 */
package com.weldania.chesstime.activity;

import android.os.Bundle;
import android.view.View;

import app.core.PrefsStore;
import app.core.AppUtils;
import app.core.ServerResponse;

import com.weldania.reversi.core.R;

import app.callback.ApiRequest;
import app.callback.PasswordResetRequest;
import app.callback.RequestTask;
import app.callback.ResultListener;

public class PasswordResetActivity extends BaseActivity implements ResultListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgotpassword);
        setFieldText(R.id.username, PrefsStore.getInstance().getString(this, "username", ""));
    }

    @Override
    public void onResponse(ServerResponse data, ApiRequest request) {
        if (data.isOk()) {
            // A failed reply leaves the form open so the user can correct it and resend.
            finish();
        }
    }

    public void sendPassword(View target) {
        AppUtils.hideKeyboard(this, target);
        String username = getFieldText(R.id.username);
        String email = getFieldText(R.id.email);
        // An empty username or email stops here with an alert, and nothing is sent.
        if (email.length() == 0 || username.length() == 0) {
            showAlertMessage(getString(R.string.please_enter_name_and_email));
            return;
        }
        PasswordResetRequest prr = new PasswordResetRequest(email, username);
        new RequestTask(this, prr, this).start();
    }
}
