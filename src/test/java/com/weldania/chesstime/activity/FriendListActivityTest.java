package com.weldania.chesstime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.weldania.chesstime.ChessTimeMain;
import com.weldania.chesstime.StandIn;
import com.weldania.reversi.core.R;

import org.junit.Before;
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

    private World world;

    @Before
    public void setUp() throws Exception {
        world = StandIn.start();
    }

    private static FriendListActivity friends() throws Exception {
        ChessTimeMain main = StandIn.home("alice");
        StandIn.tap(main, "Friends");
        FriendListActivity friends = StandIn.next(main);
        StandIn.waitFor(() -> StandIn.shown(friends).contains("bob"));
        return friends;
    }

    /** Taps the friend and picks an entry of the friend menu. */
    private static <T extends BaseActivity> T menu(FriendListActivity friends, String name, int entry) throws Exception {
        StandIn.tap(friends, name);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
        return entry == 3 ? null : StandIn.next(friends);
    }

    @Test
    public void listsFriendsByNameOrByRating() throws Exception {
        FriendListActivity friends = friends();
        String list = StandIn.shown(friends);
        assertTrue(list, list.indexOf("bob") < list.indexOf("carol"));
        StandIn.tap(friends, "By rating");
        list = StandIn.shown(friends);
        assertTrue(list, list.indexOf("carol") < list.indexOf("bob") && list.contains("By name"));
    }

    @Test
    public void addsAFriendByNameAndRemovesOne() throws Exception {
        FriendListActivity friends = friends();
        StandIn.tap(friends, "Add Friend");
        AddFriendActivity add = StandIn.next(friends);
        StandIn.tap(add, "Add Friend");
        assertEquals("A username is required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ((EditText) add.findViewById(R.id.name)).setText("zed");
        StandIn.tap(add, "Add Friend");
        StandIn.waitFor(() -> "There is no player named zed.".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertFalse(add.isFinishing());
        ((EditText) add.findViewById(R.id.name)).setText("dave");
        StandIn.tap(add, "Add Friend");
        StandIn.waitFor(add::isFinishing);
        assertTrue(world.user("alice").friends.contains(world.user("dave").id));
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(friends);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(friends);
        StandIn.waitFor(() -> StandIn.shown(friends).contains("dave"));

        menu(friends, "bob", 3);
        StandIn.waitFor(() -> !StandIn.shown(friends).contains("bob"));
        assertFalse(world.user("alice").friends.contains(world.user("bob").id));
    }

    @Test
    public void friendMenuInvitesAndShowsInfoAndGamesAgainst() throws Exception {
        FriendListActivity friends = friends();
        InviteOptionsActivity invite = menu(friends, "carol", 0);
        assertEquals("carol", invite.getFieldText(R.id.playername));

        OpponentActivity info = menu(friends, "carol", 1);
        StandIn.waitFor(() -> "carol".equals(info.getFieldText(R.id.txt_name)));
        assertEquals("1710", info.getFieldText(R.id.txt_rating));

        world.user("alice").friends.add(world.user("dave").id);
        friends.reload(true);
        StandIn.waitFor(() -> StandIn.shown(friends).contains("dave"));
        GamesAgainstActivity games = menu(friends, "dave", 2);
        StandIn.waitFor(() -> StandIn.shown(games).contains("dave"));
    }
}
