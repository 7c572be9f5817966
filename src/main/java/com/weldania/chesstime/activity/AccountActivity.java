/*
 * Shows the signed-in player's account screen. The saved username and account level appear on
 * creation; win/loss/draw counts, percentages, ratings and join date are filled in once the
 * server's user info reaches processData. Buttons open related screens, log out or delete the
 * account. Logout goes through RequestTask, whose reply to onResponse schedules request id 45 back
 * into onCallback to return home. Deletion needs two confirmations before RemoveAccountRequest is
 * sent, and an ok reply wipes the stored login and closes the screen.
 */
package com.weldania.chesstime.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import app.core.AppLog;
import app.core.AppUtils;
import app.core.ChessClient;
import app.core.KeyCache;
import app.core.PrefsStore;
import app.core.ServerResponse;

import billing.ServerAccountSupport;

import com.weldania.chesstime.ChessTimeMain;
import com.weldania.reversi.core.R;
import com.safedk.android.utils.Logger;

import java.util.Map;

import app.listener.DataLoadListener;

import app.callback.ApiRequest;
import app.callback.LogoutRequest;
import app.callback.RemoveAccountRequest;
import app.callback.RequestTask;
import app.callback.ResultListener;

import app.ads.AdManager;

public class AccountActivity extends ASyncActivity implements DataLoadListener, ResultListener {
	private String username;
	/**
	 * Set in processData when the account has at least five finished games in total.
	 */
	private boolean hasEnoughGames = false;
	private boolean statsLoaded = false; // if we have loaded the user info json
											// already

	@Override
	public String getScreenTitle() {
		return getString(R.string.account);
	}

	/**
	 * Ads stay off on this screen; onCreate also hides the ad bar.
	 */
	public boolean shouldShowAds() {
		return false;
	}

	@Override
	public void onCallback(Object o, int requestId) {
		if (requestId == 45) {
			// user logged out so go back to main
			goHome();
		}
	}

	@Override
	public String getCacheKey() {
		return "";
	}

	private static int ONE_DAY_MS = 24 * 3600 * 1000;

	@Override
	public void processData(ServerResponse data) {

		AppLog.logVerbose("AccountActivity", "  Account: " + data);

		Map userMap = data.getMap();

		// totalGames sums the three results, e.g. 3 wins, 1 loss and 1 draw give 5.
		int win = AppUtils.getInt(userMap, "win");
		int loss = AppUtils.getInt(userMap, "loss");
		int draw = AppUtils.getInt(userMap, "draw");
		int totalGames = win + loss + draw;

		setFieldLong(R.id.txt_wins, win);
		setFieldLong(R.id.txt_loss, loss);
		setFieldLong(R.id.txt_draw, draw);
		// Percentages are only written when at least one game exists, so percent never gets a zero
		// total; with no games the percent fields keep whatever the layout shows.
		if (totalGames > 0) {
			setFieldText(R.id.txt_wins_percent, AppUtils.percent(win, totalGames) + "%");
			setFieldText(R.id.txt_loss_percent, AppUtils.percent(loss, totalGames) + "%");
			setFieldText(R.id.txt_draw_percent, AppUtils.percent(draw, totalGames) + "%");
		}

		setFieldLong(R.id.txt_peakrating, AppUtils.getInt(userMap, "peakRating"));

		setFieldLong(R.id.txt_rating, AppUtils.getInt(userMap, "rating"));
		setFieldText(R.id.txt_rating_name, AppUtils.getString(userMap, "ratingName"));

		// createDate is read as a long and formatted as a date for display.
		setFieldText(R.id.txt_createDate, AppUtils.formatDate(AppUtils.getLong(userMap, "createDate")));

		// Same sum as totalGames: the 5 games above meet the threshold of 5, while 4 would leave
		// hasEnoughGames false.
		if ((AppUtils.getInt(userMap, "win") + AppUtils.getInt(userMap, "loss") + AppUtils.getInt(userMap, "draw")) >= 5) {
			hasEnoughGames = true;
		} else {
			hasEnoughGames = false;
		}
		// Marks stats as present so ratingGraph stops ignoring taps.
		statsLoaded = true;

	}

	@Override
	public boolean shouldRefresh() {
		return false;
	}

	/**
	 * Fetches the account's user info from /juser/info with retries; processData reads fields such
	 * as win, rating and createDate from a response of this kind.
	 */
	@Override
	public ServerResponse createFallbackData() {
		return ChessClient.getInstance().sendGetWithRetry("/juser/info");
	}

	public void accountDetail(View view) {
		startScreen(AccountDetailActivity.class);
	}

	public void createSavedAccount(View view) {
		startScreen(CreateAccountActivity.class);
	}

	/**
	 * Sends the logout through RequestTask with this activity as listener, so the reply lands in
	 * onResponse.
	 */
	public void logout(View view) {
		LogoutRequest request = new LogoutRequest();
		new RequestTask(this, request, this).start();

	}

