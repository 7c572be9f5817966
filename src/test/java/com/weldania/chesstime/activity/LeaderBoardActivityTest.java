/*
 * Checks the leader boards reached from the main screen's Leaders entry: the all-players board by
 * scope and in its around-me view, and the premium board for a free and a premium account.
 * leaders() opens the selection screen, and board() opens one board and waits until it has loaded
 * and written the user's position. Positions are read from positionText, and the order of names
 * from the text of the whole screen.
 */
package com.weldania.chesstime.activity;

import static com.weldania.chesstime.StandIn.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;

import com.weldania.chesstime.ChessTimeMain;
import com.weldania.reversi.core.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import billing.ServerAccountSupport;

/** Job 10: leader boards of all and of premium players, by scope, top or around me. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class LeaderBoardActivityTest {

    @Before
    public void setUp() throws Exception {
        start();
    }

    private static LeaderBoardSelectionActivity leaders(ChessTimeMain main) throws Exception {
        tap(main, "Leaders");
        return next(main);
    }

    private static LeaderBoardActivity board(LeaderBoardSelectionActivity leaders, String button) throws Exception {
        tap(leaders, button);
        LeaderBoardActivity board = next(leaders);
        // The position line is empty until the board's reply arrives, so waiting on both the
        // loading flag and that text avoids reading a half-filled screen.
        waitFor(() -> !board.loadingShown && board.getFieldText(R.id.positionText).length() > 0);
        return board;
    }

    @Test
    public void allPlayersByScopeTopOrAroundMeAndATapOffersAnInvite() throws Exception {
        LeaderBoardActivity board = board(leaders(home("alice")), "All players");
        assertEquals("Your position: 2 of 5", board.getFieldText(R.id.positionText));
        assertEquals(View.VISIBLE, board.findViewById(R.id.localGlobalPanel).getVisibility());
        String list = shown(board);
        // carol ranks above alice, who is second of five.
        assertTrue(list, list.indexOf("carol") < list.indexOf("alice") && list.contains("erin"));
        tap(board, "carol");
        // In the top list a tap on a player opens no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ((Spinner) board.findViewById(R.id.scopeSpinner)).setSelection(1);
        waitFor(() -> board.getFieldText(R.id.positionText).equals("Your position: 1 of 3"));
        assertFalse(shown(board).contains("carol"));
        ((Spinner) board.findViewById(R.id.scopeSpinner)).setSelection(2);
        waitFor(() -> board.getFieldText(R.id.positionText).equals("Your position: 1 of 2"));
        assertFalse(shown(board).contains("bob"));

        // In the around-me view a tap on a player asks whether to invite them, and the positive
        // answer opens the invite options with that name.
        tap(board, "Around me");
        tap(board, "dave");
        assertEquals("Invite to game: dave", message());
        answer(AlertDialog.BUTTON_POSITIVE);
        InviteOptionsActivity invite = next(board);
        assertEquals("dave", invite.getFieldText(R.id.playername));
    }

    @Test
    public void thePremiumBoardAsksAFreeAccountToJoinAndShowsAPremiumOneItsPosition() throws Exception {
        LeaderBoardSelectionActivity leaders = leaders(home("alice"));
        LeaderBoardActivity board = board(leaders, "Premium players");
        assertEquals("Join premium to see your position among premium players.", board.getFieldText(R.id.positionText));
        // The scope choice is hidden on the premium board.
        assertEquals(View.GONE, board.findViewById(R.id.localGlobalPanel).getVisibility());
        String list = shown(board);
        assertTrue(list, list.contains("carol") && !list.contains("bob"));

        // The selection screen's join button opens the store for a free account.
        tap(leaders, "Join premium");
        started(leaders, StoreActivity.class);

        ChessTimeMain main = home("carol");
        waitFor(ServerAccountSupport.instance::isPremium);
        leaders = leaders(main);
        // A premium account sees no prompt to join.
        assertEquals(View.GONE, leaders.findViewById(R.id.premium_prompt).getVisibility());
        board = board(leaders, "Premium players");
        // Although carol appears in the list, her position line reads not rated yet.
        assertEquals("You are not rated yet.", board.getFieldText(R.id.positionText));
        assertTrue(shown(board).contains("carol"));
    }
}
