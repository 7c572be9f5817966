package com.weldania.chesstime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weldania.chesstime.ChessTimeMain;
import com.weldania.chesstime.StandIn;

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
        StandIn.start();
        ChessTimeMain main = StandIn.home("alice");
        StandIn.tap(main, "Favorites");
        FavoriteListActivity none = StandIn.next(main);
        StandIn.waitFor(() -> StandIn.shown(none).contains("You have no favorite games yet."));

        assertTrue(ChessClient.getInstance().sendPost("/jgame/star/1001", Map.of("star", "true")).isOk());
        StandIn.tap(main, "Favorites");
        FavoriteListActivity favorites = StandIn.next(main);
        StandIn.waitFor(() -> StandIn.shown(favorites).contains("bob"));
        String list = StandIn.shown(favorites);
        assertFalse(list, list.contains("carol") || list.contains("You have no favorite games yet."));
        StandIn.tap(favorites, "bob");
        assertEquals(1001, GameHistoryActivityTest.opened(favorites).getId());
    }
}