	@Override
	public void onResponse(ServerResponse response, ApiRequest request) {
		if (request instanceof LogoutRequest) {
			// Scheduled for any reply to a LogoutRequest, whether ok or not. After 500 ms, id 45
			// reaches onCallback, which returns to the main screen.
			callMeIn(500, new Object(), 45);
		}
	}

	public void emailpgnsettings(View view) {
		startScreen(EMailPgnStep1Activity.class);
	}

	public void gameHistory(View view) {
		startScreen(GameHistoryActivity.class);
	}

	/**
	 * Asks first; only the positive button continues to verifyAndDeleteAccount, and the negative
	 * listener does nothing.
	 */
	public void deleteAccount(View view) {

		showQuestionMessage(getString(R.string.deleteAccountPrompt),
				getString(R.string.delete_button),
				new OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						verifyAndDeleteAccount();
					}
				},

				getString(R.string.no_delete_button),
				new OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
	}

	/**
	 * Second confirmation, whose positive button sends RemoveAccountRequest. On an ok reply the
	 * cached GameList is dropped and the screen reloaded. The stored guest flag, token, username
	 * and user id are reset and the client login cleared. The password and auto-login are wiped
	 * via clearUserState, and then the activity finishes. A reply that is not ok changes nothing
	 * and leaves the screen open.
	 */
	private void verifyAndDeleteAccount() {
		final AccountActivity activity = this;

		showQuestionMessage(

		getString(R.string.deleteAccountPromptVerify),
				getString(R.string.delete_buttonVerfiy),
				new OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						RemoveAccountRequest request = new RemoveAccountRequest();

						new RequestTask(activity, request,
								new ResultListener() {
									@Override
									public void onResponse(ServerResponse response,
											ApiRequest request) {
										if (response.isOk()) {
											KeyCache.getInstance().remove(
													"GameList");
											activity.reload(false);
											PrefsStore sp = PrefsStore
													.getInstance();
											// The stored username becomes the literal "deleted"
											// and the user id 0, so later reads of these
											// preferences no longer return the removed account's
											// values.
											sp.setBoolean(activity, "isguest",
													false);
											sp.setString(activity, "token", "");
											sp.setString(activity, "username",
													"deleted");
											sp.setLong(activity, "userid", 0);
											ChessClient.getInstance().clearLogin();

											clearUserState();
											finish();
										}
									}
								})

						.start();
					}

				}, getString(R.string.no_delete_button),
				new OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

	}

	/**
	 * Forgets what is kept on the device for the deleted account: the saved password, auto-login
	 * and the server account level.
	 */
	private void clearUserState() {
		PrefsStore prefs = PrefsStore.getInstance();
		prefs.setString(this, "pwd", "");
		prefs.setString(this, "pwdenc", "");
		prefs.setBoolean(this, "autologin", false);
		ServerAccountSupport.instance.setServerAccount(0, 0);
	}

	// Starts the activity for the intent unless the intent is null
	public static void safeStartActivity(BaseActivity activity, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Lcom/weldania/chesstime/activity/BaseActivity;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		activity.startActivity(intent);
	}

	public void removeAds(View view) {

		// Opens the store page with an ACTION_VIEW intent; the intent built here is never null, so
		// safeStartActivity starts it.
		safeStartActivity(this, new Intent(
				Intent.ACTION_VIEW, Uri
						.parse("http://market.android.com/details?id=com.example.chessgame.pro")));
	}

	public void showAd(View view) {
		AdManager.getInstance(this).showAdIfEnabled(this);
	}

	public void ratingGraph(View view) {

		// Ignores taps until processData has run at least once.
		if (!statsLoaded) {
			
			return;
		}

		startScreen(RatingGraphActivity.class);
	}

	public void ignoredUsers(View view) {

		startScreen(IgnoredListActivity.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		// The username comes from stored preferences, so it shows before the server info arrives.
		this.username = PrefsStore.getInstance().getString(this, "username", "");

		hideField(R.id.adBar);

		setFieldText(R.id.acct_name, this.username);
		setFieldText(R.id.acct_name_type,
				ServerAccountSupport.instance.getAccountName());

		// Guests lose the account-detail and rating-graph buttons but get the guest and
		// delete-account buttons; other logins keep the layout's defaults.
		if (AppUtils.isGuestLogin()) {
			setFieldHidden(R.id.accountDetailButton,true);
			setFieldHidden(R.id.rateGraphButton,true);
			setFieldHidden(R.id.guestbutton,false);
			setFieldHidden(R.id.deleteAccount,false);
		}

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.account_menu, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Each item is tested separately, and every path still returns the superclass result.
		if (item.getItemId() == R.id.deleteAccount) {
			this.deleteAccount(null);
		}
		

		if (item.getItemId()==R.id.changePassword){
			startScreen(ChangePasswordActivity.class);
			
		}
		
		if (item.getItemId()==R.id.changeUserName){
			startScreen(ChangeUserNameActivity.class);
			
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Guests cannot rename or set a password, so those menu entries are hidden each time the
		// menu is prepared.
		if (AppUtils.isGuestLogin()) {
			menu.findItem(R.id.changeUserName).setVisible(false);
			menu.findItem(R.id.changePassword).setVisible(false);
			
			
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
}
