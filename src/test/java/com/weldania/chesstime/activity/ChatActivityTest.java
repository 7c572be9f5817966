/*
 * Tests the chat of game 1001 as alice sees it. open() waits for the first load. shown() runs the
 * main looper's queued work before reading the list, so that posted updates appear. send() waits
 * for the input to clear, which is taken as the server's acceptance. bobsReload() switches the
 * session to bob and reads the chat straight from the server. The tests cover reading and sending,
 * polling for new lines only, reporting, hiding moves, and the chat built into the game screen on
 * a large layout.
 */
package com.weldania.chesstime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.weldania.chesstime.StandIn;
import com.weldania.reversi.core.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import app.callback.PostChatRequest;
import app.core.ChessClient;
import app.storage.ChatTracker;
import gameserver.World;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /**
     * Fresh for each test. The report test reads its report list.
     */
    private World world;

    @Before
    public void setUp() throws Exception {
        world = StandIn.start();
        // Every test starts with alice logged in.
        StandIn.login("alice");
    }

    private static ChatActivity open() {
        ChatActivity chat = StandIn.open(ChatActivity.class, 1001);
        // Lines are read only after the first load, since before it the list is empty.
        StandIn.waitFor(() -> !chat.loadingShown);
        return chat;
    }

    private static String shown(Activity screen) {
        // List updates posted by a response run on the main looper. Without this idle they would
        // not yet be in the text.
        shadowOf(Looper.getMainLooper()).idle();
        return StandIn.text(screen.findViewById(R.id.chat_list_list));
    }

    /** Types a line and sends it, waiting until the server took it (the input is then cleared). */
    private static void send(BaseActivity screen, String line) {
        ((EditText) screen.findViewById(R.id.chatinput)).setText(line);
        screen.findViewById(R.id.chatsubmit).performClick();
        // The input is cleared only once the server takes the line, so an empty field means the
        // line is stored.
        StandIn.waitFor(() -> screen.getFieldText(R.id.chatinput).isEmpty());
    }

    /** The game's chat as bob's app reloads it. */
    private static String bobsReload() throws Exception {
        StandIn.login("bob");
        // Bypasses the screen and reads the server's list for the game, so whatever appears here
        // was stored. bob stays logged in afterwards.
        return ChessClient.getInstance().sendGetWithRetry("/jgame/chat2/1001").getList().toString();
    }

    @Test
    public void readsSendsAndTheOtherPlayerSeesTheLine() throws Exception {
        ChatActivity chat = open();
        assertTrue(shown(chat), shown(chat).contains("good luck"));
        // Opening the chat marks its one existing line as seen.
        assertEquals(1, ChatTracker.getInstance(chat).getSeenChatCount(1001));

        send(chat, "thanks, you too");
        assertTrue(shown(chat).contains("thanks, you too"));
        String reload = bobsReload();
        // The server's entries print with a comment field, so "comment=..." matches the sent line
        // exactly.
        assertTrue(reload, reload.contains("good luck") && reload.contains("comment=thanks, you too"));
    }

    @Test
    public void laterLinesArriveAsADeltaWithoutRepeats() throws Exception {
        ChatActivity chat = open();
        // A poll that brings nothing new keeps the cursor: the next one asks for newer lines only.
        chat.processData(chat.createFallbackData());
        assertTrue(chat.createFallbackData().getList().isEmpty());
        send(chat, "mine");
        StandIn.login("bob");
        // bob posts with his own session, and alice's session is then restored, so the screen's
        // next poll runs as her.
        new PostChatRequest(StandIn.game(1001), "from bob").send(chat);
        StandIn.login("alice");

        // Moves the main looper 61 seconds on, so a timed poll comes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        StandIn.waitFor(() -> shown(chat).contains("from bob"));
        String text = shown(chat);
        // Each earlier line appears exactly once, because the first and last index of a text are
        // equal only for a single occurrence.
        assertTrue(text, text.indexOf("good luck") == text.lastIndexOf("good luck")
                && text.contains("mine") && text.indexOf("mine") == text.lastIndexOf("mine"));
    }

    @Test
    public void reportsTheChatAndShowsOrHidesMoves() throws Exception {
        ChatActivity chat = open();
        shadowOf(chat).clickMenuItem(R.id.reportchat);
        StandIn.answer(AlertDialog.BUTTON_POSITIVE);
        StandIn.waitFor(() -> !world.reports.isEmpty());
        // The report names the reporter, the kind, the other user's id and the game.
        assertEquals("alice CHAT user 9 game 1001", world.reports.get(0));

        // Moves are listed among the chat lines, here black's first move right after the greeting.
        assertTrue(shown(chat), shown(chat).contains("good luck\n1... e7-e5"));
        shadowOf(chat).clickMenuItem(R.id.toggleMoves);
        // The first toggle hides every move line, the second brings them back.
        assertFalse(shown(chat), shown(chat).contains("e5"));
        shadowOf(chat).clickMenuItem(R.id.toggleMoves);
        assertTrue(shown(chat).contains("1... e7-e5"));
    }

    @Test
    @Config(qualifiers = "large")
    public void inlineChatOnALargeLayout() throws Exception {
        GameActivity game = StandIn.open(GameActivity.class, 1001);
        StandIn.waitFor(() -> !game.loadingShown && shown(game).contains("good luck"));
        // The game screen's list holds the one existing line.
        assertEquals(1, ((ListView) game.findViewById(R.id.chat_list_list)).getAdapter().getCount());
        assertEquals(View.VISIBLE, game.findViewById(R.id.game_bottom_panel2).getVisibility());
        send(game, "inline line");
        assertTrue(shown(game).contains("inline line"));
        assertTrue(bobsReload().contains("comment=inline line"));
    }
}
