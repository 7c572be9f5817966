package com.weldania.chesstime.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.callback.ApiRequest;
import app.callback.ResultListener;
import app.core.AppUtils;
import app.core.ServerResponse;
import app.listener.DataLoadListener;

import com.weldania.reversi.core.R;
import com.safedk.android.utils.Logger;

/**
 * Offers the ways to invite an opponent. Each button either opens another screen or hands off to
 * an AppUtils invite helper. Two buttons open InviteOptionsActivity and pass an "m" extra: 1 for
 * the player-name button and 3 for the email-address button. The near-me list passes 2 to the same
 * screen.
 */
public class InviteActivity extends BaseActivity implements ResultListener, DataLoadListener {

	@Override
	public String getAppTitle() {
		return getString(R.string.invite_title);
	}

	@Override
	public boolean showsBackButton() {
		return false;
	}

	public void onResponse(ServerResponse result, ApiRequest request) {

	}

	public void fastGames(View view) {
		AppUtils.openFastGames(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite);
		// Held as a final local so the anonymous click listeners can use this activity as the
		// context and as the activity that starts the next screen.
		final BaseActivity activity = this;

		Button playerNameButton = (Button) findViewById(R.id.playerName);
		playerNameButton.setOnClickListener(new View.OnClickListener() {
			/** Logs the call and starts the activity unless the intent is null. */
			public static void safeStartActivity(BaseActivity target, Intent intent) {
				Logger.d("SafeDK-Special|SafeDK: Call> Lcom/weldania/chesstime/activity/BaseActivity;->startActivity(Landroid/content/Intent;)V");
				// A null intent is dropped instead of being started.
				if (intent == null) {
					return;
				}
				target.startActivity(intent);
			}

			public void onClick(View src) {
				Intent intent = new Intent(activity, InviteOptionsActivity.class);
				intent.putExtra("m", 1);
				safeStartActivity(activity, intent);
			}
		});
		Button emailFriendButton = (Button) findViewById(R.id.emailFriend);
		emailFriendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View src) {
				AppUtils.inviteByEmail(activity);
			}
		});

		Button nearMeButton = (Button) findViewById(R.id.nearMe);
		nearMeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View src) {
				InviteActivity.this.startScreen(InviteNearMeActivity.class);
			}
		});

		Button emailAddressButton = (Button) findViewById(R.id.emailAddress);
		emailAddressButton.setOnClickListener(new View.OnClickListener() {
			/** Logs the call and starts the activity unless the intent is null. */
			public static void safeStartActivity(BaseActivity target, Intent intent) {
				Logger.d("SafeDK-Special|SafeDK: Call> Lcom/weldania/chesstime/activity/BaseActivity;->startActivity(Landroid/content/Intent;)V");
				if (intent == null) {
					return;
				}
				target.startActivity(intent);
			}

			public void onClick(View src) {
				Intent intent = new Intent(activity, InviteOptionsActivity.class);
				intent.putExtra("m", 3);
				safeStartActivity(activity, intent);

			}
		});
		Button recentOpponentButton = (Button) findViewById(R.id.recentOpponent);
		recentOpponentButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View src) {
				InviteActivity.this.startScreen(RecentOpponentActivity.class);
			}
		});

		// The action bar gets the invite-player string, which differs from the invite title
		// returned by getAppTitle.
		setActionBarTitle(getString(R.string.invite_player));
	}

	public void sendOpenInvite(View src) {
		// This activity serves as both the context and the result listener, and its onResponse
		// ignores the result.
		AppUtils.sendOpenInvite(this, this, false);
	}
}
