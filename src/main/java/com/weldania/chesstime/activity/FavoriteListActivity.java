/*
 * Lists the player's starred games. createFallbackData fetches /jgame/stars, processData rebuilds
 * favorites from the "games" list, and populateList wraps each Game in a ListItem for a new
 * GameListAdapter and shows the empty message when there are none. Tapping a row opens
 * GameActivity with that Game. A successful RemoveFriendRequest reply reloads the list.
 */
package com.weldania.chesstime.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.core.AppLog;
import app.core.ChessClient;
import app.core.ServerResponse;

import app.ads.AdManager;

import com.weldania.reversi.core.R;
import com.safedk.android.utils.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.game.Game;

import app.adapters.GameListAdapter;
import app.adapters.ListItem;

import app.listener.DataLoadListener;

import app.callback.RemoveFriendRequest;
import app.callback.ResultListener;
import app.callback.ApiRequest;

public class FavoriteListActivity extends ASyncActivity implements
		DataLoadListener, ResultListener, AdapterView.OnItemClickListener {

	/**
	 * Holds Game objects in server order. It is cleared on every processData so reloads do not add
	 * duplicates.
	 */
	private List favorites = new ArrayList();
	private ListView listView;

	@Override
	public String getScreenTitle() {
		return getString(R.string.favorites_title);
	}

	@Override
	public String getCacheKey() {
		return "GameFavorite";
	}

	@Override
	public String getCacheTag() {
		return "FavoriteList";
	}

	@Override
	public boolean shouldRefresh() {
		return true;
	}

	@Override
	public ServerResponse createFallbackData() {
		return ChessClient.getInstance().sendGetWithRetry("/jgame/stars");
	}

	@Override
	public void processData(ServerResponse response) {
		favorites.clear();
		java.util.List list = response.listAt("games");
		for (Object obj : list) {
			// Each entry must be a Map of game fields; any other type throws ClassCastException at
			// this cast.
			Game game = new Game((Map) obj);
			favorites.add(game);
		}
		AppLog.logVerbose("FavoriteListActivity", "  Games: " + list);
		populateList();
	}

	/**
	 * Items are added in the same order as favorites, so a row index is also an index into
	 * favorites. With no favorites, the adapter gets an empty list and the noFavorites text is
	 * shown.
	 */
	public void populateList() {
		List list = new ArrayList();
		if (favorites.size() > 0) {
			Iterator it = favorites.iterator();

			while (it.hasNext()) {
				list.add(new ListItem(
						(Game) it.next()));
			}
		}

		TextView txt = (TextView) findViewById(R.id.noFavorites);
		if (favorites.size() > 0)
			txt.setVisibility(View.GONE);
		else
			txt.setVisibility(View.VISIBLE);

		GameListAdapter adapter = new GameListAdapter(this,
				list);
		// Relies on listView having been assigned in onCreate.
		listView.setAdapter(adapter);

	}

	@Override
	public void onResponse(ServerResponse response, ApiRequest request) {
		if(response.isOk() && request instanceof RemoveFriendRequest) {
			reload(false);
		}
	}

	public boolean isNavigationVisible() {
		return false;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_list);

		listView = (ListView) findViewById(R.id.favoriteList);
		listView.setOnItemClickListener(this);

		LinearLayout layout = (LinearLayout) findViewById(R.id.game_list_layout);
		AdManager.getInstance(this).loadBanner(this, layout);

		// no game favorites
		TextView txt = (TextView) findViewById(R.id.noFavorites);
		// Kept hidden until populateList decides from the loaded data.
		txt.setVisibility(View.GONE);

	}

	/**
	 * Logs a fixed message, ignores a null intent, and otherwise starts the activity through the
	 * given one.
	 */
	public static void safeStartActivity(
			com.weldania.chesstime.activity.BaseActivity baseActivity, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Lcom/weldania/chesstime/activity/BaseActivity;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
    
    baseActivity.startActivity(intent);
}

	@Override
	public void onItemClick(AdapterView<?> list, View view, int index,
			long id) {
		// Guards against a click when the list is empty. index is used directly because rows match
		// favorites one to one, and the cast requires Game to be Serializable.
		if (favorites.size() == 0) {
			return;
		}

		Intent intent = new Intent(this, GameActivity.class);
		intent.putExtra("game", (Serializable) favorites.get(index));
		safeStartActivity(this, intent);

	}

}
