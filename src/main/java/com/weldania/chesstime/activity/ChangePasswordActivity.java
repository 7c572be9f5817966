/*
 * Checks that the new password is non-empty and was typed the same twice, then sends it to the
 * server. The screen closes only when the server answers OK.
 */
package com.weldania.chesstime.activity;

import android.os.Bundle;
import android.view.View;

import app.callback.ApiRequest;
import app.callback.RequestTask;
import app.callback.ResultListener;
import app.callback.UpdatePasswordRequest;
import app.core.AppUtils;
import app.core.ServerResponse;

import com.weldania.reversi.core.R;

/**
 * Lets the user change their password.
 */
public class ChangePasswordActivity extends BaseActivity implements ResultListener {

    public String getAppTitle() {
        return getString(R.string.change_password);
    }


    /**
     * A failed response leaves the screen open with the fields as typed.
     */
    public void onResponse(final ServerResponse response, ApiRequest request) {

        if (response.isOk()) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.change_password);
    }


    /**
     * Each failed check shows an alert and returns before any request is sent.
     */
    public void sendUserName(View view) {

        AppUtils.hideKeyboard(this, view);

        String pwd = getFieldText(R.id.password);
        if (pwd.length() == 0) {
            showAlertMessage(getString(R.string.password_missing));
            return;
        }

        String pwd2 = getFieldText(R.id.password2);
        if (!pwd.equals(pwd2)) {
            showAlertMessage(getString(R.string.password_not_match));
            return;
        }

        // pwd2 equals pwd at this point, so either one holds the new password.
        UpdatePasswordRequest changePasswordRequest= new UpdatePasswordRequest(pwd2);
        RequestTask updater = new RequestTask(this, changePasswordRequest,
                this);
        updater.start();
    }

}
