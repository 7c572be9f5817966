/*
 * Settings screen for automatically emailing game PGNs. Account info is fetched from /juser/info
 * by createFallbackData, and processData parses its "ext1" JSON into AccountSettings, which
 * applyAccountSettings uses to fill the email field, status texts and checkboxes. Saving is for
 * premium accounts only: updateemail sends a PgnMailSettingsRequest, and onResponse then fetches
 * the account again on a worker thread and applies it on the UI thread. Non-premium users are sent
 * to the store instead.
 */
package com.weldania.chesstime.activity;

import android.os.Bundle;
import android.view.View;

import app.core.AppLog;
import app.core.AppUtils;
import app.core.ChessClient;
import app.core.NetworkChecker;
import app.core.ServerResponse;

import billing.ServerAccountSupport;

import com.weldania.reversi.core.R;

import java.util.Map;

import app.callback.ApiRequest;
import app.callback.PgnMailSettingsRequest;
import app.callback.RequestTask;
import app.callback.ResultListener;

import app.settings.AccountSettings;

public class EMailPgnStep1Activity extends ASyncActivity implements
		ResultListener {

	@Override
	public String getScreenTitle() {
		return getString(R.string.auto_email_step1);
	}

	@Override
	public String getCacheKey() {
		return "";
	}

	/**
	 * Takes the settings from the "ext1" JSON and the fallback address from "email" in the same
	 * response map.
	 */
	@Override
	public void processData(ServerResponse response) {
		AppLog.logVerbose("EMailPgnStep1Activity", "  Account: " + response);
		java.util.Map map = response.getMap();
		String extJSON = AppUtils.getString(map, "ext1");
		AccountSettings settings = AccountSettings.parse(extJSON);
		String accountEmail = AppUtils.getString(map, "email");

		applyAccountSettings(settings, accountEmail);

		// remember the stored email setting
		savedEmail = settings.getRawString("em");
	}

	// Used for email verification status checks
	private boolean isVerified = false;
	private String savedEmail = "";

	@Override
	public boolean shouldRefresh() {
		return false;
	}

	@Override
	public ServerResponse createFallbackData() {
		// Uses the retrying GET, and onResponse also calls this to reload the settings after a
		// save.
		return ChessClient.getInstance().sendGetWithRetry("/juser/info");
	}

	private void applyAccountSettings(AccountSettings settings, String accountEmail) {
		String emailValue = settings.getString("em", "");

		if (emailValue.length() == 0) {
			emailValue = accountEmail;
		}

		if (emailValue.endsWith("ct.com")) {
			emailValue = "";
		}
		if (emailValue.endsWith("@chess_time.com")) {
			emailValue = "";
		}

		// Both views are shown first and then hidden case by case below, so a state left from an
		// earlier call does not carry over.
		setFieldHidden(R.id.emailstatus, false);
		setFieldHidden(R.id.verifypanel, false);
		setFieldText(R.id.email, emailValue);
		isVerified = settings.getBoolean("v", false);
		// If verified, the status reads verified and the verify panel is hidden. If not verified
		// and the field is empty, the status asks for an email. If not verified with an address,
		// the status is hidden and the panel stays visible.
		if (isVerified) {
			setFieldText(R.id.emailstatus, getString(R.string.email_verified));
			hideField(R.id.verifypanel);
		} else {
			if (emailValue.length() == 0) {
				setFieldText(R.id.emailstatus, getString(R.string.email_is_required));
			} else {
				hideField(R.id.emailstatus);
			}
		}

		String savedValue = settings.getString("em", "");
		// With no stored "em", both views are hidden even when the field was filled from the
		// account email.
		if (savedValue.length() == 0) {
			hideField(R.id.verifypanel);
			hideField(R.id.emailstatus);
		}

		// These defaults apply when a key is missing: timed-out games and unrated games included,
		// chat and friends-only off.
		boolean includeTimedout = settings.getBoolean("to", true);
		setFieldChecked(R.id.include_timedout, includeTimedout);

		boolean addChat = settings.getBoolean("ac", false);
		setFieldChecked(R.id.add_chat, addChat);

		boolean includeUnrated = settings.getBoolean("ur", true);
		setFieldChecked(R.id.include_unrated, includeUnrated);

		boolean limitFriends = settings.getBoolean("fo", false);
		setFieldChecked(R.id.limit_friends, limitFriends);

		if (ServerAccountSupport.instance.isPremium()) {
			hideField(R.id.premium_prompt);
		}
	}

	/**
	 * A failed save returns with no message. A successful one reloads the account so that the form
	 * and isVerified reflect the server.
	 */
	@Override
	public void onResponse(ServerResponse response, ApiRequest request) {
		if (!response.isOk()) {
			return;
		}

		new Thread(new Runnable() {
			public void run() {
				// The fetch runs off the UI thread, and processData runs on it because it changes
				// views. An exception in processData is swallowed so the toast is still shown.
				// isVerified is read after processData, so the message matches the reloaded state.
				final ServerResponse resp = createFallbackData();
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							processData(resp);
						} catch (Exception ignored) {
						}
						if (!isVerified) {
							showToast(getString(R.string.pgn_save_1));
						} else {
							showToast(getString(R.string.changes_saved));
						}
					}
				});
			}
		}).start();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emailpngstep1);
	}

	public void verifyEmail(View v) {
		// show screen 2 for verification
		startScreen(EMailPgnStep2Activity.class);
	}

	/**
	 * Premium users need a non-empty email before the checkbox states are sent. Everyone else gets
	 * the network check with this screen's store tag, followed by openStore.
	 */
	public void updateemail(View v) {
		if (ServerAccountSupport.instance.isPremium()) {

			String email = getFieldText(R.id.email);
			if (email.length() == 0) {
				showToast(getString(R.string.email_is_required));
				return;
			}

			boolean includeUnrated = getFieldChecked(R.id.include_unrated);
			boolean addChat = getFieldChecked(R.id.add_chat);
			boolean includeTimedout = getFieldChecked(R.id.include_timedout);
			boolean limitFriends = getFieldChecked(R.id.limit_friends);

			PgnMailSettingsRequest request = new PgnMailSettingsRequest(
					getFieldText(R.id.email), includeUnrated,
					addChat, includeTimedout, limitFriends);

			RequestTask task = new RequestTask(this,
					request, this);
			task.start();
		} else {
			NetworkChecker.getInstance().checkAndRun(
					EMailPgnStep1Activity.this,
					"store.from.pgn.setup.screen");
			openStore();
		}
	}

}
