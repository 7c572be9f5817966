/*
 * Checks the favourites screen before and after a game is starred. With nothing starred it shows
 * the empty message. Game 1001 is then starred through ChessClient, and a second visit lists that
 * game's opponent, leaves out unstarred games and opens the game on a tap. The tests run with a
 * 2000dp-high screen configuration.
 */
package com.weldania.chesstime.activity;

import static com.weldania.chesstime.StandIn.*;
import static org.junit.Assert.*;

import com.weldania.chesstime.ChessTimeMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import app.core.ChessClient;

/** Job 6: favourites list the starred games; a tap opens the game. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FavoriteListActivityTest {

    @Test
    public void listsTheStarredGamesAndATapOpensOne() throws Exception {
        start();
        ChessTimeMain main = home("alice");
        tap(main, "Favorites");
        FavoriteListActivity none = next(main);
        // The first visit must show the empty-list message, because nothing has been starred yet.
        waitFor(() -> shown(none).contains("You have no favorite games yet."));

        // Stars the game through the same client the app uses, without the screens. Only a new
        // visit to Favorites is expected to show it.
        assertTrue(ChessClient.getInstance().sendPost("/jgame/star/1001", Map.of("star", "true")).isOk());
        tap(main, "Favorites");
        FavoriteListActivity favorites = next(main);
        waitFor(() -> shown(favorites).contains("bob"));
        String list = shown(favorites);
        // carol's game is not starred, and the empty message must be gone. The list text is the
        // failure message, so a failing run shows what was listed.
        assertFalse(list, list.contains("carol") || list.contains("You have no favorite games yet."));
        tap(favorites, "bob");
        // GameHistoryActivityTest.opened returns the game that was opened, which must be the
        // starred 1001.
        assertEquals(1001, GameHistoryActivityTest.opened(favorites).getId());
    }
}
