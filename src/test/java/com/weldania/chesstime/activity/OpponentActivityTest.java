/*
 * Follows the path from the home list to an opponent's profile and then to the games played
 * against that opponent. The game row is found by its label, which joins the opponent's name with
 * the rating the world holds for them. The game first shows its result screen. From the game menu
 * the profile opens and shows the overall record and the record against the logged-in user. From
 * the profile the list of games against that opponent opens a game in view mode and lets a game be
 * removed.
 */
package com.weldania.chesstime.activity;

import static com.weldania.chesstime.StandIn.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.weldania.chesstime.ChessTimeMain;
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
        World world = start();
        ChessTimeMain main = home("alice");
        tap(main, "dave (" + world.user("dave").rating + ")");
        GameActivity game = next(main);
        // The finished game first shows its result screen; the player comes back to the game.
        started(game, GameCompleteActivity.class);
        shadowOf(game).clickMenuItem(R.id.opponent);
        OpponentActivity dave = next(game);
        // The profile fills in after loading, so the name is awaited before any count is read.
        // Against the logged-in user the opponent has one win and no losses, so the percentage is
        // 100%.
        waitFor(() -> "dave".equals(dave.getFieldText(R.id.txt_name)));
        assertEquals("1", dave.getFieldText(R.id.txt_loss));
        assertEquals("1", dave.getFieldText(R.id.txt_wins_against));
        assertEquals("100%", dave.getFieldText(R.id.txt_wins_against_percent));
        assertEquals("0", dave.getFieldText(R.id.txt_loss_against));

        tap(dave, "View games against");
        GamesAgainstActivity games = next(dave);
        waitFor(() -> shown(games).contains("dave"));
        tap(games, "dave");
        // Tapping the row starts game 1003 with asView set, so it opens as a view and not for
        // play.
        assertTrue(shadowOf(games).peekNextStartedActivity().getBooleanExtra("asView", false));
        assertEquals(1003, GameHistoryActivityTest.opened(games).getId());

        // A long press removes the game. A new list opened from the profile must also say no games
        // were found, which shows the removal outlasts the first list's adapter.
        press(games, "dave");
        waitFor(() -> shown(games).contains("No games found."));
        tap(dave, "View games against");
        GamesAgainstActivity again = next(dave);
        waitFor(() -> shown(again).contains("No games found."));
    }
}
