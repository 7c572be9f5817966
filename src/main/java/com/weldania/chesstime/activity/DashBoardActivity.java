/*
 * Home screen that links to the app's other screens. onCreate binds each tile to a handler by
 * name, records the static instance, creates the AccountChecker, loads a banner, looks up the
 * server base URL on a worker thread and initialises ChessClient. onStart sends players who have
 * not skipped login and are not logged in to the login screen; otherwise it may show the rating
 * prompt. Each onResume refreshes the news row on a worker thread, updates the name label with the
 * pending move count, checks Play services and runs the account check. The ASyncActivity hooks do
 * no data work here: refresh is off and processData ignores its input.
 */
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
import app.ads.AdManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.weldania.chesstime.ChessTimeMain;
import com.weldania.chesstime.MainApplication;
import com.weldania.reversi.core.R;

import java.io.IOException;

public class DashBoardActivity extends ASyncActivity {

    /**
     * Set in onCreate, so it holds the most recently created dashboard.
     */
    private static DashBoardActivity instance;
    /**
     * Created in onCreate and used in onResume, which Android always calls after onCreate, so it
     * is set by the time it is used.
     */
    private AccountChecker accountChecker = null;

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard);

        setFieldOnClick(R.id.newsRow, "serverMessage");
        setFieldOnClick(R.id.games, "games");
        setFieldOnClick(R.id.invite, "invite");
        setFieldOnClick(R.id.leaders, "leaders");
        setFieldOnClick(R.id.friends, "friends");

        setFieldOnClick(R.id.account, "account");
        setFieldOnClick(R.id.options, "options");
        setFieldOnClick(R.id.about, "about");
        setFieldOnClick(R.id.help, "help");
        setFieldOnClick(R.id.disclaimer, "disclaimer");

        instance = this;
        this.accountChecker = new AccountChecker(this);

        LinearLayout layout = (LinearLayout) findViewById(R.id.dashboardlayout);
        AdManager.getInstance(this).loadBanner(this, layout);

        // The base URL lookup runs on its own thread so it does not hold up onCreate. Any
        // exception it throws is ignored.
        new Thread(new Runnable() {
            public void run() {
                try {
                    ChessClient.getInstance().getBaseUrl(false);
                } catch (Exception ignored) {
                }
            }
        }).start();

        // If init fails, the stack trace is printed and the dashboard still opens.
        try {
            ChessClient.getInstance().init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when isGooglePlayServicesAvailable reports SUCCESS. For errors the user
     * can resolve, it shows Google's dialog with request code 1001, and the result of that dialog
     * arrives in onActivityResult.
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1001 matches the dialog opened in checkPlayServices. If the user cancels it, a
        // toast is shown and the dashboard closes. Other request codes are ignored.
        switch (requestCode) {
            case (1001):
                if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(this, R.string.google_play_services,
                            Toast.LENGTH_SHORT).show();
                    finish();
                }

                break;
        }
    }

    /**
     * hasNews is called on a worker thread, and showing or hiding the row is posted back with
     * runOnUiThread, because views may only be changed on the UI thread.
     */
    private void refreshNewsRow() {
        final Activity activity = this;

        new Thread(new Runnable() {
            public void run() {

                final boolean hasNews = AppUtils.hasNews(activity);

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (hasNews) {
                            showField(R.id.newsRow);
                        } else {
                            hideField(R.id.newsRow);
                        }
                    }
                });

            }
        }).start();
    }

    /**
     * Builds the name label from the saved username and MainApplication.myMoveCount. For example,
     * "kim" with a count of 3 shows "kim (3)", and a count of 0 shows "kim". An empty username
     * clears the label whatever the count.
     */
    private void updateMyName() {
        int unreadCount = MainApplication.myMoveCount;

        String username = ChessClient.getInstance().getSavedUsername(this);
        if (username.length() > 0) {
            if (unreadCount > 0) {
                setFieldText(R.id.myName, username + " (" + unreadCount + ")");
            } else {
                setFieldText(R.id.myName, username);
            }
        } else {
            setFieldText(R.id.myName, "");
        }
    }

    protected void onResume() {
        super.onResume();

        refreshNewsRow();
        updateMyName();
        checkPlayServices();

        // The account check runs last, after the news row, name label and Play services check have
        // been started.
        accountChecker.check(this);
    }

    public void serverMessage(View v) {
        startScreen(NewsActivity.class);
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

    @Override
    public ServerResponse createFallbackData() {
        return new ServerResponse(0);
    }

    public void games(View v) {
        startScreen(ChessTimeMain.class);
    }

    public void invite(View v) {
        startScreen(InviteActivity.class);
    }

    /**
     * The board type is passed as the enum's name under the key "PLAYERBOARD", so
     * LeaderBoardActivity must read it with the same key and parse the name back.
     */
    public void leaders(View v) {
        Intent intent = new Intent(this, LeaderBoardActivity.class);
        intent.putExtra("PLAYERBOARD", LeaderBoardActivity.BoardType.ALL.name());
        startActivity(intent);
    }

    public void friends(View v) {
        startScreen(FriendListActivity.class);
    }

    public void account(View v) {
        startScreen(AccountActivity.class);
    }

    public void options(View v) {
        startScreen(GamePreferenceActivity.class);
    }

    public void about(View v) {
        startScreen(AboutActivity.class);
    }

    public void help(View v) {
        startScreen(HelpActivity.class);
    }

    /**
     * Overrides the inherited handler with an empty body, so tapping the disclaimer tile on this
     * screen has no effect.
     */
    @Override
    public void disclaimer(View v) {
    }

    /**
     * If login was skipped, both the login redirect and the rating prompt are passed over. If not
     * logged in, the login screen opens and the method returns before the rating prompt.
     */
    protected void onStart() {
        super.onStart();

        if (!AppUtils.isLoginSkipped(this)) {
            if (!ChessClient.getInstance().isLoggedIn()) {
                startScreen(LoginActivity.class);
                return;
            }

            AppRater.showIfDue(this);
        }
    }
}
