/*
 * Lets a player register an account and check whether a name is available. Both buttons send their
 * requests through a RequestTask that reports back to this activity's onResponse. A successful
 * create stores the username and password locally, marks the client as no longer a guest, and
 * closes the screen. onResume can also replay a create that was queued through the two flags.
 */
package com.weldania.chesstime.activity;

import android.os.Bundle;
import android.view.View;

import app.core.AppUtils;
import app.core.ChessClient;
import app.core.PasswordCodec;
import app.core.PrefsStore;
import app.core.ServerResponse;

import com.weldania.reversi.core.R;

import app.callback.ApiRequest;
import app.callback.CheckNameRequest;
import app.callback.CreateAccountRequest;
import app.callback.RequestTask;
import app.callback.ResultListener;

public class CreateAccountActivity extends BaseActivity implements
		ResultListener {

	/**
	 * A create queued for the next resume; onResume clears both before it runs.
	 */
	private boolean pendingResume = false;
	private boolean pendingCreate = false;

	/**
	 * The strings passed to setFieldOnClick match handler method names in this class, such as
	 * checkname below.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create);

		setFieldOnClick(R.id.disclaimer, "disclaimer");
		setFieldOnClick(R.id.checkName, "checkname");
	}

	/**
	 * An empty username stops here with an alert and sends no request. Otherwise a
	 * CheckNameRequest is started, and onResponse returns at its first check when that reply comes
	 * back.
	 */
	public void checkname(View v) {
		AppUtils.hideKeyboard(this, v);
		String username = getFieldText(R.id.username);
		if (username.length() == 0) {
			showAlertMessage(getString(R.string.name_missing));
			return;
		}
		CheckNameRequest request = new CheckNameRequest(username);
		RequestTask task = new RequestTask(this, request,
				this);

		task.start();
	}

	/**
	 * Checks run in this order: network, username, email, password, then the confirmation, and the
	 * first failure alerts and returns. For example, password "abc" with confirmation "abd" shows
	 * passwords_must_match and sends nothing. An empty email is replaced by a generated guest
	 * email, so the email field is never required.
	 */
	public void createAccount(View v) {
		AppUtils.hideKeyboard(this, v);
		if (!checkNetwork()) {
			return;
		}

		String username = getFieldText(R.id.username);
		if (username.length() == 0) {
			showAlertMessage(getString(R.string.name_missing));
			return;
		}

		String email = getFieldText(R.id.email);
		if (email.length() == 0) {
			// fall back to a generated email when none is given
			email = PasswordCodec.generateGuestEmail();
		}

		String password = getFieldText(R.id.password);
		if (password.length() == 0) {
			showAlertMessage(getString(R.string.password_missing));
			return;
		}

		String passwordCheck = getFieldText(R.id.password2);
		if (!password.equals(passwordCheck)) {
			showAlertMessage(getString(R.string.passwords_must_match));
			return;
		}

		String pushid = ChessClient.getInstance().getGcmToken();
		CreateAccountRequest request = new CreateAccountRequest(email,
				username, password, pushid);
		RequestTask task = new RequestTask(this,
				request, this);
		task.start();
	}

	/**
	 * Only a successful create gets past the first two checks; a failed create returns and leaves
	 * the form open.
	 */
	@Override
	public void onResponse(ServerResponse response, ApiRequest request) {

		if (request instanceof CheckNameRequest) {
			return;
		}

		if (!response.isOk()) {
			return;
		}

		// The login state is read before the credentials below are saved and guest mode is
		// cleared.
		boolean returnToDashboard = false;
		if (AppUtils.isLoggedIn(this)) {
			try {
				Bundle args = new Bundle();
				returnToDashboard = true;
			} catch (Exception ignored) {
			}
		}

		// The username and password are read from the fields again when the response arrives, not
		// taken from the request that was sent.
		String username = getFieldText(R.id.username);
		PrefsStore.getInstance().setString(this, "username", username);
		String password = getFieldText(R.id.password);
		PasswordCodec.savePassword(PrefsStore.getInstance(), this, password);
		ChessClient.getInstance().setGuest(this, false);
		try {
			Bundle args = new Bundle();
			args.putString("source", "ct");
		} catch (Exception ignored) {
		}

		// Clearing the pending-return flag means a later create does not go back again. finish
		// runs on both paths.
		if (AppUtils.hasPendingReturn() || returnToDashboard) {
			AppUtils.setPendingReturn(false);
			goBack();
		}

		finish();
	}

	@Override
	public String getAppTitle() {
		return getString(R.string.create_account);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!AppUtils.isLoggedIn(this)) {
			hideField(R.id.guestmessage);
		}

		// The queued create runs only when both flags are set, and both are reset first so
		// createAccount runs once per queue.
		if (pendingResume) {
			pendingResume = false;

			if (pendingCreate) {
				pendingCreate = false;
				createAccount(null);
			}
		}
	}
}
