/*
 * Tests the analysis board for game 1001. setUp logs in, opens the screen and waits for the board
 * to be laid out, so that touches can be mapped to squares. A move is a tap on a source square and
 * then on a target square. The result is read from the last entry of getPositions rather than from
 * the drawing. The tests cover capture, promotion, adding and removing pieces, back, forward and
 * reset, restoring a saved history, and a turned board.
 */
package com.weldania.chesstime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.weldania.chesstime.StandIn;
import com.weldania.reversi.core.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import app.chess.PieceOnSquare;
import app.info.ClockInfo;

@RunWith(RobolectricTestRunner.class)
public class AnalyzeGameActivityTest {

    private AnalyzeGameActivity analyze;
    /**
     * The board view, which taps are aimed at. It is looked up again whenever the screen is
     * reopened.
     */
    private View board;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        StandIn.login("alice");
        analyze = StandIn.open(AnalyzeGameActivity.class, 1001);
        board = analyze.findViewById(R.id.an_chess_board);
        // Before layout the width is 0, and touches could not be turned into squares.
        StandIn.waitFor(() -> board.getWidth() > 0);
    }

    /** Taps a square, white at the bottom unless the board is turned. */
    private void tap(String square, boolean turned) {
        // A down and an up event on the square's spot make one tap.
        StandIn.touch(board, square, turned, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
    }

    /** The position the screen shows, as SQUARE=piece entries ("null=" marks a captured piece). */
    private Set<String> shown() {
        // Holds one snapshot per step of history. The last snapshot is the one the board shows.
        List positions = analyze.getPositions();
        Set<String> out = new TreeSet<>();
        // Each piece becomes SQUARE=code, for example "E5=WP". A captured piece has a null square.
        // Because a TreeSet drops duplicates, two captured pawns of the same colour appear as one
        // "null=BP".
        for (Object o : (List) positions.get(positions.size() - 1)) {
            out.add(((PieceOnSquare) o).getSquare() + "=" + ((PieceOnSquare) o).getPiece().code);
        }
        return out;
    }

    private void click(int panel, int child) {
        ((ViewGroup) analyze.findViewById(panel)).getChildAt(child).performClick();
    }

    @Test
    public void movesCapturesPromotesAddsAndRemovesPieces() {
        tap("E4", false);
        // Tapping an occupied square selects it and shows the panel for removing it.
        assertEquals(View.VISIBLE, analyze.findViewById(R.id.removePanel).getVisibility());
        tap("E5", false);
        // The pawn goes straight from E4 to E5 and the black pawn there is captured. Nothing
        // checks chess legality.
        assertTrue(shown().toString(), shown().contains("E5=WP") && shown().contains("null=BP") && !shown().contains("E4=WP"));

        tap("E5", false);
        tap("E8", false);
        // A pawn landing on E8 brings up a choice, and item 0 makes it a white queen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(shown().toString(), shown().contains("E8=WQ") && !shown().contains("E5=WP"));

        tap("E4", false);
        // E4 is empty now, so tapping it offers a piece to add, and item 0 here is a black queen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(shown().contains("E4=BQ"));
        tap("E4", false);
        click(R.id.removePanel, 0);
        assertFalse(shown().contains("E4=BQ"));

        analyze.findViewById(R.id.backButton).performClick();
        // Back undoes just the removal and shows the queen again.
        assertTrue(shown().contains("E4=BQ"));
        analyze.findViewById(R.id.fwdButton).performClick();
        assertFalse(shown().contains("E4=BQ"));
        // At the newest step there is nothing to go forward to.
        assertFalse(analyze.findViewById(R.id.fwdButton).isEnabled());
        analyze.findViewById(R.id.resetButton).performClick();
        // Reset restores the starting position of 32 pieces and clears the history, which also
        // disables back.
        assertTrue(shown().toString(), shown().contains("E4=WP") && shown().contains("E5=BP") && shown().contains("E8=BK")
                && shown().size() == 32);
        assertFalse(analyze.findViewById(R.id.backButton).isEnabled());
    }

    @Test
    public void aSavedHistoryThatCannotBeRestoredStartsFromTheGame() {
        ClockInfo saved = StandIn.game(1001).getClockInfo(analyze);
        // Saves a history with a single entry and a move index of 5, past that entry's end, before
        // reopening the screen.
        saved.setPositions(Collections.singletonList("E4=WP"));
        saved.setMoveIndex(5);
        saved.save(analyze);
        analyze = StandIn.open(AnalyzeGameActivity.class, 1001);
        board = analyze.findViewById(R.id.an_chess_board);
        StandIn.waitFor(() -> board.getWidth() > 0);
        tap("E4", false);
        tap("E5", false);
        assertTrue(shown().contains("E5=WP"));
        analyze.findViewById(R.id.backButton).performClick();
        // Back from the first move lands on the full 32-piece start. So the screen began from the
        // game and not from the saved entry.
        assertEquals(32, shown().size());
    }

    @Test
    public void rotatingTurnsTheBoard() {
        // Child 3 of the bottom panel turns the board. Later taps pass turned=true, so that H1 is
        // found at the top left.
        click(R.id.game_bottom_panel, 3);
        tap("H1", true);
        click(R.id.removePanel, 0);
        assertFalse(shown().contains("H1=WR"));
        // Only the white rook on H1 is gone, leaving 31 pieces.
        assertEquals(31, shown().size());
    }
}
