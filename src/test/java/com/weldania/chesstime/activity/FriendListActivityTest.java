/*
 * Checks the friends screen from the launcher: the order by name or by rating, the friend menu's
 * screens, adding by name with its error cases, and removal. friends() opens the list and waits
 * for bob. menu() taps a name and picks a dialog entry by index. Entries 0 to 2 open an invite,
 * the friend's info and the games against them; entry 3 removes the friend and opens nothing.
 * Server-side effects are read from the World's user records.
 */
package com.weldania.chesstime.activity;

import static com.weldania.chesstime.StandIn.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.weldania.chesstime.ChessTimeMain;
import com.weldania.reversi.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import gameserver.World;

/** Job 5: friends listed and sorted, added by name, removed, invited, their info and games. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FriendListActivityTest {

    /**
     * Waiting for bob means the list has loaded before a caller reads or taps it.
     */
    private static FriendListActivity friends() throws Exception {
        ChessTimeMain main = home("alice");
        tap(main, "Friends");
        FriendListActivity friends = next(main);
        waitFor(() -> shown(friends).contains("bob"));
        return friends;
    }

    /** Taps the friend and picks an entry of the friend menu. */
    private static <T extends BaseActivity> T menu(FriendListActivity friends, String name, int entry) throws Exception {
        tap(friends, name);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
        // Entry 3 removes the friend and starts no screen, so no next screen is fetched for it and
        // null is returned.
        return entry == 3 ? null : next(friends);
    }

    @Test
    public void listsFriendsByNameOrRatingAndOpensOnesInviteAndInfo() throws Exception {
        start();
        FriendListActivity friends = friends();
        String list = shown(friends);
        // The default order is by name, so bob comes before carol.
        assertTrue(list, list.indexOf("bob") < list.indexOf("carol"));
        tap(friends, "By rating");
        list = shown(friends);
        // After "By rating" carol comes first, and the toggle's label switches to "By name".
        assertTrue(list, list.indexOf("carol") < list.indexOf("bob") && list.contains("By name"));

        InviteOptionsActivity invite = menu(friends, "carol", 0);
        // The invite screen opens with the friend's name filled in as the player name.
        assertEquals("carol", invite.getFieldText(R.id.playername));
        OpponentActivity info = menu(friends, "carol", 1);
        waitFor(() -> "carol".equals(info.getFieldText(R.id.txt_name)));
        // The info screen fills in asynchronously, so the name is waited for before the rating is
        // read.
        assertEquals("1710", info.getFieldText(R.id.txt_rating));
    }

    @Test
    public void addsAFriendByNameSeesGamesAgainstThemAndRemovesOne() throws Exception {
        World world = start();
        FriendListActivity friends = friends();
        tap(friends, "Add Friend");
        AddFriendActivity add = next(friends);
        add.findViewById(R.id.sendUserName).performClick();
        // An empty name is rejected at once, with no wait needed.
        assertEquals("A username is required", message());
        ((EditText) add.findViewById(R.id.name)).setText("zed");
        add.findViewById(R.id.sendUserName).performClick();
        // An unknown name gets the server's message, and the add screen stays open.
        waitFor(() -> "There is no player named zed.".equals(message()));
        assertFalse(add.isFinishing());
        ((EditText) add.findViewById(R.id.name)).setText("dave");
        add.findViewById(R.id.sendUserName).performClick();
        // The add screen finishing marks success; the server's friend list is then checked for
        // dave's id.
        waitFor(add::isFinishing);
        assertTrue(world.user("alice").friends.contains(world.user("dave").id));
        // Pausing and resuming the list makes it load again, which is when dave is expected to
        // appear.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(friends);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(friends);
        waitFor(() -> shown(friends).contains("dave"));
        GamesAgainstActivity games = menu(friends, "dave", 2);
        waitFor(() -> shown(games).contains("dave"));

        // Entry 3 removes bob. The row must vanish, and bob's id must leave alice's server-side
        // friend list.
        menu(friends, "bob", 3);
        waitFor(() -> !shown(friends).contains("bob"));
        assertFalse(world.user("alice").friends.contains(world.user("bob").id));
    }
}
