/*
 * Opens the move list of game 1003 and waits until loading is over and four rows exist, one for
 * each ply. It then checks the notation of every row in order and that the row of the last move
 * shows its board.
 */
package com.weldania.chesstime.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.weldania.chesstime.StandIn;
import com.weldania.reversi.core.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoveListActivityTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        StandIn.login("alice");
    }

    @Test
    public void showsOneRowPerMove() throws Exception {
        MoveListActivity list = StandIn.open(MoveListActivity.class, 1003);
        ListView moves = list.findViewById(R.id.moveList);
        StandIn.waitFor(() -> !list.loadingShown && moves.getChildCount() == 4);
        assertEquals("1. f2-f3\n1... e7-e5\n2. g2-g4\n2... d8-h4\n", StandIn.text(moves));
        assertEquals(View.VISIBLE, moves.getChildAt(3).findViewById(R.id.moveBoard).getVisibility());
    }
}
