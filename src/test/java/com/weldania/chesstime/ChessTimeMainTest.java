/*
 * Drives ChessTimeMain through StandIn's helpers. Each test logs a user in, reads or taps the game
 * list, its dialogs and the drawer, then checks both the screen and the World that StandIn.start
 * returns, which tests also change directly. The private helpers turn the ListView into row texts,
 * fire long presses, press dialog buttons by their text and dismiss alerts once the expected
 * message shows. waitFor is used wherever work finishes asynchronously.
 */
package com.weldania.chesstime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weldania.chesstime.activity.AcceptRewardActivity;
import com.weldania.chesstime.activity.FriendListActivity;
import com.weldania.chesstime.activity.GameActivity;
import com.weldania.chesstime.activity.InviteOptionsActivity;
import com.weldania.chesstime.activity.NewsActivity;
import com.weldania.reversi.core.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.game.Game;
import gameserver.World;

/** The game list (issue 3, jobs 2-9), logged in against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ChessTimeMainTest {

    /**
     * The intent a launcher icon sends, used both to build ChessTimeMain and to deliver to it
     * again.
     */
    private static final Intent LAUNCH = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    /**
     * Text of the alert expected whenever an invite is no longer on the server.
     */
    private static final String GONE_INVITE = "This invitation is no longer available.";
    private World world;

    @Before
    public void setUp() throws Exception {
        // A fresh World for each test, so invites, games and ignore lists changed in one test do
        // not carry into the next.
        world = StandIn.start();
    }

    @Test
    public void listShowsEachGroupUnderItsHeaderWithItsCount() throws Exception {
        List<String> rows = rows(StandIn.home("alice"));
        // Headers and entries alternate: headers sit at 0, 2, 4, 6 and 8, move groups carry their
        // counts, and invite or game rows lie between.
        String[] starts = {"My invitations", "dave", "Invitations", "carol (1710)", "My move (1)", "bob (1420)",
                "Their move (1)", "carol (1710)", "Recent games", "dave"};
        assertEquals(starts.length, rows.size());
        for (int i = 0; i < starts.length; i++) {
            assertTrue(rows.get(i), rows.get(i).startsWith(starts[i]));
        }
        // Rows 5, 7 and 9 are alice's games with bob, carol and dave, each followed by its state
        // text.
        assertTrue(rows.get(5), rows.get(5).contains("Your move"));
        assertTrue(rows.get(7), rows.get(7).contains("Waiting for opponent"));
        assertTrue(rows.get(9), rows.get(9).contains("You won!"));
    }

    @Test
    public void withNothingToMoveTheListOffersANewGame() throws Exception {
        assertEquals(List.of("Welcome to Chess Time", "Start a new game"), rows(StandIn.home("erin")));
        // The world is started afresh before dave logs in.
        world = StandIn.start();
        List<String> rows = rows(StandIn.home("dave"));
        // With nothing to move, the My move header is followed by the invite prompt.
        assertEquals(List.of("My move", "Invite someone to play"), rows.subList(2, 4));
        assertTrue(rows.get(5), rows.get(5).contains("You lost."));
    }

    @Test
    public void tapOnAGameStartsTheGameScreenWithThatGame() throws Exception {
        ChessTimeMain main = StandIn.home("alice");
        // position turns a game or invite id into its list row, and started returns the intent
        // that launched GameActivity.
        StandIn.tapRow(main, StandIn.position(main, 1002));
        Game game = (Game) StandIn.started(main, GameActivity.class).getSerializableExtra("game");
        assertEquals(1002, game.getId());
    }

    @Test
    public void acceptedInviteBecomesAGameInTheReloadedList() throws Exception {
        ChessTimeMain main = StandIn.home("alice");
        // Invite 501 comes from carol, as the dialog text shows.
        StandIn.tapRow(main, StandIn.position(main, 501));
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(R.id.invite_text)).getText().toString();
        assertTrue(text, text.startsWith("carol") && text.contains("Won: 0") && text.contains("Rating: 1710"));
        press(dialog, R.string.accept);
        // The wait lasts until the reloaded list no longer has the invite row.
        StandIn.waitFor(() -> StandIn.position(main, 501) < 0);
        assertFalse(world.invites.containsKey(501L));
        // The highest game id in the world is taken as the game that accepting created.
        long game = world.games.keySet().stream().mapToLong(Long::longValue).max().getAsLong();
        assertTrue(rows(main).get(StandIn.position(main, game)).startsWith("carol"));
    }

    @Test
    public void declinedInviteGoesAndTheInviterMayBeBlocked() throws Exception {
        ChessTimeMain main = StandIn.home("alice");
        StandIn.tapRow(main, StandIn.position(main, 501));
        press(ShadowDialog.getLatestDialog(), R.string.decline);
        // Confirms the follow-up question, which puts carol on alice's ignore list.
        StandIn.answer(DialogInterface.BUTTON_POSITIVE);
        StandIn.waitFor(() -> world.user("alice").ignores.contains(world.user("carol").id));
        assertFalse(world.invites.containsKey(501L));
        StandIn.waitFor(() -> StandIn.position(main, 501) < 0);
        StandIn.waitFor(() -> main.getString(R.string.remove_block_msg).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void notNowClosesTheDialogAndCounterOfferOpensInviteOptions() throws Exception {
        ChessTimeMain main = StandIn.home("alice");
        StandIn.tapRow(main, StandIn.position(main, 501));
        Dialog dialog = ShadowDialog.getLatestDialog();
        press(dialog, R.string.not_now);
        assertFalse(dialog.isShowing());
        assertTrue(world.invites.containsKey(501L));
        // The same invite is tapped again to reach the reoffer button.
        StandIn.tapRow(main, StandIn.position(main, 501));
        press(ShadowDialog.getLatestDialog(), R.string.reoffer);
        Intent options = StandIn.started(main, InviteOptionsActivity.class);
        assertEquals(2, options.getIntExtra("m", -1));
        assertEquals("carol", options.getStringExtra("rpn"));
        assertFalse(world.invites.containsKey(501L));
    }

    @Test
    public void ownInviteIsRevokedAfterConfirming() throws Exception {
        ChessTimeMain main = StandIn.home("alice");
        // 502 is alice's own invite, so a tap asks to revoke it, and the positive answer confirms.
        StandIn.tapRow(main, StandIn.position(main, 502));
        StandIn.answer(DialogInterface.BUTTON_POSITIVE);
        StandIn.waitFor(() -> StandIn.position(main, 502) < 0);
        assertFalse(world.invites.containsKey(502L));
    }

    @Test
    public void aVanishedInviteShowsTheServersMessageAndAsksNothingMore() throws Exception {
        ChessTimeMain main = StandIn.home("alice");
        // Clearing every invite makes each later accept, decline or revoke find nothing on the
        // server.
        world.invites.clear();
        StandIn.tapRow(main, StandIn.position(main, 501));
        press(ShadowDialog.getLatestDialog(), R.string.accept);
        dismissAlert(GONE_INVITE);
        StandIn.tapRow(main, StandIn.position(main, 501));
        press(ShadowDialog.getLatestDialog(), R.string.decline);
        // Each action raises the same alert, and it is dismissed before the next tap.
        dismissAlert(GONE_INVITE);
        StandIn.tapRow(main, StandIn.position(main, 502));
        StandIn.answer(DialogInterface.BUTTON_POSITIVE);
        dismissAlert(GONE_INVITE);
        StandIn.waitFor(() -> true);
        assertEquals(GONE_INVITE, StandIn.message());
        // An empty ignore list shows that the failed decline led to no blocking.
        assertTrue(world.user("alice").ignores.isEmpty());
    }

    @Test
    public void longPressArchivesOnlyAFinishedGame() throws Exception {
        ChessTimeMain main = StandIn.home("alice");
        // Every long press returns true, even on the header at 0 and on the unfinished game 1001,
        // so the result only says the press was handled; the list shows which game was archived.
        assertTrue(longPress(main, 0));
        assertTrue(longPress(main, StandIn.position(main, 1001)));
        assertTrue(longPress(main, StandIn.position(main, 1003)));
        StandIn.waitFor(() -> StandIn.position(main, 1003) < 0);
        assertTrue(StandIn.position(main, 1001) > 0);
        assertEquals(8, main.listItems.size());
    }

    @Test
    public void addButtonAndQuickInviteRowStartANewGame() throws Exception {
        ChessTimeMain main = StandIn.home("erin");
        main.findViewById(R.id.fab).performClick();
        assertEquals(0, StandIn.started(main, InviteOptionsActivity.class).getIntExtra("m", -1));
        // Row 1 is erin's Start a new game row, and tapping it sends an invite at once.
        StandIn.tapRow(main, 1);
        long erin = world.user("erin").id;
        // An open invite from erin in the world shows that the tap reached the server.
        StandIn.waitFor(() -> world.invites.values().stream().anyMatch(i -> i.from == erin && i.open));
        StandIn.waitFor(() -> "Your invitation was sent.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void drawerListsItsEntriesAndARowOpensItsScreen() throws Exception {
        ChessTimeMain main = StandIn.home("alice");
        RecyclerView nav = main.findViewById(R.id.nav_panel_view);
        RecyclerView.Adapter adapter = nav.getAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Rows are created and bound through the adapter directly, so every entry is read
            // whatever the RecyclerView has laid out.
            RecyclerView.ViewHolder row = adapter.createViewHolder(nav, 0);
            adapter.bindViewHolder(row, i);
            labels.add(((TextView) row.itemView.findViewById(R.id.nav_label)).getText().toString());
            // Index 3 is Friends; its click goes through NavAdapter to BaseActivity.startScreen
            // with FriendListActivity.
            if (i == 3) {
                row.itemView.performClick();
                StandIn.started(main, FriendListActivity.class);
            }
        }
        assertEquals(List.of("Games", "Invite", "Leaders", "Friends", "Favorites", "Account", "Options", "About",
                "Store", "Help"), labels);
    }

    @Test
    public void rewardAndNewsRowsFollowTheServerAndOpenTheirScreens() throws Exception {
        // The reward offer is set before login, so the first load already sees it.
        world.user("alice").rewardOffered = true;
        StandIn.login("alice");
        // Built through a controller so the test can later pause the same activity, deliver a new
        // intent to it and resume it.
        ActivityController<ChessTimeMain> controller = Robolectric.buildActivity(ChessTimeMain.class, LAUNCH).setup();
        ChessTimeMain main = controller.get();
        // Loaded means the loading indicator is gone and the list has items.
        StandIn.waitFor(() -> !main.loadingShown && !main.listItems.isEmpty());
        View reward = main.findViewById(R.id.rewardImage);
        View news = main.findViewById(R.id.newsRow);
        assertEquals(View.VISIBLE, reward.getVisibility());
        // The news row is waited for, while the reward image is checked at once.
        StandIn.waitFor(() -> news.getVisibility() == View.VISIBLE);
        reward.performClick();
        StandIn.started(main, AcceptRewardActivity.class);
        news.performClick();
        StandIn.started(main, NewsActivity.class);

        // The news was read and the offer withdrawn: a notification brings the list back.
        world.user("alice").rewardOffered = false;
        PreferenceManager.getDefaultSharedPreferences(main).edit().putLong("newsLastId", 1).commit();
        // A new LAUNCH intent on the paused activity, followed by resume, reloads the list with
        // the changed server state and settings.
        controller.pause().newIntent(LAUNCH).resume();
        StandIn.waitFor(() -> reward.getVisibility() == View.GONE && news.getVisibility() == View.GONE);
        // The whole reward layout is hidden, not only its image.
        assertEquals(View.GONE, main.findViewById(R.id.rewardLayout).getVisibility());
    }

    @Test
    public void withoutTheServerTheLastLoadedListIsShown() throws Exception {
        // Loading once while the server is reachable leaves the list that the offline launch has
        // to show.
        List<String> rows = rows(StandIn.home("alice"));
        // Nothing listens on port 1: the server cannot be reached.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server_domain", "chesstime.test:1").commit();
        // Launched after commit has written the unreachable domain, so this activity can only show
        // what was kept from the earlier load.
        ChessTimeMain offline = StandIn.launch(ChessTimeMain.class, LAUNCH);
        StandIn.waitFor(() -> ((ListView) offline.findViewById(R.id.gameList)).getCount() > 0);
        // Row texts must match the online list exactly, order included.
        assertEquals(rows, rows(offline));
    }

    /** Each row as the user reads it: the texts of its visible views. */
    private static List<String> rows(ChessTimeMain main) {
        ListView list = main.findViewById(R.id.gameList);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // getView with a null convertView builds each row fresh from the adapter, so rows off
            // screen are read too.
            rows.add(StandIn.text(list.getAdapter().getView(i, null, list)).trim());
        }
        return rows;
    }

    private static boolean longPress(ChessTimeMain main, int position) {
        ListView list = main.findViewById(R.id.gameList);
        // The view is null and the id equals the position; the result is whatever the listener
        // returns.
        return list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    private static void press(Dialog dialog, int text) {
        ArrayList<View> found = new ArrayList<>();
        // Buttons are found by their text inside the dialog's window; with no match, get(0) throws
        // and fails the test.
        dialog.getWindow().getDecorView().findViewsWithText(found, dialog.getContext().getString(text),
                View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static void dismissAlert(String message) {
        StandIn.waitFor(() -> message.equals(StandIn.message()));
        // Dismissing clears the way for the next action, which may show the same message again.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }
}
