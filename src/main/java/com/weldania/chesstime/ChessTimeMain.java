/*
 * Shows the signed-in player's chess game list and handles every tap on it. The base activity
 * loads server data and passes it to processData, which sorts games and invitations into five
 * lists; rebuildList then turns them into one list of headers and rows for the ListView. Taps on
 * rows open a game, answer or revoke an invitation, or send an open invite; a long press archives
 * a finished game, and each server action ends by reloading the list. While the screen is in the
 * foreground, a background thread redraws the rows and the reward timer once a second. The screen
 * also shows the reward banner, the news row and the notification-permission request.
 */
package com.weldania.chesstime;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.core.AppLog;
import app.core.AppUtils;
import app.core.ChessClient;
import app.core.KeyCache;
import app.core.PrefsStore;
import app.core.ServerResponse;

import app.adapters.GameListAdapter;
import app.adapters.ListItem;

import app.callback.AcceptInviteRequest;
import app.callback.ApiRequest;
import app.callback.BlockUserRequest;
import app.callback.DeclineInviteRequest;
import app.callback.RequestTask;
import app.callback.ResultListener;
import app.callback.RevokeInviteRequest;

import app.chess.BoardTheme;
import app.chess.Piece;

import app.game.Friend;
import app.game.Game;
import app.game.InviteLink;
import app.game.Invitation;
import app.game.QuickInvite;

import app.listener.DataLoadListener;

import app.manager.AccountChecker;

import app.messaging.GcmRegistrar;

import app.ads.AdCodeStore;
import app.ads.AdManager;
import app.ads.PollHelper;

import playbilling.BillingManager;

