/*
 * Drives the board setup screen through piece sets, tile sets and custom colours, and checks the
 * results on what the board view draws, on piece bitmaps and on which views are visible. Each test
 * starts a session logged in as alice and waits in setUp until the board is laid out. Rectangle
 * counts taken before and after a button press show whether a tile set paints its squares as plain
 * rectangles.
 */
package com.weldania.chesstime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.weldania.chesstime.StandIn;
import com.weldania.reversi.core.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;

import app.chess.Piece;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class GameBoardSetupActivityTest {

    private GameBoardSetupActivity setup;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        StandIn.login("alice");
        setup = StandIn.open(GameBoardSetupActivity.class);
        // A board of zero width has not been laid out or drawn yet, so reading its canvas before
        // this wait would find no squares.
        StandIn.waitFor(() -> setup.findViewById(R.id.an_chess_board).getWidth() > 0);
    }

    /** What the board draws: its squares are the rectangles, the light one first. */
    private ShadowCanvas drawn() {
        return StandIn.drawn(setup.findViewById(R.id.an_chess_board));
    }

    private void click(int id) {
        setup.findViewById(id).performClick();
    }

    @Test
    public void pieceSetsTilesAndCredits() throws Exception {
        // Kept as the reference image: after pieceButton the same piece must give a different
        // bitmap, and pieceButton2 must bring back one equal to this.
        Bitmap king = Piece.WHITE_KING.getBitmap();
        click(R.id.pieceButton);
        assertEquals("Set 3 ", setup.getFieldText(R.id.pieceSetId));
        assertFalse(king.sameAs(Piece.WHITE_KING.getBitmap()));
        click(R.id.pieceButton2);
        assertTrue(king.sameAs(Piece.WHITE_KING.getBitmap()));
        assertEquals(View.GONE, setup.findViewById(R.id.author_panel).getVisibility());

        int rects = drawn().getRectPaintHistoryCount();
        click(R.id.tileButtonNext);
        // The next tile set paints 64 fewer rectangles, one per square of the 8 by 8 board, and it
        // is the set whose author panel becomes visible with a credits link.
        assertEquals(rects - 64, drawn().getRectPaintHistoryCount());
        assertEquals(View.VISIBLE, setup.findViewById(R.id.author_panel).getVisibility());
        click(R.id.sungshim);
        AboutFossActivity credits = StandIn.next(setup);
        assertTrue(StandIn.text(credits.getWindow().getDecorView()).startsWith("Credits\n"));
        // Going back one tile set restores the count taken at the start, so the two buttons step
        // through the same list in both directions.
        click(R.id.tileButtonPrior);
        assertEquals(rects, drawn().getRectPaintHistoryCount());
    }

    @Test
    public void customColoursThroughThePickerAndDarkenedBackground() {
        click(R.id.use_custom);
        assertEquals(View.VISIBLE, setup.findViewById(R.id.lightColor).getVisibility());
        // Custom colours take the place of the tile sets, so stepping through sets is hidden while
        // the colour buttons show.
        assertEquals(View.GONE, setup.findViewById(R.id.tileButtonNext).getVisibility());

        click(R.id.lightColor);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        View square = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        StandIn.waitFor(() -> square.getHeight() > 0);
        long now = SystemClock.uptimeMillis();
        // One ACTION_DOWN at x 0 and y equal to the square's height lands on its bottom-left
        // corner, where brightness is zero, so the light colour picked is opaque black,
        // 0xff000000.
        square.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, square.getHeight(), 0));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The new colour reaches the board and the button's background through posted work, which
        // runs only once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0xff000000, drawn().getDrawnRect(0).paint.getColor());
        assertEquals(0xff000000, ((ColorDrawable) setup.findViewById(R.id.lightColor).getBackground()).getColor());

        assertNull(setup.getWindow().getDecorView().getBackground().getColorFilter());
        click(R.id.blend_background);
        // Blending darkens the window background by setting a colour filter on it, where there was
        // none before.
        assertTrue(setup.getWindow().getDecorView().getBackground().getColorFilter() != null);
    }
}
