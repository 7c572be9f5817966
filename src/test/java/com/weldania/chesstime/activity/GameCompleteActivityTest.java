/*
 * Opens the end-of-game screen for finished game 1003 and checks the result, both players' ratings
 * with their changes, the trophy image and the link to past games against the opponent. open()
 * builds the launch intent, and its asView flag decides whether that link is offered at all.
 */
package com.weldania.chesstime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.weldania.chesstime.StandIn;
import com.weldania.reversi.core.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameCompleteActivityTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        StandIn.login("alice");
    }

    private static GameCompleteActivity open(boolean asView) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameCompleteActivity.class)
                .putExtra("game", StandIn.game(1003)).putExtra("asView", asView).putExtra("showAd", true);
        return StandIn.launch(GameCompleteActivity.class, intent);
    }

    @Test
    public void showsResultAndRatingsAndOpensGamesAgainstTheOpponent() throws Exception {
        GameCompleteActivity done = open(false);
        String shown = StandIn.text(done.findViewById(R.id.game_layout));
        assertTrue(shown, shown.startsWith("Game over\nYou won!\n"));
        assertTrue(shown, shown.contains("dave\n1244\n-6\nalice\n1506\n+6\nGames against this player"));
        assertEquals(R.drawable.ic_trophy_variant_black_24dp,
                shadowOf(((ImageView) done.findViewById(R.id.status_image)).getDrawable()).getCreatedFromResId());

        done.findViewById(R.id.viewGames).performClick();
        // Peeked and not taken, so StandIn.next can still pick up the same started activity
        // afterwards.
        Intent games = shadowOf(done).peekNextStartedActivity();
        GamesAgainstActivity against = StandIn.next(done);
        // The opponent's games arrive asynchronously; reading the screen before its loading
        // indicator goes away would miss the list.
        StandIn.waitFor(() -> !against.loadingShown);
        assertTrue(StandIn.text(against.getWindow().getDecorView()).contains("dave (1244)\n 1 day You won!"));
        assertEquals(GamesAgainstActivity.class.getName(), games.getComponent().getClassName());
        // The intent carries the opponent's user id and name, which the games screen uses to list
        // the games against that player.
        assertEquals(13L, games.getLongExtra("uid", 0));
        assertEquals("dave", games.getStringExtra("uname"));

        assertEquals(View.GONE, open(true).findViewById(R.id.viewGames).getVisibility());
    }
}
