/*
 * Shows the end-of-game summary for a Game passed in the intent: result title and icon, draw
 * reason, both players' names, new ratings and rating changes. onCreate reads the game and showAd
 * extras and loads a banner ad, plus an interstitial when showAd is set. onResume fills the views
 * each time the screen comes back. gamesAgainst opens the list of games against the opponent.
 */
package com.weldania.chesstime.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ads.AdManager;
import app.game.Game;

import com.weldania.reversi.core.R;
import com.safedk.android.utils.Logger;

public class GameCompleteActivity extends BaseActivity {
    private Game game;
    private boolean showAd;
    private boolean finished = false;

    /*	Logs the call and starts the activity unless the intent is null */
    public static void startActivitySafely(BaseActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/weldania/chesstime/activity/BaseActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    @Override
    public String getAppTitle() {
        return getString(R.string.game_over);
    }

	public boolean isModal() {
		return true;
	}
    public boolean hasMenu() { return false; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_complete);

        // getExtras() is used directly, so the starting intent must carry extras that include the
        // game.
        game = (Game) getIntent().getExtras().getSerializable("game");  // game details
        showAd = getIntent().getExtras().getBoolean("showAd");

        // banner ad
        LinearLayout layout = (LinearLayout) findViewById(R.id.game_layout);
        AdManager.getInstance(this).loadBanner(this, layout);
        if (showAd) {
            // including interstitial ad
            AdManager.getInstance(this).showAdIfEnabled(this);
        }
    }

    /**
     * Prefixes gains with a plus sign: 12 becomes +12, -8 stays -8 and 0 shows as 0.
     */
    private String formatRating(int ratingChange) {
        return (ratingChange > 0) ? "+" + ratingChange : "" + ratingChange;
    }

    @Override
    protected void onResume() {
        super.onResume();

        final Game game = this.game;
        String resultTitle = game.getResultText();

        TextView title = (TextView) this.findViewById(R.id.title);
        title.setText(resultTitle);

        ImageView icon = (ImageView) this.findViewById(R.id.status_image);
        // Cleared first so that an earlier image does not remain when neither branch below sets
        // one.
        icon.setImageBitmap(null);
        int drawable = game.getResultIcon(this);

        // -1 means there is no result icon; in that case an arrow shows only if it is the user's
        // turn, otherwise the image stays empty.
        if (drawable != -1) {
            icon.setImageResource(drawable);
        } else if (game.isMyTurn()) {
            icon.setImageResource(R.drawable.ic_arrow_right_black_24dp);
        }

        TextView drawReason = (TextView) findViewById(R.id.drawReason);
        drawReason.setText(game.getDrawReasonText());
        // Replaces this one English reason with the localized string; other reasons show as
        // received.
        if (game.getDrawReasonText().equals("players agreement."))
            drawReason.setText(this.getString(R.string.draw_reason_players));

        TextView wname = (TextView) findViewById(R.id.wname);
        wname.setText(game.getWhiteName());

        TextView bname = (TextView) findViewById(R.id.bname);
        bname.setText(game.getBlackName());

        TextView wratingNew = (TextView) findViewById(R.id.wrating);
        wratingNew.setText("" + game.getWhiteResultRating());

        TextView bratingNew = (TextView) findViewById(R.id.brating);
        bratingNew.setText("" + game.getBlackResultRating());

        TextView wratingChange = (TextView) findViewById(R.id.wrating_change);
        TextView bratingChange = (TextView) findViewById(R.id.brating_change);

        // Rating changes appear only when allowsRestart is true; otherwise both sides show the
        // unrated label.
        if (game.allowsRestart()) {
            wratingChange.setText(formatRating(game.getWhiteResultRatingChange()));
            bratingChange.setText(formatRating(game.getBlackResultRatingChange()));
        } else {
            bratingChange.setText(getString(R.string.unrated));
            wratingChange.setText(getString(R.string.unrated));
        }

        // invoked as View Game Details rather than announcing end of a move
        if (getIntent().getExtras().getBoolean("asView", false)) {
            hideField(R.id.viewGames);
        }

    }

    public void gamesAgainst(View view) {
        Intent intent = new Intent(this, GamesAgainstActivity.class);
        intent.putExtra("uid", game.getOpponentId());
        intent.putExtra("uname", game.getOpponentName());
        startActivitySafely(this, intent);
    }
}
