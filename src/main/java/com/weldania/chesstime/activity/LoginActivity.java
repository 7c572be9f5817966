package com.weldania.chesstime.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import analytics.AnalyticsSession;
import app.core.AppLog;
import core.AppUtils;
import app.core.ChessClient;
import app.core.PasswordCodec;
import app.core.PrefsStore;
import app.core.ServerResponse;
import app.callback.ApiRequest;
import app.callback.LoginRequest;
import app.callback.RequestTask;
import app.callback.ResultListener;

import com.weldania.reversi.core.R;

import java.io.IOException;

public class LoginActivity extends BaseActivity implements ResultListener {

    @Override
    public String getScreenTitle() {
        return getString(R.string.login);
    }

    @Override
    public void onDialogResult(Object param, int actionId) {
        // Action 1 is the id passed to showPrompt in onResponse after a successful login.
        if (actionId == 1) {
            // A guest who logs in has the guest flag cleared and returns a result to the caller.
            if (AppUtils.isGuestLogin()) {
                AppUtils.setGuestLogin(false);
                finishWithResult();
            }
            finish();
        }
    }

    public void createAccount(View view) {
        AppLog.logVerbose("LoginActivity", "createAccount");
        openActivity(CreateAccountActivity.class);
    }

    @Override
    public void onResponse(ServerResponse data, ApiRequest cmd) {
        // Acts only when the client reports a session. A failed login leaves the form as it was.
        if (ChessClient.getInstance().isLoggedIn()) {
            int flags = 100;
            showPrompt(flags, null, 1);
        }
    }

    public void forgotPassword(View v) {
        openActivity(PasswordResetActivity.class);
    }

    public void forgotUserName(View v) {
        openActivity(ForgotUsernameActivity.class);
    }

    public void guestLogin(View v) {
        openActivity(GuestLoginActivity.class);
        finish();
    }

    public void login(View v) throws IOException {
        // The view is null when called from onResume, so the keyboard is not touched then.
        if (v != null) AppUtils.hideKeyboard(v.getContext(), v);
        if (!validateInput()) return;
        AppLog.logVerbose("LoginActivity", "login");

        String username = getTextOf(R.id.username);
        String password = getTextOf(R.id.password);
        boolean remember = isCheckedById(R.id.passwordCheckBox1);
        AnalyticsSession.getInstance().reset();

        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setPassword(password);
        loginRequest.setAutoLogin(isCheckedById(R.id.autoLogin));
        loginRequest.setUsername(username);
        loginRequest.setRemember(remember);
        new RequestTask(this, loginRequest, this).start();
    }

    @Override
    public void onBackPressed() {
        logStatus("Is Logged in: " + ChessClient.getInstance().isLoggedIn());
        // Back is ignored until a session exists, so the screen cannot be left without logging in.
        if (ChessClient.getInstance().isLoggedIn()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        linkTextById(R.id.disclaimer, "disclaimer");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (returnedFromSignup) {
            returnedFromSignup = false;
            // Back from account creation with auto-login pending, this logs in at once with the
            // fields as they are. The return skips refilling them from preferences.
            if (autoLoginPending) {
                autoLoginPending = false;
                try {
                    login(null);
                    return;
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        } else {
            PrefsStore prefs = PrefsStore.getInstance();
            String username = prefs.getString(this, "username", "");
            // Guest accounts get an empty username box instead of the stored guest name.
            String name = prefs.getBoolean(this, "isguest", false) ? "" : username;
            String pwd = PasswordCodec.loadPassword(prefs, this);

            setTextById(R.id.username, name);
            setTextById(R.id.password, pwd);
            if (pwd.length() > 0) {
                setCheckedById(R.id.passwordCheckBox1, true);
            }
            // Focus goes to the password only when a username is known but no password is stored.
            if (pwd.length() == 0 && name.length() > 0) {
                requestFocusOn(R.id.password);
            } else {
                requestFocusOn(R.id.username);
            }
            boolean autoLogin = prefs.getBoolean(this, "autologin", false);
            setCheckedById(R.id.autoLogin, autoLogin);
            if (!AppUtils.isGuestAllowed(this)) {
                hideView(R.id.backToGuest);
            }
        }
    }

}
