package com.weldania.chesstime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.weldania.chesstime.ChessTimeMain;
import com.weldania.chesstime.StandIn;
import com.weldania.reversi.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import gameserver.World;

/** Job 7: the opponent's profile with the record against me, games against them, removing one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class OpponentActivityTest {

    @Test
    public void profileFromTheGameMenuAndGamesAgainstThePlayer() throws Exception {
        World world = StandIn.start();
        ChessTimeMain main = StandIn.home("alice");
        StandIn.tap(main, "dave (" + world.user("dave").rating + ")");
        GameActivity game = StandIn.next(main);
        shadowOf(game).clickMenuItem(R.id.opponent);
        OpponentActivity dave = StandIn.next(game);
        StandIn.waitFor(() -> "dave".equals(dave.getFieldText(R.id.txt_name)));
        assertEquals("1", dave.getFieldText(R.id.txt_loss));
        assertEquals("1", dave.getFieldText(R.id.txt_wins_against));
        assertEquals("100%", dave.getFieldText(R.id.txt_wins_against_percent));
        assertEquals("0", dave.getFieldText(R.id.txt_loss_against));

        StandIn.tap(dave, "View games against");
        GamesAgainstActivity games = StandIn.next(dave);
        StandIn.waitFor(() -> StandIn.shown(games).contains("dave"));
        StandIn.tap(games, "dave");
        assertTrue(shadowOf(games).peekNextStartedActivity().getBooleanExtra("asView", false));
        assertEquals(1003, GameHistoryActivityTest.opened(games).getId());

        StandIn.press(games, "dave");
        StandIn.waitFor(() -> StandIn.shown(games).contains("No games found."));
        StandIn.tap(dave, "View games against");
        GamesAgainstActivity again = StandIn.next(dave);
        StandIn.waitFor(() -> StandIn.shown(again).contains("No games found."));
    }
}