import com.weldania.chesstime.activity.ASyncActivity;
import com.weldania.chesstime.activity.AcceptRewardActivity;
import com.weldania.chesstime.activity.GameActivity;
import com.weldania.chesstime.activity.InviteOptionsActivity;
import com.weldania.chesstime.activity.LoginActivity;
import com.weldania.chesstime.activity.NewsActivity;
import com.weldania.chesstime.activity.WelcomeActivity;
import com.weldania.reversi.core.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ChessTimeMain extends ASyncActivity implements DataLoadListener, AdapterView.OnItemClickListener, ResultListener, 
                                                                    AdapterView.OnItemLongClickListener {
	/**
	 * Set when an incoming invitation is tapped. The invitation dialog and its accept, decline and
	 * re-offer buttons all read it.
	 */
	private Invitation			selectedInvite		= null;
	private ListView 			gameListView;

	/**
	 * Filled from each server response by processData and read by rebuildList. Invitation lists
	 * hold Invitation objects and the other lists hold Game objects.
	 */
	private List 				myTurnGames 		= new ArrayList();
	private List 				theirTurnGames 		= new ArrayList();
	private List 				recentGames 		= new ArrayList();
	private List 				invites 			= new ArrayList();
	private List 				myInvites 			= new ArrayList();
	
	/**
	 * The exact list given to the current adapter, so a click position from the ListView indexes
	 * the row that was shown.
	 */
	List 						listItems 			= new ArrayList();

	private GameListAdapter 	listAdapter 		= null;
	private RefreshThread 		refreshThread 		= null;
	private PollHelper			pollHelper			= null;

	/**
	 * Built in onCreateDialog. Each invitation button handler dismisses it before it acts.
	 */
	Dialog 						inviteDialog 		= null;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The welcome screen shows on a first run with no login and no stored username. The return
		// comes before setContentView, so none of the views below are set up in that case.
		AppUtils.setupApp(this);
		if (!AppUtils.isLoggedIn(this) && AppUtils.isFirstRun() && PrefsStore.getInstance().getString(this, "username", "").length() == 0){
			startActivity(new Intent(this, WelcomeActivity.class));
			finish();
			return;
		}
		// As on the dashboard: with no login and login not skipped, the login screen comes first.
		if (!AppUtils.isLoginSkipped(this) && !ChessClient.getInstance().isLoggedIn()){
			startScreen(LoginActivity.class);
		}

		setContentView(R.layout.gamelist);
		setFieldOnClick(R.id.rewardImage, "rewardClicked");
		updateRewardViews(true);
		hideField(R.id.rewardText);
		
		ImageButton fab = findViewById(R.id.fab);
		if (fab != null){
	        final ChessTimeMain activity = this;
			fab.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		            AppUtils.sendOpenInvite(activity, activity, true);
		        }
		    });
		}
		
        gameListView = (ListView) findViewById(R.id.gameList);
        gameListView.setOnItemClickListener(this);

        // Registration problems are ignored, so the game list still opens without a push token.
        try {
        	GcmRegistrar registrar = new GcmRegistrar(this);
        	if (registrar.getRegistrationId() != null){
        		ChessClient.getInstance().setGcmToken(registrar.getRegistrationId());
        	}
        } catch (Exception e){
        }
        
        gameListView.setOnItemLongClickListener(this);
	    
		// The helper is created once here and polled on each onResume.
		pollHelper = new PollHelper(this);
		AdManager.getInstance(this).loadBanner(this, null);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Drops the cached list under the same key that getCacheKey returns, so the next load gets
		// fresh data instead of the cached copy.
		KeyCache.getInstance().remove("GameList");
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Piece.loadImages(this);
		BoardTheme.refreshBoardImages(this);
		BillingManager.getInstance().refresh();
		// Rows are redrawn after piece and board images reload, so games show in the current
		// theme.
		gameListView.invalidate();
		gameListView.postInvalidate();
		GameListAdapter adapter = (GameListAdapter) gameListView.getAdapter();
		if (adapter != null){
			adapter.notifyDataSetChanged();
		}
		// Any old refresh thread is stopped first, so one ticking thread runs per visible session.
		startRefreshThread();
		loadNewsRow();
		setFieldOnClick(R.id.newsRow, "serverMessage");

		pollHelper.poll(this);
		new AccountChecker(this).check(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		switch(id) {
			// Id 1 is the incoming-invitation dialog. With no invitation selected there is nothing
			// to show, so no dialog is made.
			case 1:
				if (selectedInvite == null){
					return null;
				}
				
                inviteDialog = new Dialog(this);

                inviteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                inviteDialog.setContentView(R.layout.accept_invitation_dialog);

	            return inviteDialog;
			default:
				inviteDialog = null;
		}
		return null;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
        // The player's name is always shown. Record, rating and info text are added only when the
        // invitation carries a member-since date.
        String text = selectedInvite.getFromName();
        if (selectedInvite.getMemberSince() != null){
        	text += "\n\n" + getString(R.string.member_since) + " " + AppUtils.formatDate(selectedInvite.getMemberSince()) + "\n\n";
        	text += getString(R.string.win) + selectedInvite.getWins() + "  " + getString(R.string.loss) + selectedInvite.getLosses() + "  " + getString(R.string.draw) + selectedInvite.getDraws() + "\n\n";
        	text += getString(R.string.rating) + selectedInvite.getFromRating() + "  " + getString(R.string.peak) + selectedInvite.getPeakRating() + "\n\n";
        	text += selectedInvite.getInfoText(this);
        }
        ((TextView) dialog.findViewById(R.id.invite_text)).setText(text);
	}

	@Override
	public String getScreenTitle() {
		// Any domain other than the expected one gets a marker title instead of the translated
		// "games" title.
		if (AppUtils.getDomain().equals("chesstimelive.com")){
			return getString(R.string.games);
		} else {
			return "*** DEV SERVER ***";
		}
	}

	@Override
	public void onResponse(ServerResponse response, ApiRequest request){

	}
	
	@Override
	public void processData(ServerResponse response) {
		// Runs on each data load, but requestNotificationPermission asks at most once per app
		// process.
		requestNotificationPermission();

		// The lists are cleared first so that a reload replaces the old rows instead of adding to
		// them.
		theirTurnGames.clear();
		myTurnGames.clear();
		invites.clear();
		myInvites.clear();
		recentGames.clear();
		setFieldHidden(R.id.fab, false);
		Friend user = new Friend(response.mapAt("user"));
		AppUtils.saveUserInfo(user.getName(), user.getId());
		removeLoadingView();
		AppUtils.setUserCountry(user.getCountryCode());
		// Holds the rating of the last game in the response, since each pass overwrites it. Zero
		// or less shows no rating notice.
		int moveNotice = 0;
		for (Object item : response.listAt("games")) {
			Game game = new Game((Map) item);
			moveNotice = game.getMyRating();
			if (game.isComplete()){
				recentGames.add(game);				
			} else if (game.isMyTurn()){
				myTurnGames.add(game);
			} else {
				theirTurnGames.add(game);
			}
		}
		// With this preference on, each side's games are sorted by ascending next-move timeout.
		// For example, timeouts of 500 and 200 put the 200 game first. Otherwise the server's
		// order is kept.
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("showGamesMoveTimeout", false)){
			Collections.sort(myTurnGames, new Comparator(){
				public int compareMoveTimeout(Game game1, Game game2){
					return Long.compare(game1.getNextMoveTimeout(), game2.getNextMoveTimeout());
				}

				@Override
				public int compare(Object game1, Object game2) {
					return compareMoveTimeout((Game) game1, (Game) game2);
				}
			});
			Collections.sort(theirTurnGames, new Comparator(){
				public int compareMoveTimeout(Game game1, Game game2){
					return Long.compare(game1.getNextMoveTimeout(), game2.getNextMoveTimeout());
				}

				@Override
				public int compare(Object game1, Object game2) {
					return compareMoveTimeout((Game) game1, (Game) game2);
				}
			});
		}

		for (Object item : response.listAt("invites")) {
			Invitation invite = new Invitation((Map)item);
			invites.add(invite);
		}
		for (Object item : response.listAt("myInvites")) {
			Invitation invite = new Invitation((Map)item);
			// The outgoing flag is what later sends a tap on this row to the revoke prompt instead
			// of the accept dialog.
			invite.setOutgoing(true);
			myInvites.add(invite);
		}
		AppUtils.applyGameTypes(response.listAt("gt"), this);
		// A failure while saving the reward is only logged, so the list is still built below.
		try {
			AdCodeStore.saveReward(this, response.mapAt("reward"));
		} catch (Exception e){
			AppLog.logWarning("REWARD", "Error in offer handling: " + e.getMessage());
		}

		if (moveNotice > 0){
			AppUtils.showRatingNotice(moveNotice);
		}

		rebuildList();
		removeLoadingView();
	}

	@Override
	public boolean shouldRefresh() {
		return true;
	}

	@Override
	public ServerResponse createFallbackData() {
		// Fallback data is fetched with a query that AdCodeStore builds, using the client's
		// retrying GET.
		ServerResponse response = ChessClient.getInstance().sendGetWithRetry(AdCodeStore.getRequestQuery(this));
		showLoadingView("sending get");
		return response;
	}
	
	/**
	 * Each button handler dismisses the dialog first, then sends its request and reloads the list
	 * without the full loading flow when the server answers OK.
	 */
	public void acceptInvite(View selected) {
		inviteDialog.dismiss();
		final ChessTimeMain activity = this;
		AcceptInviteRequest request = new AcceptInviteRequest(selectedInvite);
		
		RequestTask task = new RequestTask(this, request, new ResultListener(){
			@Override
			public void onResponse(ServerResponse response, ApiRequest request){
				if (response.isOk()){
					activity.reload(false);
				}
			}
		});
		task.start();
	}

	public void declineInvite(View selected) {
		inviteDialog.dismiss();
		final ChessTimeMain activity = this;
		DeclineInviteRequest request = new DeclineInviteRequest(selectedInvite);
		
		RequestTask task = new RequestTask(this, request, new ResultListener(){
			@Override
			public void onResponse(ServerResponse response, ApiRequest request){
				if (response.isOk()){
					activity.reload(false);
					// The block prompt follows only a successful decline, and askBlockPlayer shows
					// it only for invitations that allow blocking.
					activity.askBlockPlayer(selectedInvite);
				}
			}
		});
		task.start();
	}

	public void notNowInvite(View selected) {
		inviteDialog.dismiss();
	}

	public void requestNotificationPermission(){
		if (Build.VERSION.SDK_INT >= 33) {
			// Checked only on API 33 and later. The flag on the application object is set before
			// asking, so a denial is not asked again until the process restarts. Request code 1 is
			// passed with the request.
			if (MainApplication.fromActivity(this).notificationPermissionAsked){
				return;
			}
			MainApplication.fromActivity(this).notificationPermissionAsked = true;
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED){
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
			}
		}
	}
	
	/**
	 * Rows are added in a fixed order: outgoing invitations, incoming invitations, any placeholder
	 * rows, my move, their move, then recent games. Each non-empty section starts with a plain
	 * header row.
	 */
	public void rebuildList(){
		refreshRewardLayout();
		List myList = new ArrayList();
		if (myInvites.size() > 0){
			myList.add(new ListItem(getString(R.string.my_invitations)));
			for (Object item : myInvites) {
				Invitation invite = (Invitation) item;
				myList.add(new ListItem(invite));
			}
		}
		if (invites.size() > 0){
			myList.add(new ListItem(getString(R.string.invitations)));
			for (Object item : invites) {
				Invitation invite = (Invitation) item;
				myList.add(new ListItem(invite));
			}
		}

		// Stores the number of games waiting for this player's move where the application class
		// can read it.
		MainApplication.myMoveCount = myTurnGames.size();

		// With all five lists empty, a welcome header and a quick-invite row are shown.
		if (invites.size() + myInvites.size() + myTurnGames.size() + theirTurnGames.size() + recentGames.size() == 0){
			myList.add(new ListItem(getString(R.string.welcome_to_chesstime)));
			myList.add(new ListItem(new QuickInvite()));
		} else if (AppUtils.isGuestLogin()){
			if (myInvites.size() == 0 && theirTurnGames.size() + myTurnGames.size() == 0){
				myList.add(new ListItem(getString(R.string.my_move)));
	            InviteLink link = new InviteLink();
				myList.add(new ListItem(link));
			}
		} else if (myTurnGames.size() == 0){
			ListItem myMoveHeader = new ListItem(getString(R.string.my_move));
			if(myInvites.size() == 0 && theirTurnGames.size() == 0){
				myList.add(myMoveHeader);
	            InviteLink link = new InviteLink();
				myList.add(new ListItem(link));
			} 
		}

		if (myTurnGames.size() > 0){
			myList.add(new ListItem(getString(R.string.my_move) + " (" + myTurnGames.size() + ")"));
			for (Object item : myTurnGames) {
				Game game = (Game) item;
				myList.add(new ListItem(game));
			}
		}
		
		if (theirTurnGames.size() > 0){
			myList.add(new ListItem(getString(R.string.their_move) + " (" + theirTurnGames.size() + ")"));
			for (Object item : theirTurnGames) {
				Game game = (Game) item;
				myList.add(new ListItem(game));
			}
		}
		
		if (recentGames.size() > 0){
			myList.add(new ListItem(getString(R.string.recent_games)));
			for (Object item : recentGames) {
				Game game = (Game) item;
				myList.add(new ListItem(game));
			}
		}

		// A new adapter is made on each rebuild. listItems is then pointed at the same list so
		// click positions match what is shown.
		listAdapter = new GameListAdapter(this, myList);
		gameListView.setAdapter(listAdapter);

		listItems = myList;
		
		if (listItems.size() == 0){
			showToast(getString(R.string.welcome_message));
		}
	}
	
	/**
	 * The loop continues while stopped is false, and setStopped(true) ends it. volatile lets the
	 * UI thread's write reach this thread.
	 */
	private class RefreshThread extends Thread {
		private volatile boolean stopped 	= false;
		private ChessTimeMain 	activity = null;
		
		public void setStopped(boolean stopped){
			this.stopped = stopped;
		}
		
		public void setActivity(ChessTimeMain activity){
			this.activity = activity;
		}
		
		@Override
		public void run(){
			while(!stopped){
				try {
					// An interrupt only cuts the sleep short. The loop goes on until stopped is
					// set.
					Thread.sleep(1000);
				} catch(InterruptedException e){
					// interrupted
				}
				
				// Checking again after the sleep keeps a thread stopped during its sleep from
				// posting one more UI update.
				if (stopped) break;
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run(){
						if (listAdapter != null){
							listAdapter.notifyDataSetChanged();
						}
						activity.updateRewardTimer();
					}
				});
			}
		}
	}

	protected void updateRewardTimer() {
		if (AdCodeStore.isRewardRunning(this)){
			setFieldHidden(R.id.rewardText, false);
			long end = AdCodeStore.getRewardEndTime(this);
			// The third argument is ten days in milliseconds (1000·60·60·24·10 = 864,000,000),
			// small enough for int arithmetic.
			String remaining = AppUtils.formatTimeRemaining(new Date(), new Date(end), 1000 * 60 * 60 * 24 * 10);
			setFieldText(R.id.rewardText, getString(R.string.reward_ends_in) + " " + remaining);
		} else {
			hideField(R.id.rewardText);
		}
		updateRewardViews(!AdCodeStore.isRewardOffered(this));
	}
	
	private void updateRewardViews(boolean forceReload) {
		// The reward layout and image are visible exactly when a reward is offered.
		setFieldHidden(R.id.rewardLayout, !AdCodeStore.isRewardOffered(this));
		setFieldHidden(R.id.rewardImage, !AdCodeStore.isRewardOffered(this));
	}

	private void refreshRewardLayout() {
		if (AdCodeStore.isRewardRunning(this)){
			updateRewardViews(true);
		} else {
			updateRewardViews(true);
		}
	}

	private void confirmRevoke(final ChessTimeMain main, final Invitation invite) {
		showQuestionMessageYesNo(getString(R.string.do_want_revoke, invite.getToName()), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				RevokeInviteRequest request = new RevokeInviteRequest(invite);
				
				RequestTask task = new RequestTask(main, request, new ResultListener(){
					@Override
					public void onResponse(ServerResponse response, ApiRequest request){
						if (response.isOk()){
							main.reload(false);
						}
					}
				});
				task.start();
			}
		}, null);
	}

	/**
	 * Stores the invitation before showDialog, because onCreateDialog and onPrepareDialog read the
	 * field and not an argument.
	 */
	private void showInviteDialog(final ChessTimeMain main, final Invitation invite) {
		selectedInvite = invite;
		showDialog(1);
	}

	/**
	 * Declines the incoming invitation without a message, then opens invite options prefilled for
	 * a new invitation back to the same sender. The options screen gets mode 2, the sender's name,
	 * the rated flag and the seconds per move as a long.
	 */
	public void reofferInvite(View selected) {
		inviteDialog.dismiss();
		final ChessTimeMain activity = this;
		DeclineInviteRequest request = new DeclineInviteRequest(selectedInvite);
		request.setShowMessage(false);
		
		RequestTask task = new RequestTask(this, request, new ResultListener(){
			@Override
			public void onResponse(ServerResponse response, ApiRequest request){
				if (response.isOk()){
					activity.reload(false);
					Intent options = new Intent(activity, InviteOptionsActivity.class);
					options.putExtra("m", 2);
					options.putExtra("rpn", selectedInvite.getFromName());
					options.putExtra("rr", selectedInvite.isRated());
					options.putExtra("rm", (long) selectedInvite.getSecPerMove());
					activity.startActivity(options);
				}
			}
		});
		task.start();
	}

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Header rows are plain and do nothing when tapped.
		ListItem item = (ListItem) listItems.get(position);

		if (item.isPlain()){
			return;
		}

		// Quick-invite and invite-link rows both send an open invite with false, while the
		// floating button passes true.
		if(item.getPayload() instanceof QuickInvite){
			AppUtils.sendOpenInvite(this, this, false);
			return;
		} else if (item.getPayload() instanceof InviteLink){
			AppUtils.sendOpenInvite(this, this, false);
			return;
		}

		if(item.getPayload() instanceof Game){
			Intent intent = new Intent(this, GameActivity.class);
			Game selected = (Game) item.getPayload();
			// Caches are cleared before the game is put into the intent, so the game screen starts
			// from the game's data.
			selected.clearCaches();
            intent.putExtra("game", selected);
			startActivity(intent);
		} else {
			// Every row that is not plain and not a game, invite or link is an invitation.
			// Outgoing ones ask to revoke, and incoming ones open dialog 1.
			Invitation invite = (Invitation) item.getPayload();
			if (invite.isOutgoing()){
				confirmRevoke(this, invite);
			} else {
				showInviteDialog(this, invite);
			}
		}
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	stopRefreshThread();
    }
	
    private void stopRefreshThread(){
		if(refreshThread == null){
			return;
		}
		// Only the flag is set. The thread ends after its current sleep of up to one second, and a
		// new thread can start at once.
		refreshThread.setStopped(true);
		refreshThread = null;
    }
	
    private void startRefreshThread(){
		stopRefreshThread();
		refreshThread = new RefreshThread();
		refreshThread.setActivity(this);
		refreshThread.start();
    }
    
	/**
	 * Opens the accept screen only when a reward is offered and not already running.
	 */
	public void rewardClicked(View view) {
		if (!AdCodeStore.isRewardOffered(this)){
			return;
		}
		if (AdCodeStore.isRewardRunning(this)){
			return;
		}
		startScreen(AcceptRewardActivity.class);
	}

    private void loadNewsRow(){
        final ChessTimeMain activity = this;
        // The news check runs off the UI thread, and the result is posted back to show or hide the
        // row.
        new Thread (new Runnable(){
            @Override
            public void run(){
                final boolean status = AppUtils.hasNews(activity);
                activity.runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                    	if (status){
                            activity.showField(R.id.newsRow);
						} else {
							activity.hideField(R.id.newsRow);
						}
                    }
                });
            }
        }).start();
    }
    
    public void serverMessage(View view) {
    	startScreen(NewsActivity.class);
    }
    
    private void askBlockPlayer(final Invitation selectedInvite){
		if (selectedInvite.canBlock()){
    		final ChessTimeMain activity = this;
    		// The prompt is posted to the UI thread, so it can be shown whichever thread calls
    		// this method.
    		runOnUiThread(new Runnable(){
    			@Override
    			public void run(){
    				activity.showQuestionMessageYesNo("Would you like to block this player from inviting you again in the future?", new DialogInterface.OnClickListener() {
    					@Override
    					public void onClick(DialogInterface dialog, int which) {
    						// The player id is read from the declined invite passed in, not from the
    						// field selectedInvite, which a later tap may have changed.
    						BlockUserRequest postRequest = new BlockUserRequest(selectedInvite.getPlayerId());

    						RequestTask task = new RequestTask(activity, postRequest, new ResultListener(){
    							@Override
    							public void onResponse(ServerResponse response, ApiRequest request){
    								if (response.isOk()){
    									activity.showToast(getString(R.string.remove_block_msg));
    								}
    							}
    						});
    						task.start();
    					}
    				}, null);
    			}
    		});
    	}
    }

	@Override
	public String getCacheKey() {
		return "GameList";
	}

	@Override
	public String getOfflineKey() {
		return "/jgame/active";
	}

	@Override
	public String getCacheTag() {
		return "GameList";
	}

	@Override
	public boolean isTitleVisible() {
		return false;
	}
	
    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		ListItem item = (ListItem) listItems.get(position);

		if (item.isPlain()){
			return true;
		}

		if(item.getPayload() instanceof Game){
			final Game game = (Game) item.getPayload();
			if (game.isComplete()){
				AppUtils.archiveGame(this, new ResultListener(){
					@Override
					public void onResponse(ServerResponse response, ApiRequest request){
						reload(false);
					}
				}, game.getId());
			}
		}
    	return true;
    }

}
