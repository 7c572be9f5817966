/*
 * Walks the move-history board of game 1003 through its navigation buttons and its seek bar,
 * checks the position handed to the analysis screen, and checks that a drag on the board of game
 * 1001 draws one arrow. Every test logs in during setUp and then calls open, which returns only
 * once the screen rests on the final move. move joins the move-count and last-move fields into one
 * label such as "2... d8-h4", and an empty label means the start position.
 */
package com.weldania.chesstime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.widget.SeekBar;

import com.weldania.chesstime.StandIn;
import com.weldania.chesstime.board.ChessBoardView;
import com.weldania.reversi.core.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;

import java.util.List;

import app.chess.PieceOnSquare;

@RunWith(RobolectricTestRunner.class)
public class MoveHistoryBoardActivityTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        StandIn.login("alice");
    }

    /**
     * Three conditions are awaited: the loading indicator is gone, a maximum above zero shows the
     * moves have arrived, and progress equal to the maximum shows the last position is on screen.
     * Reading the labels earlier would find them empty.
     */
    private static MoveHistoryBoardActivity open(long id) {
        MoveHistoryBoardActivity history = StandIn.open(MoveHistoryBoardActivity.class, id);
        SeekBar seek = history.findViewById(R.id.seekBar1);
        StandIn.waitFor(() -> !history.loadingShown && seek.getMax() > 0 && seek.getProgress() == seek.getMax());
        return history;
    }

    private static String move(MoveHistoryBoardActivity history) {
        return history.getFieldText(R.id.movecount) + history.getFieldText(R.id.lastmovedesc);
    }

    @Test
    public void stepsAndSeeksThroughThePositionsAndAnalyzesOne() throws Exception {
        MoveHistoryBoardActivity history = open(1003);
        assertEquals("2... d8-h4", move(history));
        assertFalse(history.getFieldText(R.id.gamestate).isEmpty());
        assertFalse(history.findViewById(R.id.next).isEnabled());

        // Pressing first a second time must leave the screen unchanged: the label stays empty and
        // prior stays disabled.
        for (int i = 0; i < 2; i++) {
            history.findViewById(R.id.first).performClick();
            assertEquals("", move(history));
            assertFalse(history.findViewById(R.id.prior).isEnabled());
        }
        history.findViewById(R.id.next).performClick();
        assertEquals("1. f2-f3", move(history));
        history.findViewById(R.id.next).performClick();
        assertEquals("1... e7-e5", move(history));
        ((SeekBar) history.findViewById(R.id.seekBar1)).setProgress(3);
        assertEquals("2. g2-g4", move(history));
        history.findViewById(R.id.last).performClick();
        assertEquals("2... d8-h4", move(history));
        history.findViewById(R.id.prior).performClick();
        assertEquals("2. g2-g4", move(history));

        // The board now shows the position after 2. g2-g4, and the analysis screen must receive
        // exactly that position: pawns on f3, g4 and e5, the queen still on d8, and g2 empty.
        shadowOf(history).clickMenuItem(R.id.analyze);
        AnalyzeGameActivity analyze = StandIn.next(history);
        StringBuilder board = new StringBuilder();
        // Entry 0 of getPositions is an untyped list of PieceOnSquare, and each entry is written
        // as square=code, for example "F3=WP,".
        for (Object o : (List) analyze.getPositions().get(0)) {
            board.append(((PieceOnSquare) o).getSquare()).append('=').append(((PieceOnSquare) o).getPiece().code).append(',');
        }
        assertTrue(board.toString(), board.indexOf("F3=WP") >= 0 && board.indexOf("G4=WP") >= 0
                && board.indexOf("E5=BP") >= 0 && board.indexOf("D8=BQ") >= 0 && board.indexOf("G2=") < 0);
    }

    @Test
    public void eachGameShowsItsOwnHistory() throws Exception {
        // Game 1001 is opened and closed first, so the second screen has to show the moves of game
        // 1003 and not those of the earlier game.
        open(1001).finish();
        MoveHistoryBoardActivity history = open(1003);
        history.findViewById(R.id.first).performClick();
        history.findViewById(R.id.next).performClick();
        assertEquals("1. f2-f3", move(history));
        history.findViewById(R.id.last).performClick();
        assertEquals("2... d8-h4", move(history));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void dragDrawsAnArrow() throws Exception {
        MoveHistoryBoardActivity history = open(1001);
        ChessBoardView board = history.findViewById(R.id.chess_board);
        // One square is an eighth of the shorter side. A drag from A8 to A6 covers two squares in
        // one column, so the arrow is vertical with a length of 2 * cell; on a 480-pixel board a
        // square is 60 and the arrow is 120.
        int cell = Math.min(board.getWidth(), board.getHeight()) / 8;
        // Lines are counted before the drag so the test can require exactly one new line and read
        // that line at index before.
        int before = StandIn.drawn(board).getLinePaintHistoryCount();
        StandIn.touch(board, "A8", false, MotionEvent.ACTION_DOWN);
        StandIn.touch(board, "A6", false, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
        ShadowCanvas shadow = StandIn.drawn(board);
        assertEquals(before + 1, shadow.getLinePaintHistoryCount());
        ShadowCanvas.LinePaintHistoryEvent arrow = shadow.getDrawnLine(before);
        assertEquals(arrow.startX, arrow.stopX, 0.5);
        assertEquals(2 * cell, arrow.stopY - arrow.startY, 0.5);
    }
}
