/*
 * Lists friends fetched from /jfriend/friends, sorted by name or by rating, and offers actions for
 * each friend. processData rebuilds the friends list from a server reply, sorts it by the stored
 * preference, numbers the ranks and hands the result to populateList, which builds a new adapter.
 * Tapping a row stores the friend in selected and opens a menu; each action reads that field to
 * start another screen or to send a removal request, and a successful removal reloads the list.
 * The last reply is kept so toggleSort can re-sort without a new request. Returning from the
 * add-friend screen triggers a reload.
 */
package com.weldania.chesstime.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.ads.AdManager;
import app.adapters.FriendListAdapter;
import app.adapters.ListItem;
import app.callback.ApiRequest;
import app.callback.RemoveFriendRequest;
import app.callback.RequestTask;
import app.callback.ResultListener;
import app.core.AppLog;
import app.core.AppUtils;
import app.core.ChessClient;
import app.core.ServerResponse;
import app.game.Friend;
import app.listener.DataLoadListener;

import com.weldania.reversi.core.R;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class FriendListActivity extends ASyncActivity implements DataLoadListener, ResultListener, OnItemClickListener {
	/**
	 * Friend objects in display order. onItemClick indexes this list by row position, so it must
	 * stay in the same order as the adapter's items.
	 */
	private List friends = new ArrayList();
	private ListView friendList;
	private FriendListAdapter adapter = null;
	private Friend selected = null; // remember selected friend
	/**
	 * Set by addFriend and cleared in onResume, so only a return from the add-friend screen
	 * triggers a reload.
	 */
	private boolean addingFriend = false;
	/**
	 * Mirrors the sortFriendsByRating preference: false sorts by name, true by descending rating.
	 */
	private boolean sortByRating = false;
	/**
	 * Stays null until the first processData call; toggleSort does nothing while it is null.
	 */
	private ServerResponse lastResponse = null;

	/**
	 * Each open method and removeFriend reads selected, so they must only run after onItemClick
	 * has set it.
	 */
	private void openProfile() {
		Intent oppIntent = new Intent(this, OpponentActivity.class);
		oppIntent.putExtra("opponentId", selected.getId());
		startActivitySafely(this, oppIntent);
	}

	private void openGamesAgainst() {
		Intent intent = new Intent(this, GamesAgainstActivity.class);
		intent.putExtra("uid", selected.getId());
		intent.putExtra("uname", selected.getName());
		startActivitySafely(this, intent);
	}

	private void openInvite() {
		Intent inviteIntent = new Intent(this, InviteOptionsActivity.class);
		inviteIntent.putExtra("m", 2);			// go to invite page
		inviteIntent.putExtra("rpn", selected.getName());
		inviteIntent.putExtra("rr", true);
		startActivitySafely(this, inviteIntent);
	}

	/*	Issue request to remove selected friend from server repository */
	private void removeFriend() {
		RemoveFriendRequest request = new RemoveFriendRequest(selected.getId());
		// The activity serves as both the task's context and its result listener, so the reply
		// arrives in onResponse below.
		RequestTask task = new RequestTask(this, request, this);
		task.start();
	}

	/*	Show a chooser list for this friend. Options are invite to game, friend info, view games against this friend, remove friend */
	private void showFriendMenu() {

		// Array order must match the case numbers in the switch: 0 invite, 1 info, 2 games
		// against, 3 remove.
		final String[] menu = { this.getString(R.string.invite_to_game), this.getString(R.string.friend_info), this.getString(R.string.view_games_against), this.getString(R.string.remove_friend) };
		AlertDialog.Builder optionBuilder = new AlertDialog.Builder(this);
		optionBuilder.setTitle(this.getString(R.string.friend_) + selected.getName());
		optionBuilder.setItems(menu, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					openInvite(); // Invite
					break;

				case 1:
					openProfile(); // info
					break;

				case 2:
					openGamesAgainst(); // view games against
					break;

				case 3:
					removeFriend(); //remove friend
					break;
				}

			}
		});

		AlertDialog dlg = optionBuilder.show();
		// Styling is applied to the dialog returned by show(), so it can only run after the dialog
		// is shown.
		AppUtils.styleDialog(dlg, this);
	}

	private void updateHeader() {
		// The label names the other order: while sorting by rating the button offers by name, and
		// the reverse.
		setButtonText(R.id.toggleSort, getString(sortByRating ? R.string.by_name : R.string.by_rank));
		// Reveals the add-friend button that onCreate hides.
		setFieldHidden(R.id.fab, false);
	}

	/*	Logs the call and starts the activity unless the intent is null */
	public static void startActivitySafely(BaseActivity activity, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Lcom/weldania/chesstime/activity/BaseActivity;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		activity.startActivity(intent);
	}

	/*	Callback interface implementation */

	@Override
	public String getScreenTitle() {
		return getString(R.string.friends_title);
	}

	@Override
	public String getCacheKey() {
		return "";
	}

	@Override
	public String getCacheTag() {
		return "FriendList";
	}

	@Override
	public void processData(ServerResponse response) {
		// retain these in case user taps button to toggle sort without refresh or after sort preference updated

		lastResponse = response;

		updateHeader();

		// Cleared first so that a repeat call from toggleSort replaces the entries rather than
		// appending to them.
		friends.clear();
		List friendMaps = response.getList();
		int count = 0;
		for (Object f : friendMaps) {
			Friend friend = new Friend((Map) f);
			// This rank follows server order; the pass after sorting overwrites it.
			friend.setRank(++count);
			friends.add(friend);
		}

		if (!sortByRating)
			Collections.sort(friends, new Comparator() {

				public int compare(Friend lhs, Friend rhs) {

					// Case-insensitive: a plain compare would put Carl before bob, because
					// uppercase letters sort first; lowercased, bob comes first.
					return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
				}

				@Override
				public int compare(Object lhs, Object rhs) {
					return compare((Friend) lhs, (Friend) rhs);
				}

			});
		else
			Collections.sort(friends, new Comparator() {

				public int compare(Friend lhs, Friend rhs) {
					// Higher rating first. With lhs 1500 and rhs 1600 the result is +100, so the
					// 1600 friend sorts ahead.
					return rhs.getRating() - lhs.getRating();
				}

				@Override
				public int compare(Object lhs, Object rhs) {
					return compare((Friend) lhs, (Friend) rhs);
				}

			});

		// Renumbers from 1 in sorted order, so in both modes a friend's rank equals its displayed
		// position.
		int index = 0 ;
		while (index < friends.size()) {
			Friend friend = (Friend) friends.get(index);
			friend.setRank(++index);
		}

		AppLog.logVerbose("FriendListActivity", "  Users: " + friendMaps);
		populateList();
	}

	@Override
	public boolean shouldRefresh() {
		return false;
	}

	@Override
	public ServerResponse createFallbackData() {
		return ChessClient.getInstance().sendGetWithRetry("/jfriend/friends");
	}

	public void addFriend(View view) {
		// go to add friend
		addingFriend = true;
		startScreen(AddFriendActivity.class);
	}

	/*	ResultListener callback interface implementation */
	@Override
	public void onResponse(ServerResponse response, ApiRequest request) {
		// Only a successful removal triggers a reload; failed replies and other request types are
		// ignored.
		if (response.isOk()) {
			if (request instanceof RemoveFriendRequest) {
				// friend deleted, reload the list
				reload(false);
			}
		}
	}

	/*	Show the list of friends */
	public void populateList() {
		// populate the list
		List<ListItem> friendItems = new ArrayList<ListItem>();
		for (Friend friend : (List<Friend>) friends) {
			ListItem item = new ListItem(friend);
			friendItems.add(item);
		}

		TextView emptyList = (TextView) this.findViewById(R.id.nofriends);
		if (friends.size() > 0) {
			emptyList.setVisibility(View.GONE);
		} else {
			// show add your first friend message
			emptyList.setVisibility(View.VISIBLE);
		}

		// A new adapter is built on every call instead of updating the old one.
		adapter = new FriendListAdapter(this, friendItems);
		friendList.setAdapter(adapter);

	}

	/*	Activity implementation */
	public boolean isNavigationVisible() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.friend_list);
		setFieldOnClick(R.id.addfriend, "addFriend");	// Add friend button callback
		setFieldOnClick(R.id.toggleSort, "toggleSort");


		friendList = (ListView) this.findViewById(R.id.friendList);
		friendList.setOnItemClickListener(this);

		AdManager.getInstance(this).loadBanner(this, (LinearLayout) findViewById(R.id.game_list_layout));

		ImageButton addFriendButton = (ImageButton) findViewById(R.id.fab);
		addFriendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addFriend(v);
			}
		});

		// Hidden at creation; updateHeader, which is called from onResume and processData, shows
		// it again.
		setFieldHidden(R.id.fab, true);

		registerForContextMenu(friendList);

		TextView emptyList = (TextView) this.findViewById(R.id.nofriends);
		emptyList.setVisibility(View.GONE);

	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The position maps directly into friends because populateList adds items in the same
		// order.
		selected = (Friend) friends.get(position);
		showFriendMenu();
	}

	@Override
	protected void onResume() {
		if (addingFriend) {
			// reload after returning from add friend screen
			addingFriend = false;
			reload(false);
		}

		// Re-read on every resume so a stored change takes effect. The list itself is only
		// re-sorted the next time processData runs.
		sortByRating = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("sortFriendsByRating", false);
		updateHeader();

		super.onResume();
	}

	public void toggleSort(View v) {
		// Without a cached reply there is nothing to re-sort, so the tap is ignored.
		if (lastResponse != null) {
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
			editor.putBoolean("sortFriendsByRating", ! sortByRating);
			editor.apply();
			// Reads back the flipped value. apply() updates the in-memory preferences at once, so
			// this returns the new setting.
			sortByRating = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("sortFriendsByRating", false);
			// Runs processData again on the cached reply, which re-sorts, re-ranks and redraws
			// without a network call.
			try { processData(lastResponse); } catch(Exception ex) { }
		}
	}

}
