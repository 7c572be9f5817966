/*
 * Lists the player's recent opponents, with one row per opponent taken from completed games.
 * processData fills opponents from the server's "games" list, and populateList turns that list
 * into adapter rows. When the screen is opened with a "getName" extra, tapping a row returns the
 * opponent's name to the caller. Otherwise, tapping a row opens the invite options for that
 * opponent. Row positions match indexes in opponents because populateList builds the rows in the
 * same order.
 */
package com.weldania.chesstime.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.core.AppLog;
import app.core.ChessClient;
import app.core.ServerResponse;

import com.weldania.reversi.core.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.game.Game;

import app.adapters.GameListAdapter;
import app.adapters.ListItem;

import app.callback.ApiRequest;
import app.callback.ResultListener;

public class RecentOpponentActivity extends ASyncActivity implements AdapterView.OnItemClickListener, ResultListener {

	private ListView opponentList;
	private List opponents = new ArrayList ();
	
	/**
	 * Set in onCreate, and decides whether a tap returns a result or starts an invite.
	 */
	private boolean selectMode = false;
	
	@Override
	public String getScreenTitle () {
		return getString (R.string.recent_games);
	}

	@Override
	public String getCacheKey () { return "CACHE_INVITERECENTGAMES"; }
	
	@Override
	public void processData (ServerResponse response) {
		// Cleared before rebuilding so that a repeated response does not add duplicate rows.
		opponents.clear ();
		Set namesHaveSeen = new HashSet ();
		List jList = response.listAt ("games");
		
		for (Object obj: jList) {
            Game g = new Game ((Map)obj);
            // Only completed games count. The first game seen for each opponent name, in response
            // order, is kept, and later games with the same name are skipped.
            if (g.isComplete ()) {
	            String opponentName = g.getOpponentName ();
	            if (namesHaveSeen.contains (opponentName)) {
	                continue;
	            } else {
	                namesHaveSeen.add (opponentName);
	            }
	            opponents.add (g);
	        }
		}
		AppLog.logVerbose ("RecentOpponentActivity", "  Games: " + jList);
		populateList ();
	}
	
	@Override
	public boolean shouldRefresh () { return false; }
	
	@Override
	public ServerResponse createFallbackData () {
		return (ChessClient.getInstance().sendGetWithRetry ("/jgame/ghistory"));
	}
	
	public void populateList () {
        List items = new ArrayList ();
        // When there are no opponents, a single text row is shown instead, and that row has no
        // matching entry in opponents.
        if (opponents.size () > 0) {
        	for(Object o: opponents) {
        		Game g = (Game)o;
		        ListItem item = new ListItem (g);
		        items.add (item);
        	}
        } else {
        	items.add (new ListItem (getString(R.string.no_recent_games)));
        }
        GameListAdapter adapter = new GameListAdapter (this, items);
        opponentList.setAdapter (adapter);
	}
	
	@Override public void onResponse (ServerResponse res, ApiRequest request) {
		if (res.isOk ()) {
			finish();
		}
	}
	
	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		setContentView (R.layout.recent_opponent);
		opponentList = (ListView)findViewById (R.id.recentOpponentList);
		opponentList.setOnItemClickListener (this);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The mere presence of the "getName" string selects select mode; its value is not
			// used.
			if (bundle.getString ("getName") != null) {
				selectMode = true;
			}
		}
	}
	
	@Override
	public void onItemClick (AdapterView parent, View view, int position, long id) {
		try {
			// The catch logs any failure here, including a tap on the placeholder row when
			// opponents is empty.
			Game game = (Game)opponents.get (position);
			if (selectMode) {
				String name = game.getOpponentName ();
				Intent intent = new Intent ();
		        Bundle b = new Bundle();
		        // The caller receives the chosen opponent under the key "name", with RESULT_OK.
		        b.putString ("name", name);
		        intent.putExtras (b);
				setResult (RESULT_OK, intent);
				finish ();
			} else {
				Intent intent = new Intent (this, InviteOptionsActivity.class);
				// Opens the invite options with mode 2 and the opponent's name under "rpn".
				intent.putExtra ("m", 2);
				intent.putExtra ("rpn", game.getOpponentName ());
				startActivity (intent);
			}
		} catch (Exception e) {
			AppLog.logEvent ("Recent opponent: onItemClick: " + e);
		}
	}
}
