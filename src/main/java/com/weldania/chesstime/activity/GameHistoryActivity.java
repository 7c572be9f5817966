/*
 * Lists the user's game history from /jgame/ghistory. processData turns each map under games into
 * a Game and rebuilds the adapter through populateList. A tap opens that game in GameActivity. A
 * long press archives the game on the server and removes it from the list once a reply arrives.
 * With no games, the list shows a single message row that both tap handlers ignore.
 */
package com.weldania.chesstime.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;

import app.adapters.GameListAdapter;
import app.adapters.ListItem;
import app.callback.ApiRequest;
import app.callback.ResultListener;
import app.core.AppLog;
import app.core.AppUtils;
import app.core.ChessClient;
import app.core.ServerResponse;
import app.game.Game;

import com.weldania.reversi.core.R;
import com.safedk.android.utils.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GameHistoryActivity extends ASyncActivity implements OnItemClickListener, OnItemLongClickListener {
	/**
	 * Game objects in display order; tap positions index into this list directly.
	 */
	private List games = new ArrayList();
	private ListView gameList;

	/*	Logs the call and starts the activity unless the intent is null */
	public static void startActivitySafely(BaseActivity activity, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Lcom/weldania/chesstime/activity/BaseActivity;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		activity.startActivity(intent);
	}

	/*	Callback interface implementation */
	public String getScreenTitle() {
		return getString(R.string.game_history);
	}

	@Override
	public String getCacheKey() {
		return "";
	}

	@Override
	public String getCacheTag() {
		return "GameHistory";
	}

	@Override
	public int getCacheVersion() {
		return 60;
	}

	@Override
	public void processData(ServerResponse response) {
		games.clear();
		List gameMaps = response.listAt("games");
		for (Object g: gameMaps) {
			Game game = new Game((Map)g);
			games.add(game);
		}

		AppLog.logVerbose("GameHistoryActivity", "  Games: " + gameMaps);
		populateList();
	}

	@Override
	public boolean shouldRefresh() {
		return false;
	}

	@Override
	public ServerResponse createFallbackData() {
		return ChessClient.getInstance().sendGetWithRetry("/jgame/ghistory");
	}

	public void populateList() {
		// populate the list
		List<ListItem> gameItems = new ArrayList<ListItem>();
		if (games.size() > 0) {
			for (Game game : (List<Game>) games) {
				ListItem item = new ListItem(game);
				gameItems.add(item);
			}
		}
		else {
			// The placeholder row has no matching entry in games, which is why the tap handlers
			// check for an empty list.
			ListItem noGameMsg = new ListItem(this.getString(R.string.no_history));
			gameItems.add(noGameMsg);
		}

		GameListAdapter adapter = new GameListAdapter(this, gameItems);
		gameList.setAdapter(adapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gamehistory);

		gameList = (ListView) this.findViewById(R.id.gameList);
		gameList.setOnItemClickListener(this);
		gameList.setOnItemLongClickListener(this); // on long item tap, delete game.
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// open a game (view only)
		if (games.size() == 0) return; // empty list
		Intent intent = new Intent(this, GameActivity.class);
		// The game is passed to GameActivity as a Serializable extra under the key game.
		intent.putExtra("game", (Serializable) games.get(position));
		startActivitySafely(this, intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, final long id) {

		// Returning true consumes the long press, so no regular tap follows it.
		if (games.size() == 0) return true;													// empty list

		// The Game object is captured rather than the position, so the later removal targets this
		// game.
		final Game game = (Game) games.get(position);
		ResultListener resultListener = new ResultListener() {								// on response, remove game from list
			@Override
			public void onResponse(ServerResponse response, ApiRequest requestType) {
				// Removes the game that was long-tapped, wherever an earlier reply has moved it.
				games.remove(game);
				populateList();
				((GameListAdapter)gameList.getAdapter()).notifyDataSetChanged();
			}
		};
		AppUtils.archiveGame(this, resultListener, game.getId());

		return true;
	}

}
