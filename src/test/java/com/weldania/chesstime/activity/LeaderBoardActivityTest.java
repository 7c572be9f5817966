package com.weldania.chesstime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;

import com.weldania.chesstime.ChessTimeMain;
import com.weldania.chesstime.StandIn;
import com.weldania.reversi.core.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

import billing.SubscriptionSupport;

/** Job 10: leader boards of all and of premium players, by scope, top or around me. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class LeaderBoardActivityTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    private static LeaderBoardSelectionActivity leaders() throws Exception {
        ChessTimeMain main = StandIn.home("alice");
        StandIn.tap(main, "Leaders");
        return StandIn.next(main);
    }

    private static LeaderBoardActivity board(LeaderBoardSelectionActivity leaders, String button) throws Exception {
        StandIn.tap(leaders, button);
        LeaderBoardActivity board = StandIn.next(leaders);
        StandIn.waitFor(() -> !board.loadingShown && board.getFieldText(R.id.positionText).length() > 0);
        return board;
    }

    @Test
    public void allPlayersByScopeTopOrAroundMeAndATapOffersAnInvite() throws Exception {
        LeaderBoardActivity board = board(leaders(), "All players");
        assertEquals("Your position: 2 of 5", board.getFieldText(R.id.positionText));
        assertEquals(View.VISIBLE, board.findViewById(R.id.localGlobalPanel).getVisibility());
        String list = StandIn.shown(board);
        assertTrue(list, list.indexOf("carol") < list.indexOf("alice") && list.contains("erin"));
        StandIn.tap(board, "carol");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ((Spinner) board.findViewById(R.id.scopeSpinner)).setSelection(1);
        StandIn.waitFor(() -> board.getFieldText(R.id.positionText).equals("Your position: 1 of 3"));
        assertFalse(StandIn.shown(board).contains("carol"));
        ((Spinner) board.findViewById(R.id.scopeSpinner)).setSelection(2);
        StandIn.waitFor(() -> board.getFieldText(R.id.positionText).equals("Your position: 1 of 2"));
        assertFalse(StandIn.shown(board).contains("bob"));

        StandIn.tap(board, "Around me");
        StandIn.tap(board, "dave");
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Invite to game: dave", shadowOf(offer).getMessage());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.shown(board);
        InviteOptionsActivity invite = StandIn.next(board);
        assertEquals("dave", invite.getFieldText(R.id.playername));
    }

    @Test
    public void thePremiumBoardAsksAFreeAccountToJoinAndShowsAPremiumOneItsPosition() throws Exception {
        LeaderBoardSelectionActivity leaders = leaders();
        LeaderBoardActivity board = board(leaders, "Premium players");
        assertEquals("Join premium to see your position among premium players.", board.getFieldText(R.id.positionText));
        assertEquals(View.GONE, board.findViewById(R.id.localGlobalPanel).getVisibility());
        String list = StandIn.shown(board);
        assertTrue(list, list.contains("carol") && !list.contains("bob"));

        StandIn.tap(leaders, "Join premium");
        assertEquals(StoreActivity.class.getName(), shadowOf(leaders).getNextStartedActivity().getComponent().getClassName());

        SubscriptionSupport.instance.addSubscription("com.chesstime.premium.m1", new Date(System.currentTimeMillis() + 86400000L), "");
        try {
            ChessTimeMain main = StandIn.home("carol");
            StandIn.tap(main, "Leaders");
            leaders = StandIn.next(main);
            assertEquals(View.GONE, leaders.findViewById(R.id.premium_prompt).getVisibility());
            board = board(leaders, "Premium players");
            assertEquals("You are not rated yet.", board.getFieldText(R.id.positionText));
            assertTrue(StandIn.shown(board).contains("carol"));
        } finally {
            SubscriptionSupport.instance.removeSubscription("com.chesstime.premium.m1");
        }
    }
}
