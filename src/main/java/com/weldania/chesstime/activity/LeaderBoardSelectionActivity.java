/*
 * Entry screen for the leaderboards: each button opens LeaderBoardActivity with the "PLAYERBOARD"
 * extra set to a BoardType name. The premium prompt is hidden for premium accounts, and another
 * button opens the store.
 */
package com.weldania.chesstime.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.core.AppLog;
import app.core.NetworkChecker;
import billing.ServerAccountSupport;
import app.listener.DataLoadListener;

import com.weldania.reversi.core.R;
import com.safedk.android.utils.Logger;

public class LeaderBoardSelectionActivity extends BaseActivity implements DataLoadListener {

    private int pendingTab = 0;

    // Logs the call and skips a null intent.
    public static void safeStartActivity(BaseActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/weldania/chesstime/activity/BaseActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    public void allPlayers(View view) {
        Intent intent = new Intent(this, LeaderBoardActivity.class);
        // The enum name is passed as a string, and LeaderBoardActivity turns it back with valueOf.
        intent.putExtra("PLAYERBOARD", LeaderBoardActivity.BoardType.ALL.name());
        safeStartActivity(this, intent);
    }

    public boolean showsAdBanner() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.logVerbose("TAG", "onCreate");
        setContentView(R.layout.leader_board_selection);

        // Premium status is checked only at creation, so the prompt doesn't update while the
        // screen stays open.
        if (ServerAccountSupport.instance.isPremium()) hideField(R.id.premium_prompt);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void openStore(View view) {
        openStore();
        // Opening the store is followed by a network check tagged with this screen as the source.
        NetworkChecker.getInstance().checkAndRun(this, "store.from.leaderboard.screen");
        closeDialogs();
    }

    public void premiumPlayer(View view) {
        Intent intent = new Intent(this, LeaderBoardActivity.class);
        intent.putExtra("PLAYERBOARD", LeaderBoardActivity.BoardType.PREMIUM.name());
        safeStartActivity(this, intent);
    }

}
