/*
 * Follows alice from the account screen into her game history. Only finished games are listed, a
 * tap opens the game screen with that game, and a long press on each row deletes it until the list
 * is empty. Resigning game 1002 first gives two finished games, 1002 against carol and 1003
 * against dave, while bob's running game 1001 must stay out.
 */
package com.weldania.chesstime.activity;

import static com.weldania.chesstime.StandIn.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.callback.ResignRequest;
import app.game.Game;

/** Job 8: game history lists my finished games, opens one and deletes one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class GameHistoryActivityTest {

    /** The game that the screen asked the game screen to open. */
    static Game opened(BaseActivity from) {
        // Returns the Game that was serialized into the intent starting GameActivity from the
        // given screen.
        return (Game) started(from, GameActivity.class).getSerializableExtra("game");
    }

    @Test
    public void listsMyFinishedGamesOpensOneAndDeletesOne() throws Exception {
        start();
        login("alice");
        new ResignRequest(game(1002)).send(RuntimeEnvironment.getApplication());
        AccountActivity account = AccountActivityTest.account();
        tap(account, "Game history");
        GameHistoryActivity history = next(account);
        waitFor(() -> shown(history).contains("dave") && shown(history).contains("carol"));
        assertFalse(shown(history).contains("bob"));
        tap(history, "dave");
        Game game = opened(history);
        assertEquals(1003, game.getId());
        assertTrue(game.isComplete());

        // Two deletes at once: the second reply removes its own game from the shortened list.
        press(history, "dave");
        press(history, "carol");
        waitFor(() -> shown(history).contains("No games found."));
        // The empty-list row is not a game, so tapping it starts no activity.
        tap(history, "No games found.");
        assertNull(shadowOf(history).peekNextStartedActivity());
        // A new history screen loads its list again, so the empty result shows that both deletes
        // took effect and did not only shorten the first screen's list.
        tap(account, "Game history");
        GameHistoryActivity again = next(account);
        waitFor(() -> shown(again).contains("No games found."));
    }
}
