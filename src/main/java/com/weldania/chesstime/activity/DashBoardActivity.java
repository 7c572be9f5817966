package com.weldania.chesstime.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.core.AppRater;
import app.core.AppUtils;
import app.core.ChessClient;
import app.core.ServerResponse;

import app.manager.AccountChecker;
import app.manager.AdManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.weldania.chesstime.ChessTimeMain;
import com.weldania.reversi.core.R;

import java.io.IOException;

/**
 * Main hub screen. Click targets are bound by method name, so each string in onCreate must match a
 * public method here taking a View.
 */
public class DashBoardActivity extends ASyncActivity {

    /**
     * Static reference to the most recently created dashboard, replaced on every onCreate.
     */
    private static DashBoardActivity instance;
    private AccountChecker accountChecker = null;

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard);

        setClickAction(R.id.newsRow, "serverMessage");
        setClickAction(R.id.games, "games");
        setClickAction(R.id.invite, "invite");
        setClickAction(R.id.leaders, "leaders");
        setClickAction(R.id.friends, "friends");

        setClickAction(R.id.account, "account");
        setClickAction(R.id.options, "options");
        setClickAction(R.id.about, "about");
        setClickAction(R.id.help, "help");
        setClickAction(R.id.disclaimer, "disclaimer");

        instance = this;
        this.accountChecker = new AccountChecker(this);

        LinearLayout layout = (LinearLayout) findViewById(R.id.dashboardlayout);
        AdManager.getInstance(this).attach(this, layout);

        // Fetches the base URL off the UI thread. Any failure is swallowed so startup continues.
        new Thread(new Runnable() {
            public void run() {
                try {
                    ChessClient.getInstance().getBaseUrl(false);
                } catch (Exception ignored) {
                }
            }
        }).start();

        // An init failure only prints the stack trace, and the dashboard is still shown.
        try {
            ChessClient.getInstance().init(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false whenever Play services are unavailable. Only resolvable errors show a dialog,
     * and its outcome arrives in onActivityResult under request code 1001.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI
                .isGooglePlayServicesAvailable(DashBoardActivity.this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI
                        .getErrorDialog(DashBoardActivity.this, result, 1001)
                        .show();
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent arg2) {
        switch (requestCode) {
            // Must match the request code given to getErrorDialog. Cancelling that dialog closes
            // the dashboard; any other result keeps it open.
            case (1001):
                if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(this, R.string.google_play_services,
                            Toast.LENGTH_SHORT).show();
                    finish();
                }

                break;
        }
    }

    private void refreshNewsRow() {
        final Activity activity = this;

        // The server-message check runs on a worker thread. Only the view change is posted back to
        // the UI thread.
        new Thread(new Runnable() {
            public void run() {

                final boolean hasNews = AppUtils.hasServerMessage(activity);

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (hasNews) {
                            showView(R.id.newsRow);
                        } else {
                            hideView(R.id.newsRow);
                        }
                    }
                });

            }
        }).start();
    }

    private void updateMyName() {
        // For example, "bob" with 3 unread shows "bob (3)" and with 0 unread shows "bob". An empty
        // saved name clears the label whatever the count.
        int unreadCount = AppUtils.getUnreadCount();

        String username = ChessClient.getInstance().getSavedUsername(this);
        if (username.length() > 0) {
            if (unreadCount > 0) {
                setText(R.id.myName, username + " (" + unreadCount + ")");
            } else {
                setText(R.id.myName, username);
            }
        } else {
            setText(R.id.myName, "");
        }
    }

    protected void onResume() {
        super.onResume();

        refreshNewsRow();
        updateMyName();
        // The result is ignored here. Missing Play services only leads to the dialog.
        checkPlayServices();

        accountChecker.check(this);
    }

    public void serverMessage(View v) {
        openActivity(NewsActivity.class);
    }

    @Override
    public String getCacheKey() {
        return "Dashboard";
    }

    @Override
    public boolean shouldRefresh() {
        return false;
    }

    @Override
    public void processData(ServerResponse response) {
    }

    /**
     * Built locally without a request. This screen has no list data, and processData ignores it.
     */
    @Override
    public ServerResponse createFallbackData() {
        return new ServerResponse(0);
    }

    public void games(View v) {
        openActivity(ChessTimeMain.class);
    }

    public void invite(View v) {
        openActivity(InviteActivity.class);
    }

    public void leaders(View v) {
        openActivity(LeaderBoardActivity.class);
    }

    public void friends(View v) {
        openActivity(FriendListActivity.class);
    }

    public void account(View v) {
        openActivity(AccountActivity.class);
    }

    public void options(View v) {
        openActivity(GamePreferenceActivity.class);
    }

    public void about(View v) {
        openActivity(AboutActivity.class);
    }

    public void help(View v) {
        openActivity(HelpActivity.class);
    }

    /**
     * Overrides the inherited handler with an empty body, so tapping the disclaimer row does
     * nothing on this screen.
     */
    @Override
    public void disclaimer(View v) {
    }

    protected void onStart() {
        super.onStart();

        // A logged-out user with login not skipped is sent to login and sees no rating prompt.
        // When login is skipped, the rating prompt is never offered.
        if (!AppUtils.isLoginSkipped(this)) {
            if (!ChessClient.getInstance().isLoggedIn()) {
                AppUtils.showLogin(this);
                return;
            }

            AppRater.showIfDue(this);
        }
    }
}
