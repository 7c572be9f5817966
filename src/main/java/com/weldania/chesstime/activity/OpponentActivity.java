/*
 * Opponent profile screen. onCreate reads opponentId from the intent, and createFallbackData
 * requests that user's record from the server. processData then fills the name, country and flag,
 * the join and last-login dates, overall and head-to-head win, loss and draw counts with
 * percentages, and the rating fields. The name captured there is passed on when gamesAgainst opens
 * the games-against screen.
 */
package com.weldania.chesstime.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.core.AppLog;
import app.core.AppUtils;
import app.core.ChessClient;
import app.core.CountryNames;
import app.core.ServerMessageTranslator;
import app.core.ServerResponse;

import com.weldania.reversi.core.R;
import com.safedk.android.utils.Logger;

import java.util.Map;

import app.callback.ApiRequest;
import app.callback.ResultListener;

public class OpponentActivity extends ASyncActivity implements ResultListener {
    /**
     * Set from the "opponentId" extra in onCreate, it forms the request path in createFallbackData
     * and the "uid" extra in gamesAgainst.
     */
    private long opponentId;
    /**
     * Null until processData runs, so gamesAgainst sends a null name if tapped before the profile
     * loads.
     */
    private String opponentName;

    /**
     * Writes a fixed debug line and then starts the intent from the given activity; a null intent
     * is ignored.
     */
    public static void startActivityLogged(BaseActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/weldania/chesstime/activity/BaseActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    @Override
    public void onResponse(ServerResponse response, ApiRequest request) {
    }

    @Override
    public void onCallback(Object arg, int whichButton) {
        // Only button code 45 is handled, closing the screen; every other code is ignored.
        switch (whichButton) {
            case 45:
                finish();
                break;
        }
    }

    @Override
    public boolean shouldRefresh() {
        return false;
    }

    @Override
    public ServerResponse createFallbackData() {
        // Example: opponentId 42 requests /juser/opponent/42.
        return ChessClient.getInstance().sendGetWithRetry("/juser/opponent/" + opponentId);
    }

    public void gamesAgainst(View source) {
        Intent intent = new Intent(OpponentActivity.this, GamesAgainstActivity.class);
        intent.putExtra("uid", opponentId);
        intent.putExtra("uname", opponentName);
        startActivityLogged(this, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        opponentId = getIntent().getExtras().getLong("opponentId");
        setContentView(R.layout.opponent);
    }

    @Override
    public String getCacheKey() {
        return "";
    }

    @Override
    public void processData(ServerResponse data) {
        AppLog.logVerbose("OpponentActivity", "  Account: " + data);
        // Every field below is read from this one account map by key through the AppUtils helpers.
        Map account = data.getMap();

        setFieldText(R.id.txt_name, AppUtils.getString(account, "name"));
        setFieldText(R.id.countrycode, AppUtils.getString(account, "countryCode"));
        // The country name comes from the same country code shown beside it and used for the flag.
        String country = CountryNames.getInstance().getName(AppUtils.getString(account, "countryCode"), this);
        setFieldText(R.id.countryName, country);

        AppUtils.setFlagImage(this, (ImageView) findViewById(R.id.flag), AppUtils.getString(account, "countryCode"));

        this.opponentName = AppUtils.getString(account, "name");

        setFieldText(R.id.txt_since, AppUtils.formatDate(AppUtils.getLong(account, "createDate")));
        setFieldText(R.id.txt_last_login, AppUtils.formatDate(AppUtils.getLong(account, "lastLogin")));

        int totalWins, totalLosses, totalDraws, matchCount, withOpponentWins, withOpponentLosses, withOpponentDraws, withOpponentMatchCount;

        totalWins = AppUtils.getInt(account, "win");
        totalLosses = AppUtils.getInt(account, "loss");
        totalDraws = AppUtils.getInt(account, "draw");
        // The overall match count is the sum of wins, losses and draws; 6 wins, 3 losses and 1
        // draw give 10, and wins show as percent(6, 10).
        matchCount = totalWins + totalLosses + totalDraws;

        setFieldLong(R.id.txt_wins, totalWins);
        setFieldLong(R.id.txt_loss, totalLosses);
        setFieldLong(R.id.txt_draw, totalDraws);

        // Percentages are written only when there is at least one match, which keeps a zero
        // divisor out of percent; otherwise those fields keep their layout text.
        if (matchCount > 0) {
            setFieldText(R.id.txt_wins_percent, AppUtils.percent(totalWins, matchCount) + "%");
            setFieldText(R.id.txt_loss_percent, AppUtils.percent(totalLosses, matchCount) + "%");
            setFieldText(R.id.txt_draw_percent, AppUtils.percent(totalDraws, matchCount) + "%");
        }

        setFieldLong(R.id.txt_peakrating, AppUtils.getInt(account, "peakRating"));
        setFieldLong(R.id.txt_rating, AppUtils.getInt(account, "rating"));
        setFieldText(R.id.txt_rating_name, ServerMessageTranslator.translateRank(AppUtils.getString(account, "ratingName"), this));

        withOpponentWins = AppUtils.getInt(account, "againstWin");
        withOpponentDraws = AppUtils.getInt(account, "againstDraw");
        withOpponentLosses = AppUtils.getInt(account, "againstLoss");
        // Head-to-head figures use the against* keys and their own total, separate from the
        // overall counts.
        withOpponentMatchCount = withOpponentWins + withOpponentDraws + withOpponentLosses;

        setFieldLong(R.id.txt_draw_against, withOpponentDraws);
        setFieldLong(R.id.txt_wins_against, withOpponentWins);
        setFieldLong(R.id.txt_loss_against, withOpponentLosses);

        // Same zero-match guard as the overall percentages, applied to the head-to-head total.
        if (withOpponentMatchCount > 0) {
            setFieldText(R.id.txt_wins_against_percent, AppUtils.percent(withOpponentWins, withOpponentMatchCount) + "%");
            setFieldText(R.id.txt_loss_against_percent, AppUtils.percent(withOpponentLosses, withOpponentMatchCount) + "%");
            setFieldText(R.id.txt_draw_against_percent, AppUtils.percent(withOpponentDraws, withOpponentMatchCount) + "%");
        }
    }
}
