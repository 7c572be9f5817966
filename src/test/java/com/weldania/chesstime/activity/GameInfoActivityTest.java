/*
 * Opens the game details screen for finished game 1003 and running game 1002, and checks the text
 * of the whole screen for the game's id, time per move, opponent and country, then for either the
 * result with rating changes or the last move.
 */
package com.weldania.chesstime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.weldania.chesstime.StandIn;
import com.weldania.reversi.core.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameInfoActivityTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        StandIn.login("alice");
    }

    @Test
    public void showsTheDetailsOfAFinishedAndARunningGame() throws Exception {
        GameInfoActivity info = StandIn.open(GameInfoActivity.class, 1003);
        // getRootView gives the whole screen, so the text covers every section and not only the id
        // field.
        String shown = StandIn.text(info.findViewById(R.id.game_id).getRootView());
        assertTrue(shown, shown.contains("1003\nTime per move\n1 day\nOpponent\ndave\nCountry\nUS\nCompleted:"));
        assertTrue(shown, shown.contains("Rated\nAnalyzer\nAnalyzer allowed\nYou won!"));
        assertTrue(shown, shown.contains("dave\n1244\n-6\nalice\n1506\n+6"));

        info = StandIn.open(GameInfoActivity.class, 1002);
        shown = StandIn.text(info.findViewById(R.id.game_id).getRootView());
        assertTrue(shown, shown.contains("1002\nTime per move\n3 days\nOpponent\ncarol\nCountry\nGB\nLast move"));
        // A running game has no result, so its result section is hidden and the last move is
        // filled in instead.
        assertEquals(View.GONE, info.findViewById(R.id.result_section).getVisibility());
        assertFalse(info.getFieldText(R.id.last_move).isEmpty());
    }
}
