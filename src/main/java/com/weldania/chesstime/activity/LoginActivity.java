/*
 * Login form: login builds a LoginRequest from the fields and runs it in a RequestTask. When the
 * client reports being logged in, onResponse schedules callback action 1, and onCallback then
 * closes the screen, first converting and finishing a guest session with a result. onResume either
 * performs a pending auto-login or refills the form from stored preferences. Back is blocked until
 * a login succeeds.
 */
package com.weldania.chesstime.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import tracking.EventTracker;
import app.core.AppLog;
import app.core.AppUtils;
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

    /**
     * Read and cleared by onResume; while they are false, onResume refills the form from the
     * stored preferences.
     */
    private boolean returnedFromSignup = false;
    /**
     * Only looked at when returnedFromSignup is also true.
     */
    private boolean autoLoginPending = false;

    @Override
    public String getAppTitle() {
        return getString(R.string.login);
    }

    @Override
    public void onCallback(Object param, int actionId) {
        // Action 1 is the id passed to callMeIn in onResponse after a successful login.
        if (actionId == 1) {
            // A guest session is switched off and finished with a result; finish runs in both
            // cases.
            if (AppUtils.isGuestLogin()) {
                ChessClient.getInstance().setGuest(this, false);
                finishWithResult();
            }
            finish();
        }
    }

    public void createAccount(View view) {
        AppLog.logVerbose("LoginActivity", "createAccount");
        startScreen(CreateAccountActivity.class);
    }

    @Override
    public void onResponse(ServerResponse data, ApiRequest cmd) {
        // The response body is ignored; only the client's logged-in state decides, so a failed
        // login leaves the form open.
        if (ChessClient.getInstance().isLoggedIn()) {
            callMeIn(100, null, 1);
        }
    }

    public void forgotPassword(View v) {
        startScreen(PasswordResetActivity.class);
    }

    public void forgotUserName(View v) {
        startScreen(ForgotUsernameActivity.class);
    }

    public void guestLogin(View v) {
        startScreen(GuestLoginActivity.class);
        // This screen closes, so the guest screen replaces it.
        finish();
    }

    /**
     * Both username and password must be filled in; otherwise a toast asks for them.
     */
    private boolean validateInput() {
        if (getFieldText(R.id.username).length() == 0 || getFieldText(R.id.password).length() == 0) {
            showToast(getString(R.string.enter_username_password));
            return false;
        }
        return true;
    }

    public void login(View v) throws IOException {
        // v is null when onResume triggers the login, so the keyboard step is skipped.
        if (v != null) AppUtils.hideKeyboard(v.getContext(), v);
        if (!validateInput()) return;
        AppLog.logVerbose("LoginActivity", "login");

        String username = getFieldText(R.id.username);
        String password = getFieldText(R.id.password);
        boolean remember = getFieldChecked(R.id.passwordCheckBox1);
        // Tracking state is reset before each login attempt.
        EventTracker.getInstance().reset();

        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setPassword(password);
        loginRequest.setAutoLogin(getFieldChecked(R.id.autoLogin));
        loginRequest.setUsername(username);
        loginRequest.setRemember(remember);
        new RequestTask(this, loginRequest, this).start();
    }

    @Override
    public void onBackPressed() {
        logVerbose("Is Logged in: " + ChessClient.getInstance().isLoggedIn());
        // Back does nothing until logged in, so the user can't leave without logging in.
        if (ChessClient.getInstance().isLoggedIn()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setFieldOnClick(R.id.disclaimer, "disclaimer");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (returnedFromSignup) {
            returnedFromSignup = false;
            if (autoLoginPending) {
                autoLoginPending = false;
                try {
                    // onResume can't throw a checked exception, so IOException is rethrown
                    // unchecked.
                    login(null);
                    return;
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        } else {
            PrefsStore prefs = PrefsStore.getInstance();
            String username = prefs.getString(this, "username", "");
            // For a guest account, the username field is left empty.
            String name = prefs.getBoolean(this, "isguest", false) ? "" : username;
            String pwd = PasswordCodec.loadPassword(prefs, this);

            setFieldText(R.id.username, name);
            setFieldText(R.id.password, pwd);
            // A stored password also checks the remember box.
            if (pwd.length() > 0) {
                setFieldChecked(R.id.passwordCheckBox1, true);
            }
            // Focus goes to the password when only the username is known; otherwise it goes to the
            // username.
            if (pwd.length() == 0 && name.length() > 0) {
                setFocus(R.id.password);
            } else {
                setFocus(R.id.username);
            }
            boolean autoLogin = prefs.getBoolean(this, "autologin", false);
            setFieldChecked(R.id.autoLogin, autoLogin);
            if (!AppUtils.isGuestAllowed(this)) {
                // The return-to-guest option is hidden when guest use isn't allowed.
                hideField(R.id.backToGuest);
            }
        }
    }

}
