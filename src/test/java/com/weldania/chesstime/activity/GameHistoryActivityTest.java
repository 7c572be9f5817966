package com.weldania.chesstime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.weldania.chesstime.ChessTimeMain;
import com.weldania.chesstime.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.game.Game;

/** Job 8: game history lists my finished games, opens one and deletes one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class GameHistoryActivityTest {

    /** Opens the drawer's Account entry once the account is loaded. */
    static AccountActivity account(String user) throws Exception {
        ChessTimeMain main = StandIn.home(user);
        StandIn.tap(main, "Account");
        AccountActivity account = StandIn.next(main);
        StandIn.waitFor(() -> !account.loadingShown);
        return account;
    }

    /** The game that the screen asked the game screen to open. */
    static Game opened(BaseActivity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        return (Game) intent.getSerializableExtra("game");
    }

    @Test
    public void listsMyFinishedGamesOpensOneAndDeletesOne() throws Exception {
        StandIn.start();
        AccountActivity account = account("alice");
        StandIn.tap(account, "Game history");
        GameHistoryActivity history = StandIn.next(account);
        StandIn.waitFor(() -> StandIn.shown(history).contains("dave"));
        assertFalse(StandIn.shown(history).contains("bob"));
        StandIn.tap(history, "dave");
        Game game = opened(history);
        assertEquals(1003, game.getId());
        assertTrue(game.isComplete());

        StandIn.press(history, "dave");
        StandIn.waitFor(() -> StandIn.shown(history).contains("No games found."));
        StandIn.tap(history, "No games found.");
        assertNull(shadowOf(history).peekNextStartedActivity());
        StandIn.tap(account, "Game history");
        GameHistoryActivity again = StandIn.next(account);
        StandIn.waitFor(() -> StandIn.shown(again).contains("No games found."));
    }
}
