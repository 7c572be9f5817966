package com.weldania.chesstime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import app.core.MoveTimeLimit;
import billing.SubscriptionSupport;
import gameserver.World;

/** Jobs 1 and 2 of the invite screens: invites by name, by e-mail, open invites and fast games. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class InviteOptionsActivityTest {

    private World world;

    @Before
    public void setUp() throws Exception {
        world = StandIn.start();
    }

    /** Logs the user in and opens the drawer's Invite entry. */
    static InviteActivity invite(String user) throws Exception {
        ChessTimeMain main = StandIn.home(user);
        StandIn.tap(main, "Invite");
        return StandIn.next(main);
    }

    /** The screen that a button of the Invite screen opens. */
    static <T extends BaseActivity> T fromInvite(String user, String button) throws Exception {
        InviteActivity invite = invite(user);
        StandIn.tap(invite, button);
        return StandIn.next(invite);
    }

    static void pickTime(InviteOptionsActivity options, int seconds) {
        Spinner spinner = options.findViewById(R.id.secpermove);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((MoveTimeLimit) spinner.getItemAtPosition(i)).getSeconds() == seconds) {
                spinner.setSelection(i);
            }
        }
    }

    static World.Invite lastInvite(World world) {
        World.Invite last = null;
        for (World.Invite i : world.invites.values()) {
            last = i;
        }
        return last;
    }

    @Test
    public void invitesByNameAndByEmailAndRefusesAnUnknownName() throws Exception {
        InviteOptionsActivity byName = fromInvite("alice", "Invite by player name");
        ((EditText) byName.findViewById(R.id.invitePlayerNameEdit)).setText("zed");
        StandIn.tap(byName, "Send invitation");
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("There is no player named zed.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(byName.isFinishing());

        ((EditText) byName.findViewById(R.id.invitePlayerNameEdit)).setText("bob");
        pickTime(byName, 432000);
        byName.findViewById(R.id.rated_game).performClick();
        StandIn.tap(byName, "Send invitation");
        StandIn.waitFor(byName::isFinishing);
        World.Invite sent = lastInvite(world);
        assertEquals(world.user("bob").id, sent.to);
        assertEquals(432000, sent.secPerMove);
        assertFalse(sent.rated);

        InviteOptionsActivity byEmail = fromInvite("alice", "Invite by email address");
        ((EditText) byEmail.findViewById(R.id.invitePlayerEMailEdit)).setText("zoe@example.org");
        pickTime(byEmail, 604800);
        StandIn.tap(byEmail, "Send invitation");
        StandIn.waitFor(byEmail::isFinishing);
        sent = lastInvite(world);
        assertEquals("zoe@example.org", sent.email);
        assertEquals(604800, sent.secPerMove);
        assertTrue(sent.rated);
        assertTrue(world.outbox.contains("zoe@example.org: alice invites you to a game of chess"));

        ChessTimeMain main = StandIn.home("alice");
        String list = StandIn.shown(main);
        String mine = list.substring(list.indexOf("My invitations"), list.indexOf("\nInvitations"));
        assertTrue(list, mine.contains("bob") && mine.contains("zoe@example.org"));
    }

    @Test
    public void tellsAFriendAboutTheAppThroughAShareChooser() throws Exception {
        InviteActivity invite = invite("alice");
        StandIn.tap(invite, "Tell a friend about Chess Time");
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("My username is alice."));
    }

    @Test
    public void anOpenInviteWaitsAndFastGamesPairWithIt() throws Exception {
        InviteActivity invite = invite("alice");
        StandIn.tap(invite, "Post an open invitation");
        StandIn.waitFor(() -> lastInvite(world).open);
        assertEquals(world.user("alice").id, lastInvite(world).from);
        int games = world.games.size();

        InviteOptionsActivity fast = fromInvite("bob", "Fast games");
        assertEquals(86400, ((MoveTimeLimit) ((Spinner) fast.findViewById(R.id.secpermove)).getSelectedItem()).getSeconds());
        StandIn.tap(fast, "Send invitation");
        StandIn.waitFor(fast::isFinishing);
        assertEquals("Your game against alice has started.", ShadowToast.getTextOfLatestToast());
        assertEquals(games + 1, world.games.size());
        assertTrue(world.invites.values().stream().noneMatch(i -> i.open));
    }

    @Test
    public void premiumOnlyOpenInvitesNeedAPremiumAccount() throws Exception {
        ChessTimeMain main = StandIn.home("alice");
        main.findViewById(R.id.fab).performClick();
        InviteOptionsActivity open = StandIn.next(main);
        open.findViewById(R.id.other_premium_players).performClick();
        int invites = world.invites.size();
        StandIn.tap(open, "Send invitation");
        assertEquals(StoreActivity.class.getName(), shadowOf(open).getNextStartedActivity().getComponent().getClassName());
        assertEquals(invites, world.invites.size());

        SubscriptionSupport.instance.addSubscription("com.chesstime.premium.m1", new Date(System.currentTimeMillis() + 86400000L), "");
        try {
            main = StandIn.home("carol");
            main.findViewById(R.id.fab).performClick();
            open = StandIn.next(main);
            open.findViewById(R.id.other_premium_players).performClick();
            StandIn.tap(open, "Send invitation");
            StandIn.waitFor(open::isFinishing);
            assertTrue(lastInvite(world).premiumOnly);
            assertEquals(world.user("carol").id, lastInvite(world).from);
        } finally {
            SubscriptionSupport.instance.removeSubscription("com.chesstime.premium.m1");
        }
    }

    @Test
    public void picksTheNameFromRecentOpponents() throws Exception {
        InviteOptionsActivity byName = fromInvite("alice", "Invite by player name");
        StandIn.tap(byName, "Pick a recent opponent");
        Intent asked = shadowOf(byName).peekNextStartedActivityForResult().intent;
        RecentOpponentActivity recent = StandIn.next(byName);
        StandIn.waitFor(() -> StandIn.shown(recent).contains("dave"));
        StandIn.tap(recent, "dave");
        assertTrue(recent.isFinishing());
        shadowOf(byName).receiveResult(asked, shadowOf(recent).getResultCode(), shadowOf(recent).getResultIntent());
        assertEquals("dave", byName.getFieldText(R.id.invitePlayerNameEdit));
    }
}
