/*
 * Manages the list of users the player has ignored. createFallbackData fetches them, processData
 * turns each map into a Friend ranked by its position, and populateList builds the rows and
 * toggles the empty message. Tapping a row stores that user in selectedUser and asks for
 * confirmation before sending a removal request; the clear-all menu item asks before sending a
 * reset request. When either request succeeds, onResponse reloads the list, which runs processData
 * again.
 */
package com.weldania.chesstime.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.adapters.IgnoredListAdapter;
import app.adapters.ListItem;
import app.callback.ApiRequest;
import app.callback.RemoveBlockedRequest;
import app.callback.RequestTask;
import app.callback.ResetBlockedRequest;
import app.callback.ResultListener;
import app.core.AppLog;
import app.core.ChessClient;
import app.core.ServerResponse;
import app.game.Friend;

import com.weldania.reversi.core.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * List of ignored users.
 */
public class IgnoredListActivity extends ASyncActivity implements ResultListener, AdapterView.OnItemClickListener {

	@Override
	public String getScreenTitle() {
		return getString(R.string.ignored_players);
	}

	private List users = new ArrayList();
	private IgnoredListAdapter adapter = null;
	private ListView ignoredList;

	@Override
	public String getCacheKey() {
		return "";
	}

	@Override
	public void processData(ServerResponse data) {
		List userData;
		Friend u;

		// Clearing before adding keeps a reload from duplicating users.
		users.clear();
		userData = data.getList();
		Iterator ui = userData.iterator();
		int pos = 0;
		while (ui.hasNext()) {
			u = new Friend((Map) ui.next());
			pos++;
			// Ranks start at 1, so the first user gets rank 1 and the third gets rank 3, matching
			// the row order.
			u.setRank(pos);
			users.add(u);
		}

		AppLog.logVerbose("IgnoredListActivity", "  Users: " + userData);
		populateList();
	}

	@Override
	public boolean shouldRefresh() {
		return false;
	}

	@Override
	public ServerResponse createFallbackData() {
		return ChessClient.getInstance().sendGetWithRetry("/jignore/ignores");
	}

	@Override
	public void onResponse(ServerResponse res, ApiRequest request) {
		// Failed responses are ignored, which leaves the list unchanged; both request types
		// trigger the same reload.
		if(res.isOk()){
			if (request instanceof RemoveBlockedRequest){
				reload(false);
			}
			if (request instanceof ResetBlockedRequest){
				reload(false);
			}
		}
	}

	/**
	 * onItemClick sets this before the dialog opens, and removeBlockedUser reads it when Yes is
	 * pressed, so a removal targets the most recently tapped row.
	 */
	private Friend selectedUser = null;

	private void removeBlockedUser(){
		RemoveBlockedRequest rq = new RemoveBlockedRequest(selectedUser.getId());
		RequestTask rt = new RequestTask(this, rq,
				this);
		rt.start();
	}

	public void confirmReset() {
		DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				resetBlockedList();
			}
		};
		DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		};
		showQuestionMessage(getString(R.string.resetBlockedPrompt),
				getString(R.string.reset_blocked_button),
				yesListener,
				getString(R.string.no_reset_button),
				noListener);
	}

	public void resetBlockedList(){
		ResetBlockedRequest rq = new ResetBlockedRequest();
		RequestTask rt = new RequestTask(this, rq,
				this);
		rt.start();
	}

	public void populateList() {
		List itemList = new ArrayList();
		Iterator ui = users.iterator();
		while (ui.hasNext()) {
			itemList.add(new ListItem((Friend) ui.next()));
		}
		TextView noignores = (TextView) findViewById(R.id.noignores);
		// The empty message appears only after a load finds no users; onCreate hides it until
		// then.
		if (users.size() > 0) {
			noignores.setVisibility(View.GONE);
		} else {
			noignores.setVisibility(View.VISIBLE);
		}
		adapter = new IgnoredListAdapter(this, itemList);
		ignoredList.setAdapter(adapter);
	}

	public boolean showsDefaultMenu() {
		return false;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ignored_list);
		ignoredList = (ListView) findViewById(R.id.ignoredList);
		ignoredList.setOnItemClickListener(this);
		registerForContextMenu(ignoredList);
		((TextView) findViewById(R.id.noignores)).setVisibility(View.GONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.blocked_user_menu, menu);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> list, View layout, int position, long id) {
		// The position indexes users directly because populateList adds exactly one row per user,
		// in order, with no placeholder row.
		selectedUser = (Friend) users.get(position);
		DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				removeBlockedUser();
			}
		};
		DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		};
		showQuestionMessage(getString(R.string.remove_from_block) + ": " + selectedUser.getName(),
				getString(R.string.yes),
				yesListener,
				getString(R.string.no),
				noListener);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// Handle item selection
		if (users.size() > 0 && menuItem.getItemId() == R.id.clearAll) {
			// Reset is offered only when at least one ignored user is listed; with an empty list
			// the menu item does nothing here.
			confirmReset();
		}
		return super.onOptionsItemSelected(menuItem);
	}
}
