/*
 * Lists nearby players and starts an invite to the one tapped. createFallbackData asks the server
 * for players near the user, processData turns each returned map into a Friend, and populateList
 * ranks those players and wraps them as rows. onItemClick shares the players list and relies on
 * the rows following its order. getCacheKey supplies a fixed key, and onResponse closes the screen
 * once a request succeeds.
 */
package com.weldania.chesstime.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.adapters.ListItem;
import app.adapters.PlayerListAdapter;
import app.callback.ApiRequest;
import app.callback.ResultListener;
import app.core.ChessClient;
import app.core.ServerResponse;
import app.game.Friend;

import com.weldania.reversi.core.R;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An activity listing players near the user.
 */
public class InviteNearMeActivity extends ASyncActivity implements AdapterView.OnItemClickListener, ResultListener {

	/** Logs the call and starts the activity unless the intent is null. */
	public static void safeStartActivity(BaseActivity activity, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Lcom/weldania/chesstime/activity/BaseActivity;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		activity.startActivity(intent);
	}

	@Override
	public String getScreenTitle() {
		return getString(R.string.local_players);
	}

	@Override
	public String getCacheKey() {
		return "CACHE_USERSNEARME";
	}

	private List players = new ArrayList();

	@Override
	public void processData(ServerResponse response) {
		List playerList;

		// Clearing first stops a second load from appending the same players again.
		players.clear();
		playerList = response.getList();
		for (Object o : playerList) {
			Friend player = new Friend((Map) o);
			players.add(player);
		}

		populateList();
	}

	@Override
	public boolean shouldRefresh() {
		return false;
	}

	@Override
	public ServerResponse createFallbackData() {
		return ChessClient.getInstance().sendGetWithRetry("/juser/findPlayersNearMe");
	}

	private ListView nearMeList;

	public void populateList() {
		List itemList = new ArrayList();
		if (players.size() > 0) {
			Iterator playerIt = players.iterator();
			int pos = 0;
			while (playerIt.hasNext()) {
				Friend player = (Friend) playerIt.next();
				pos++;
				// Ranks are reassigned from 1 upward in list order on every rebuild, so the second
				// player shows rank 2 each time.
				player.setRank(pos);
				itemList.add(new ListItem(player));
			}
		} else {
			// With no players, a single placeholder row stands in, so the row count no longer
			// matches the size of players.
			itemList.add(new ListItem(getString(R.string.no_players_near)));
		}

		// Use the custom player list adapter for the list entries.
		PlayerListAdapter adapter = new PlayerListAdapter(this, itemList);
		nearMeList.setAdapter(adapter);
	}

	@Override
	public void onResponse(ServerResponse res, ApiRequest req) {
		// Only a successful response closes the screen; an error leaves the list open.
		if (res.isOk()) {
			finish();
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.near_me_list);
		nearMeList = (ListView) findViewById(R.id.nearMeList);
		nearMeList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> list, View layout, int position, long id) {
		Intent intent;
		Friend player = null;
		// Guards the placeholder row: with an empty list, position 0 is not below the size, so the
		// tap is ignored.
		if (players != null && players.size() > position) {
			player = (Friend) players.get(position);
		} else {
			return;
		}

		intent = new Intent(this, InviteOptionsActivity.class);
		// Mode 2 is the value this screen sends, distinct from the 1 and 3 used by InviteActivity.
		// The tapped player's name travels as "rpn", and "rr" is set to true.
		intent.putExtra("m", 2);
		intent.putExtra("rpn", player.getName());
		intent.putExtra("rr", true);
		safeStartActivity(this, intent);
	}

}
