/*
 * Exercises the game screen end to end. Each test logs in, opens a game by tapping its row in the
 * launcher's list, acts through board touches, menu items and dialogs, then checks the screen's
 * fields and the game map the server returns. The opponent's moves and requests are sent with the
 * app's own request classes while logged in as that player. So the logged-in user changes during a
 * test, and gameData answers as whoever is logged in. The board is read by catching the piece
 * bitmaps ChessBoardView draws and mapping their centres back to squares. The menu is built the
 * way the activity builds it. setUp gives every test a new World.
 */
package com.weldania.chesstime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;

import com.weldania.chesstime.ChessTimeMain;
import com.weldania.chesstime.StandIn;
import com.weldania.chesstime.board.ChessBoardView;
import com.weldania.reversi.core.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import app.callback.AcceptMoveRequest;
import app.callback.ActionRequest;
import app.callback.ApiRequest;
import app.callback.DeclineDrawRequest;
import app.callback.OfferDrawRequest;
import app.chess.Move;
import app.chess.Piece;
import app.chess.Square;
import app.core.ChessClient;
import app.core.ServerResponse;
import app.game.Game;
import gameserver.World;

/** The game screen's jobs, from the game list, against the stand-in game server. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /**
     * The World from StandIn.start. Tests read it, and some change its users, games and reports
     * directly.
     */
    private World world;

    @Before
    public void setUp() throws Exception {
        world = StandIn.start();
    }

    // ------------------------------------------------------------------ 1. open a game

    @Test
    public void opensGameWithPlayersClockTurnAndBoard() throws Exception {
        GameActivity a = open("alice", 1001);
        assertEquals("bob (1420)", a.getFieldText(R.id.opponentname));
        assertEquals("Your move", a.getFieldText(R.id.turn_status));
        assertEquals("1... e7-e5", a.getFieldText(R.id.lastmovedesc));
        // The pattern accepts 2d 22h or 2d 23h, so the clock moving on during setup cannot fail
        // the check.
        assertTrue(a.getFieldText(R.id.time_remaining).matches("2d 2[23]h"));
        Map<String, Piece> board = drawn(a, false);
        // After 1.e4 e5 nothing is captured, so all 32 pieces are drawn.
        assertEquals(32, board.size());
        assertEquals(Piece.WHITE_PAWN, board.get("E4"));
        assertEquals(Piece.BLACK_PAWN, board.get("E5"));
        assertEquals(Piece.WHITE_KING, board.get("E1"));
        assertNull(board.get("E2"));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapePutsTheOpponentInTheTitle() throws Exception {
        GameActivity a = open("alice", 1001);
        // In landscape the opponent moves into the action bar title, with a leading "*".
        assertEquals("* bob (1420)", a.getSupportActionBar().getTitle().toString());
    }

    // ------------------------------------------------------------------ 2. moves

    @Test
    public void movesAreConfirmedRejectedOrRefused() throws Exception {
        GameActivity a = open("alice", 1001);
        View bar = a.findViewById(R.id.promptMove2);
        ChessBoardView board = a.findViewById(R.id.chess_board);
        // Illegal: the knight cannot go to g3; that is not taken, the legal move after it is.
        tap(a, "G1", false);
        tap(a, "G3", false);
        propose(a, "G1", "F3", false);
        // The pending target is F3, so the prompt holds the legal knight move and not the refused
        // G3.
        assertEquals("F3", board.getPendingMove().getSquare().name());
        // Reject puts the piece back and sends nothing.
        a.findViewById(R.id.nobutton2).performClick();
        StandIn.waitFor(() -> bar.getVisibility() == View.GONE);
        assertNull(board.getPendingMove());
        // moveCount is still 2, the plies of 1.e4 e5, which proves rejecting sent nothing.
        assertEquals(2, gameData(1001).get("moveCount"));
        // Accept sends it; the screen shows the stand-in's answer.
        propose(a, "G1", "F3", false);
        a.findViewById(R.id.okbutton2).performClick();
        // The turn status turning to waiting marks the server's acceptance.
        StandIn.waitFor(() -> a.getFieldText(R.id.turn_status).equals(a.getString(R.string.waiting)));
        assertEquals("2. g1-f3", a.getFieldText(R.id.lastmovedesc));
        assertEquals(Piece.WHITE_KNIGHT, drawn(a, false).get("F3"));
        // The server's board string records the white knight as F3=WN.
        assertTrue(((String) gameData(1001).get("gameData")).contains("F3=WN"));
    }

    @Test
    public void moveOnAStaleBoardShowsTheServersMessage() throws Exception {
        GameActivity a = open("alice", 1001);
        // alice moves through a request while her screen is open, so the screen's board is now
        // behind the server.
        play(1001, "alice", "bob", "G1-F3");
        // Logs alice in again before the stale screen sends its own move.
        StandIn.login("alice");
        propose(a, "B1", "C3", false);
        a.findViewById(R.id.okbutton2).performClick();
        // The server refuses because it is no longer alice's move. The pending move is cleared,
        // and the count stays at the 3 plies already played.
        StandIn.waitFor(() -> StandIn.message() != null && StandIn.message().contains("not your move"));
        assertNull(((ChessBoardView) a.findViewById(R.id.chess_board)).getPendingMove());
        assertEquals(3, gameData(1001).get("moveCount"));
    }

    @Test
    public void reversedPromptSwapsLabelsAndHandlers() throws Exception {
        // Written with commit before the game is opened, so the screen reads the reversed setting
        // when it is created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("reverseMovePrompt", true).commit();
        GameActivity a = open("alice", 1001);
        View bar = a.findViewById(R.id.promptMove2);
        propose(a, "G1", "F3", false);
        // Reversed, the ok button carries the reject label, and clicking it rejects: the count
        // stays 2.
        assertEquals(a.getString(R.string.game_reject_move), a.getFieldText(R.id.okbutton2));
        a.findViewById(R.id.okbutton2).performClick();
        StandIn.waitFor(() -> bar.getVisibility() == View.GONE);
        assertEquals(2, gameData(1001).get("moveCount"));
    }

    // ------------------------------------------------------------------ 3. promotion

    @Test
    public void promotesThroughTheDialog() throws Exception {
        // After 1.e4 e5 this runs 2.d4 exd4 3.c3 dxc3 4.Bc4 cxb2 5.Nf3. Black's pawn on b2 can
        // then capture on a1 and promote, with bob to move.
        play(1001, "alice", "bob", "D2-D4", "E5-D4", "C2-C3", "D4-C3", "F1-C4", "C3-B2", "G1-F3");
        // bob plays black, so this test taps and reads the board with flipped coordinates.
        GameActivity a = open("bob", 1001);
        tap(a, "B2", true);
        tap(a, "A1", true);
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Item 2 of the promotion dialog yields the knight, as the later checks on A1 show.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        StandIn.waitFor(() -> a.findViewById(R.id.promptMove2).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.okbutton2).performClick();
        StandIn.waitFor(() -> a.getFieldText(R.id.turn_status).equals(a.getString(R.string.waiting)));
        assertEquals(Piece.BLACK_KNIGHT, drawn(a, true).get("A1"));
        assertTrue(((String) gameData(1001).get("gameData")).contains("A1=BN"));
    }

    // ------------------------------------------------------------------ 4. draws and requests

    @Test
    public void offersADrawTheOpponentDeclines() throws Exception {
        GameActivity a = open("alice", 1001);
        shadowOf(a).clickMenuItem(R.id.offer_draw);
        StandIn.answer(AlertDialog.BUTTON_POSITIVE);
        // The screen records its own offer in the PlayerInfo preferences under the game id. This
        // flag is the sign the offer was sent.
        StandIn.waitFor(() -> a.getSharedPreferences("PlayerInfo", 0).getBoolean("1001.drawOffered", false));
        assertEquals(world.user("alice").id, offerer(1001));
        // bob declines from his side. Reopening the game as alice must show the declined message.
        as("bob", 1001, DeclineDrawRequest::new);
        GameActivity again = open("alice", 1001);
        assertEquals(again.getString(R.string.draw_declined), StandIn.message());
    }

    @Test
    public void answersTheOpponentsDrawOffer() throws Exception {
        // bob's offer is pending before alice opens the game, so the draw prompt appears on
        // opening.
        as("bob", 1001, OfferDrawRequest::new);
        GameActivity a = open("alice", 1001);
        assertEquals(a.getString(R.string.draw_prompt), StandIn.message());
        // Review leaves the prompt; touching the board brings it back. No declines.
        StandIn.answer(AlertDialog.BUTTON_NEUTRAL);
        // Touching the board after the review choice must bring the prompt back, as the isShowing
        // check confirms.
        tap(a, "E2", false);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        StandIn.answer(AlertDialog.BUTTON_NEGATIVE);
        // offerer reading 0 means the server no longer holds bob as the offerer, so the negative
        // answer declined.
        StandIn.waitFor(() -> offerer(1001) == 0);
        as("bob", 1001, OfferDrawRequest::new);
        GameActivity b = open("alice", 1001);
        // Accepting opens a confirmation. On it the test answers with the negative button, and the
        // game still ends drawn with reason DRAW.
        StandIn.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(b.getString(R.string.draw_prompt_confirm), StandIn.message());
        StandIn.answer(AlertDialog.BUTTON_NEGATIVE);
        StandIn.waitFor(() -> b.getFieldText(R.id.turn_status).equals(b.getString(R.string.draw_)));
        assertEquals("DRAW", gameData(1001).get("reason"));
        completeScreen(b);
    }

    @Test
    public void answersTheOpponentsTakeBackRequest() throws Exception {
        play(1001, "alice", "bob", "G1-F3", "G8-F6");
        // An ActionRequest with code T is bob asking to take back his last move, here G8-F6.
        as("bob", 1001, g -> new ActionRequest(g, "T", 0));
        GameActivity a = open("alice", 1001);
        assertEquals("bob asks to take back the last move.", StandIn.message());
        StandIn.answer(AlertDialog.BUTTON_NEGATIVE);
        // A refusal clears qRS and keeps all 4 plies.
        StandIn.waitFor(() -> "".equals(gameData(1001).get("qRS")));
        assertEquals(4, gameData(1001).get("moveCount"));
        as("bob", 1001, g -> new ActionRequest(g, "T", 0));
        GameActivity b = open("alice", 1001);
        StandIn.answer(AlertDialog.BUTTON_POSITIVE);
        // Accepting removes G8-F6. The last move shown is then alice's 2. g1-f3, it is bob's turn
        // again, and the count drops to 3.
        StandIn.waitFor(() -> b.getFieldText(R.id.lastmovedesc).equals("2. g1-f3"));
        assertEquals(b.getString(R.string.waiting), b.getFieldText(R.id.turn_status));
        assertEquals(3, gameData(1001).get("moveCount"));
    }

    @Test
    public void claimsAThreefoldDraw() throws Exception {
        // With bob's automatic threefold off, the game stays open and alice must claim the draw
        // herself.
        world.user("bob").autoThreeFold = false;
        // The knights go out and back twice, so the position after 1.e4 e5 occurs for the third
        // time.
        play(1001, "alice", "bob", "G1-F3", "G8-F6", "F3-G1", "F6-G8", "G1-F3", "G8-F6", "F3-G1", "F6-G8");
        GameActivity a = open("alice", 1001);
        assertEquals(View.VISIBLE, a.findViewById(R.id.claimdrawButton).getVisibility());
        // While the claim button shows, the draw offer is hidden from the menu.
        assertFalse(menu(a).findItem(R.id.offer_draw).isVisible());
        a.findViewById(R.id.claimdrawButton).performClick();
        StandIn.answer(AlertDialog.BUTTON_POSITIVE);
        StandIn.waitFor(() -> a.getFieldText(R.id.turn_status).equals(a.getString(R.string.draw_)));
        assertEquals("threefold repetition.", gameData(1001).get("drawReasonStr"));
    }

    // ------------------------------------------------------------------ 5. resign, cancel, swap, days, restart, rematch

    @Test
    public void resignsAndSeesTheResult() throws Exception {
        GameActivity a = open("alice", 1001);
        shadowOf(a).clickMenuItem(R.id.resign);
        StandIn.answer(AlertDialog.BUTTON_POSITIVE);
        StandIn.waitFor(() -> a.getFieldText(R.id.turn_status).equals(a.getString(R.string.lost_resigned)));
        Intent complete = completeScreen(a);
        assertEquals(1001, ((Game) complete.getSerializableExtra("game")).getId());
        // alice plays white, so her resignation is stored as BLACKWIN.
        assertEquals("BLACKWIN", gameData(1001).get("gameResult"));
    }

    @Test
    public void cancelsAGameBeforeTheSecondMove() throws Exception {
        GameActivity a = open("alice", 1002);
        Menu menu = menu(a);
        // Before the second move the menu offers cancel in place of resign.
        assertTrue(menu.findItem(R.id.cancelgame).isVisible());
        assertFalse(menu.findItem(R.id.resign).isVisible());
        shadowOf(a).clickMenuItem(R.id.cancelgame);
        assertEquals(a.getString(R.string.cancel_against) + " carol", StandIn.message());
        StandIn.answer(AlertDialog.BUTTON_POSITIVE);
        StandIn.waitFor(() -> a.getFieldText(R.id.turn_status).equals(a.getString(R.string.cancelled)));
        assertEquals("CANCELLED", gameData(1002).get("reason"));
    }

    @Test
    public void swapsSidesBeforeTheFirstMove() throws Exception {
        StandIn.login("dave");
        // dave accepts invite 502. The new game's id is read from the response map, not from a
        // fixture.
        long id = ((Number) ChessClient.getInstance().sendPost("/juser/invite/accept/502", new HashMap()).getMap().get("id")).longValue();
        GameActivity a = open("alice", id);
        assertTrue(menu(a).findItem(R.id.swap).isVisible());
        shadowOf(a).clickMenuItem(R.id.swap);
        StandIn.answer(AlertDialog.BUTTON_POSITIVE);
        StandIn.waitFor(() -> a.getFieldText(R.id.turn_status).equals(a.getString(R.string.waiting)));
        // After the swap alice is black on the server, and her king is found at E8 with flipped
        // coordinates.
        assertEquals(world.user("alice").id, ((Number) ((Map) gameData(id).get("black")).get("id")).longValue());
        assertEquals(Piece.BLACK_KING, drawn(a, true).get("E8"));
    }

    @Test
    public void extendsTheMoveTimeByTwoWeeks() throws Exception {
        play(1001, "alice", "bob", "G1-F3");
        GameActivity a = open("alice", 1001);
        assertTrue(menu(a).findItem(R.id.setMoveDays).isVisible());
        shadowOf(a).clickMenuItem(R.id.setMoveDays);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The extension chosen by item 1 must show as 16 or 17 days, leaving room for the clock
        // moving during the test.
        StandIn.waitFor(() -> a.getFieldText(R.id.time_remaining).matches("1[67]d .*"));
    }

    @Test
    public void restartsAGameWonByTimeout() throws Exception {
        StandIn.login("alice");
        new app.callback.InviteRequest(1, false, true, false, false, false).send(RuntimeEnvironment.getApplication());
        StandIn.login("bob");
        // alice and bob send invites with the same options. bob's response carries the id of the
        // game that starts.
        ServerResponse started = new app.callback.InviteRequest(1, false, true, false, false, false).send(RuntimeEnvironment.getApplication());
        long id = ((Number) started.getMap().get("id")).longValue();
        play(id, "alice", "bob", "E2-E4", "E7-E5");
        StandIn.login("bob");
        // bob waits until the server reports canCancel, because the Force Win title depends on it.
        StandIn.waitFor(() -> Boolean.TRUE.equals(gameData(id).get("canCancel")));
        GameActivity b = open("bob", id);
        Menu menu = menu(b);
        assertEquals("Force Win", menu.findItem(R.id.cancelgame).getTitle().toString());
        shadowOf(b).clickMenuItem(R.id.cancelgame);
        StandIn.answer(AlertDialog.BUTTON_POSITIVE);
        StandIn.waitFor(() -> b.getFieldText(R.id.turn_status).startsWith(b.getString(R.string.timedout)));
        // Closes the result dialog, so the next answered dialog is the restart confirmation.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertTrue(menu(b).findItem(R.id.restart).isVisible());
        shadowOf(b).clickMenuItem(R.id.restart);
        StandIn.answer(AlertDialog.BUTTON_POSITIVE);
        StandIn.waitFor(() -> b.getFieldText(R.id.turn_status).equals(b.getString(R.string.waiting)));
        // After the restart the server's game state is back to ACTIVE.
        assertEquals("ACTIVE", gameData(id).get("gameState"));
    }

    @Test
    public void offersARematchAfterALoss() throws Exception {
        GameActivity a = open("alice", 1003);
        // Game 1003 is over, so the rematch strip shows. The results screen must also have been
        // started.
        assertEquals(View.VISIBLE, a.findViewById(R.id.rematch).getVisibility());
        completeScreen(a);
        a.findViewById(R.id.yesRematch).performClick();
        Intent invite = StandIn.started(a, InviteOptionsActivity.class);
        assertEquals(2, invite.getIntExtra("m", 0));
        assertEquals("dave", invite.getStringExtra("rpn"));
        assertEquals(86400L, invite.getLongExtra("rm", 0));
        // Tapping yes opens the invite with the rematch extras and hides the strip.
        assertEquals(View.GONE, a.findViewById(R.id.rematch).getVisibility());
    }

    // ------------------------------------------------------------------ 6. the end of a game

    @Test
    public void mateEndsTheGameAndOpensTheResults() throws Exception {
        // After 1.e4 e5 this plays 2.Bc4 Nc6 3.Qh5 Nf6, so alice's queen can take on f7.
        play(1001, "alice", "bob", "F1-C4", "B8-C6", "D1-H5", "G8-F6");
        GameActivity a = open("alice", 1001);
        // Qxf7 is mate. The screen must show the win, and the server's reason is MATE.
        propose(a, "H5", "F7", false);
        a.findViewById(R.id.okbutton2).performClick();
        StandIn.waitFor(() -> a.getFieldText(R.id.turn_status).equals(a.getString(R.string.you_won_)));
        Intent complete = completeScreen(a);
        assertTrue(((Game) complete.getSerializableExtra("game")).isWinner());
        assertEquals("MATE", gameData(1001).get("reason"));
    }

    // ------------------------------------------------------------------ 7. favourite, friend, block, mute, flag

    @Test
    public void favouriteOnAndOff() throws Exception {
        GameActivity a = open("alice", 1001);
        shadowOf(a).clickMenuItem(R.id.addFavorite);
        StandIn.waitFor(() -> a.getString(R.string.add_favorite_list).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(menu(a).findItem(R.id.removeFavorite).isVisible());
        // alice is white in 1001, so the star is stored as starredByWhite.
        assertEquals(true, gameData(1001).get("starredByWhite"));
        shadowOf(a).clickMenuItem(R.id.removeFavorite);
        StandIn.waitFor(() -> a.getString(R.string.removed_favorite).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(menu(a).findItem(R.id.addFavorite).isVisible());
        assertEquals(false, gameData(1001).get("starredByWhite"));

        // With the game removed from the World, the next star request gets "No such game." The
        // screen must still show the opponent.
        world.games.remove(1001L);
        shadowOf(a).clickMenuItem(R.id.addFavorite);
        StandIn.waitFor(() -> "No such game.".equals(StandIn.message()));
        assertEquals("bob (1420)", a.getFieldText(R.id.opponentname));
    }

    @Test
    public void addsTheOpponentAsFriendAndBlocksHim() throws Exception {
        GameActivity a = open("alice", 1003);
        long dave = world.user("dave").id;
        shadowOf(a).clickMenuItem(R.id.addfriend);
        // Adding dave as a friend sends no dialog, so the server's friend list is polled.
        StandIn.waitFor(() -> world.user("alice").friends.contains(dave));
        shadowOf(a).clickMenuItem(R.id.addignore);
        StandIn.answer(AlertDialog.BUTTON_POSITIVE);
        StandIn.waitFor(() -> a.getString(R.string.remove_block_msg).equals(StandIn.message()));
        assertTrue(world.user("alice").ignores.contains(dave));
        // Blocking dave also removes him from alice's friends.
        assertFalse(world.user("alice").friends.contains(dave));
    }

    @Test
    public void asksForAServerActionFromTheMenu() throws Exception {
        play(1001, "alice", "bob", "G1-F3");
        GameActivity a = open("alice", 1001);
        Menu menu = menu(a);
        // After alice's move the server actions group is visible, and its first entry is the
        // take-back action with code T.
        assertTrue(menu.findItem(R.id.server_actions).isVisible());
        assertEquals(a.getString(R.string.advanced_code_T), menu.findItem(R.id.game_action_0).getTitle().toString());
        shadowOf(a).clickMenuItem(R.id.game_action_0);
        assertEquals("Ask your opponent to take back your last move?", StandIn.message());
        StandIn.answer(AlertDialog.BUTTON_POSITIVE);
        // Once the request is sent the group hides. bob's view of qRS then starts with T:.
        StandIn.waitFor(() -> !menu(a).findItem(R.id.server_actions).isVisible());
        StandIn.login("bob");
        assertTrue(((String) gameData(1001).get("qRS")).startsWith("T:"));
    }

    @Test
    public void mutesChatAndFlagsTheGame() throws Exception {
        GameActivity a = open("alice", 1001);
        shadowOf(a).clickMenuItem(R.id.mute);
        StandIn.answer(AlertDialog.BUTTON_POSITIVE);
        // Muting switches the mute item's title to the open chat text and sets mutedByWhite.
        StandIn.waitFor(() -> menu(a).findItem(R.id.mute).getTitle().toString().equals(a.getString(R.string.open_chat_title)));
        assertEquals(true, gameData(1001).get("mutedByWhite"));
        shadowOf(a).clickMenuItem(R.id.flagGame);
        ShadowDialog.getLatestDialog().findViewById(R.id.flagcheat).performClick();
        StandIn.waitFor(() -> !world.reports.isEmpty());
        // The flag dialog's cheat choice files one report in the World's format, naming alice,
        // CHEAT, the opponent's id and the game.
        assertEquals("alice CHEAT user 9 game 1001", world.reports.get(0));
    }

    // ------------------------------------------------------------------ 8. rotate, e-mail

    @Test
    public void rotatesTheBoard() throws Exception {
        GameActivity a = open("alice", 1001);
        shadowOf(a).clickMenuItem(R.id.rotateboard);
        // The choice is stored where isBoardRotateEnabled reads it. The menu title switches to
        // revert, and the white king is now found with flipped coordinates.
        assertTrue(ChessBoardView.isBoardRotateEnabled(a));
        assertEquals(a.getString(R.string.rotateboardRevert), menu(a).findItem(R.id.rotateboard).getTitle().toString());
        assertEquals(Piece.WHITE_KING, drawn(a, true).get("E1"));
    }

    @Test
    public void emailsThePgnOfAFinishedGame() throws Exception {
        GameActivity a = open("alice", 1003);
        completeScreen(a);
        assertTrue(menu(a).findItem(R.id.emailgame).isVisible());
        shadowOf(a).clickMenuItem(R.id.emailgame);
        // The mail is started asynchronously. The started intent wraps the ACTION_SEND intent in
        // EXTRA_INTENT, and the game's PGN is in its EXTRA_TEXT.
        StandIn.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("1.f3 e5 2.g4 Qh4+ 0-1"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("[White \"dave\"]"));
    }

    // ------------------------------------------------------------------ 9. the menu's screens

    @Test
    public void menuOpensTheGamesOtherScreens() throws Exception {
        GameActivity a = open("alice", 1001);
        // items and screens are parallel arrays, so the order of one must match the other.
        int[] items = {R.id.chat, R.id.moves, R.id.analyze, R.id.game_info, R.id.opponent, R.id.notes, R.id.options};
        Class<?>[] screens = {ChatActivity.class, MoveHistoryBoardActivity.class, AnalyzeGameActivity.class,
                GameInfoActivity.class, OpponentActivity.class, NoteActivity.class, GamePreferenceActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(a).clickMenuItem(items[i]);
            Intent intent = StandIn.started(a, screens[i]);
            // Only screens that get a game extra are checked for carrying game 1001.
            if (intent.hasExtra("game")) {
                assertEquals(1001, ((Game) intent.getSerializableExtra("game")).getId());
            }
        }
        // The chat image on the screen opens the chat as well, not only the menu item.
        a.findViewById(R.id.chatimage).performClick();
        StandIn.started(a, ChatActivity.class);
    }

    // ------------------------------------------------------------------ helpers

    /** Logs the user in, opens the game list and taps the game's row, as the user does. */
    private GameActivity open(String user, long gameId) throws Exception {
        ChessTimeMain main = StandIn.home(user);
        StandIn.tapRow(main, StandIn.position(main, gameId));
        GameActivity game = StandIn.next(main);
        // A non-empty turn status is the sign the game has loaded from the server.
        StandIn.waitFor(() -> game.getFieldText(R.id.turn_status).length() > 0);
        return game;
    }

    /** Plays the moves through the app's own move request, first and second user in turn. */
    private static void play(long id, String first, String second, String... moves) throws Exception {
        // Even indexes go to first and odd to second. With "G1-F3", "G8-F6", alice moves then bob,
        // so first must be the player whose turn it is.
        for (int i = 0; i < moves.length; i++) {
            // Each move is written FROM-TO with square names that Square.lookup accepts.
            String[] m = moves[i].split("-");
            as(i % 2 == 0 ? first : second, id, g -> new AcceptMoveRequest(g, new Move(Square.lookup(m[0]), Square.lookup(m[1]))));
        }
    }

    /** Sends a request of the app for the game as the user (the opponent, on another device) sees it. */
    private static void as(String user, long id, Function<Game, ApiRequest> request) throws Exception {
        StandIn.login(user);
        // gameData is fetched after the login, so the Game is built from this user's view of the
        // game.
        ServerResponse r = request.apply(new Game(gameData(id))).send(RuntimeEnvironment.getApplication());
        // A refused request fails the test with the server's message.
        assertTrue(r.getMessage(), r.isOk());
    }

    private static long offerer(long id) {
        // Reads the id of the user in the game map's pendingOfferUser entry.
        return ((Number) ((Map) gameData(id).get("pendingOfferUser")).get("id")).longValue();
    }

    /** The game map the stand-in answers to the logged-in user. */
    private static Map gameData(long id) {
        // Always answers as the currently logged-in user, so the user a test reads as depends on
        // the last login.
        return ChessClient.getInstance().sendGetWithRetry("/jgame/game/" + id).getMap();
    }

    /** Touches the piece and its target, and waits for the confirm bar. */
    private static void propose(GameActivity a, String from, String to, boolean flipped) {
        tap(a, from, flipped);
        tap(a, to, flipped);
        StandIn.waitFor(() -> a.findViewById(R.id.promptMove2).getVisibility() == View.VISIBLE);
    }

    /** Touches the board on the square's cell. */
    private static void tap(GameActivity a, String name, boolean flipped) {
        // Draws the board once before the touch.
        drawn(a, flipped);
        StandIn.touch(a.findViewById(R.id.chess_board), name, flipped, MotionEvent.ACTION_DOWN);
        // The condition is already true, so StandIn.waitFor runs once after the touch before the
        // caller goes on.
        StandIn.waitFor(() -> true);
    }

    /** The squares on which the board draws each piece image. */
    private static Map<String, Piece> drawn(GameActivity a, boolean flipped) {
        ChessBoardView board = a.findViewById(R.id.chess_board);
        // Cells are an eighth of the shorter side, and the board is centred across the width. At
        // 1200x1000 a cell is 125 and the offset is (1000 - 1200 = -200, absolute 200) / 2 = 100.
        int cell = Math.min(board.getWidth(), board.getHeight()) / 8;
        int offset = Math.abs(cell * 8 - board.getWidth()) / 2;
        Map<String, Piece> seen = new HashMap<>();
        board.draw(new Canvas(Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bmp, Matrix m, Paint p) {
                // Bitmaps are matched by identity against each Piece's image, so any other image
                // the board draws is ignored.
                for (Piece piece : Piece.values()) {
                    if (piece.getBitmap() == bmp) {
                        // The bitmap's centre is mapped through its draw matrix, so scaling and
                        // translation are taken into account.
                        float[] c = {bmp.getWidth() / 2f, bmp.getHeight() / 2f};
                        m.mapPoints(c);
                        // x has the side offset removed but y has none, so rows are counted from
                        // the top edge. At cell 125 and offset 100, a centre at (412, 190) gives
                        // file 2 and row 1.
                        int file = (int) ((c[0] - offset) / cell), row = (int) (c[1] / cell);
                        // With flipped set, both row and file are mirrored, so the same names work
                        // when the board is drawn for black.
                        seen.put(Square.at(flipped ? 7 - row : row, flipped ? 7 - file : file).name(), piece);
                    }
                }
            }
        });
        return seen;
    }

    /** The options menu as the user opens it. */
    private static Menu menu(GameActivity a) {
        // PopupMenu only supplies an empty Menu. Creating and then preparing it gives the same
        // items and visibility the user would see.
        Menu menu = new PopupMenu(a, a.findViewById(R.id.chess_board)).getMenu();
        a.onCreateOptionsMenu(menu);
        a.onPrepareOptionsMenu(menu);
        return menu;
    }

    /** The results screen the game screen opens when the game is over. */
    private static Intent completeScreen(GameActivity a) {
        // Fails unless the screen has started GameCompleteActivity, and returns the intent so its
        // game can be checked.
        return StandIn.started(a, GameCompleteActivity.class);
    }
}
