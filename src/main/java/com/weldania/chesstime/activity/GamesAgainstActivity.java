/*
 * Lists the games played against one user, whose id arrives as the "uid" extra. createFallbackData
 * fetches that user's game history, processData turns each map under "games" into a Game, and
 * populateList wraps those games as rows. The click handlers share the games list and rely on its
 * order matching the rows. When the list is empty, a single placeholder row is shown, so both
 * handlers return early rather than index into it.
 */
package com.weldania.chesstime.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An activity listing the games played against one user.
 */
public class GamesAgainstActivity extends ASyncActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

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
		return getString(R.string.games_against);
	}

	private long userId;

	@Override
	public String getCacheKey() {
		return "";
	}

	private List games = new ArrayList();

	@Override
	public void processData(ServerResponse response) {
		List gameList;

		// Clearing first keeps a repeated load from appending duplicates of games already listed.
		games.clear();
		gameList = response.listAt("games");
		for (Object o : gameList) {
			Game game = new Game((Map) o);
			games.add(game);
		}

		AppLog.logVerbose("GameHistoryActivity", "  Games: " + gameList);
		populateList();
	}

	@Override
	public boolean shouldRefresh() {
		return false;
	}

	@Override
	public ServerResponse createFallbackData() {
		return ChessClient.getInstance().sendGetWithRetry("/jgame/ghistory/user/" + userId);
	}

	private ListView gameList;

	public void populateList() {
		List itemList = new ArrayList();
		if (games.size() > 0) {
			Iterator gameIt = games.iterator();
			while (gameIt.hasNext()) {
				itemList.add(new ListItem((Game) gameIt.next()));
			}
		} else {
			itemList.add(new ListItem(getString(R.string.no_history)));
		}

		// Use the custom game history list adapter for the list entries.
		GameListAdapter adapter = new GameListAdapter(this, itemList);
		gameList.setAdapter(adapter);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gamehistoryagainst);
		gameList = (ListView) findViewById(R.id.gameList);
		gameList.setOnItemClickListener(this);
		Bundle extras = getIntent().getExtras();
		userId = extras.getLong("uid");
		gameList.setOnItemLongClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> list, View layout, int position, long id) {
		if (games.size() == 0) {
			return;
		}
		Intent gameIntent;

		gameIntent = new Intent(this, GameActivity.class);
		// The row position indexes games directly because populateList adds one row per game, in
		// the same order. The game goes to GameActivity with "asView" set to true.
		gameIntent.putExtra("game", (Serializable) games.get(position));
		gameIntent.putExtra("asView", true);
		safeStartActivity(this, gameIntent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapter, View v, final int position, long id) {
		if (games.size() == 0) {
			// Returning true consumes the long press even on the placeholder row, so no plain
			// click follows it.
			return true;
		}
		final Game game = (Game) games.get(position);
		AppUtils.archiveGame(this, new ResultListener() {
			@Override
			public void onResponse(ServerResponse result, ApiRequest request) {
				// Removes the game at the position captured when the long press happened, then
				// rebuilds the rows from the remaining games. populateList sets a fresh adapter
				// before it is notified.
				games.remove(position);
				populateList();
				((GameListAdapter) gameList.getAdapter()).notifyDataSetChanged();
			}
		}, game.getId());
		return true;
	}

}
