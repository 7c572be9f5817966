/*
 * Covers the invite screens: invites by player name and by e-mail, the share chooser, open invites
 * that fast games pair with, premium-only open invites and picking a name from recent opponents.
 * Tests reach the option screens through invite() and fromInvite(), fill them with send(), and
 * read the outcome from the World that start() returns, through lastInvite and its games, users
 * and outbox. Counts of invites and games are taken before an action and compared after it.
 */
package com.weldania.chesstime.activity;

import static com.weldania.chesstime.StandIn.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.weldania.chesstime.ChessTimeMain;
import com.weldania.reversi.core.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.core.MoveTimeLimit;
import billing.ServerAccountSupport;
import gameserver.World;

/** Jobs 1 and 2: invites by name and by e-mail, open invites, premium-only ones and fast games. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class InviteOptionsActivityTest {

    private World world;

    @Before
    public void setUp() throws Exception {
        world = start();
    }

    /** Logs the user in and opens the drawer's Invite entry. */
    static InviteActivity invite(String user) throws Exception {
        ChessTimeMain main = home(user);
        tap(main, "Invite");
        return next(main);
    }

    /** The screen that a button of the Invite screen opens. */
    static <T extends BaseActivity> T fromInvite(String user, String button) throws Exception {
        InviteActivity invite = invite(user);
        tap(invite, button);
        return next(invite);
    }

    static World.Invite lastInvite(World world) {
        // Reducing to the second argument keeps the last invite in the map's iteration order;
        // get() throws NoSuchElementException when the world holds no invites.
        return world.invites.values().stream().reduce((a, b) -> b).get();
    }

    private static Spinner times(InviteOptionsActivity options) {
        return options.findViewById(R.id.secpermove);
    }

    private static void send(InviteOptionsActivity options, String field, String text, int seconds) {
        ((EditText) options.findViewById(field.equals("name") ? R.id.invitePlayerNameEdit : R.id.invitePlayerEMailEdit)).setText(text);
        // Every entry with matching seconds is selected in turn, so the last match wins; with no
        // match the spinner keeps its current choice.
        for (int i = 0; i < times(options).getCount(); i++) {
            if (((MoveTimeLimit) times(options).getItemAtPosition(i)).getSeconds() == seconds) {
                times(options).setSelection(i);
            }
        }
        tap(options, "Send invitation");
    }

    @Test
    public void invitesByNameAndByEmailAndRefusesAnUnknownName() throws Exception {
        InviteOptionsActivity byName = fromInvite("alice", "Invite by player name");
        send(byName, "name", "zed", 259200);
        // An unknown name is refused with a message and the screen stays open, so the same screen
        // is used for the next send.
        waitFor(() -> "There is no player named zed.".equals(message()));
        assertFalse(byName.isFinishing());
        // Clicking the rated box turns it off for this screen, which is why the invite to bob is
        // unrated while the e-mail invite from a new screen is rated.
        byName.findViewById(R.id.rated_game).performClick();
        send(byName, "name", "bob", 432000);
        waitFor(byName::isFinishing);
        World.Invite sent = lastInvite(world);
        assertEquals(world.user("bob").id, sent.to);
        assertEquals(432000, sent.secPerMove);
        assertFalse(sent.rated);

        InviteOptionsActivity byEmail = fromInvite("alice", "Invite by email address");
        send(byEmail, "email", "zoe@example.org", 604800);
        waitFor(byEmail::isFinishing);
        sent = lastInvite(world);
        assertEquals("zoe@example.org", sent.email);
        assertEquals(604800, sent.secPerMove);
        assertTrue(sent.rated);
        // The world's outbox records the invitation e-mail as the address followed by the
        // invitation text.
        assertTrue(world.outbox.contains("zoe@example.org: alice invites you to a game of chess"));

        String list = shown(home("alice"));
        // The slice runs from the My invitations heading to the next Invitations heading, so both
        // invites must show among the ones alice sent.
        String mine = list.substring(list.indexOf("My invitations"), list.indexOf("\nInvitations"));
        assertTrue(list, mine.contains("bob") && mine.contains("zoe@example.org"));
    }

    @Test
    public void tellsAFriendAboutTheAppThroughAShareChooser() throws Exception {
        InviteActivity invite = invite("alice");
        tap(invite, "Tell a friend about Chess Time");
        // The started activity is a chooser whose EXTRA_INTENT holds the send intent carrying the
        // text to share.
        Intent share = shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("My username is alice."));
    }

    @Test
    public void anOpenInviteWaitsAndFastGamesPairWithIt() throws Exception {
        tap(invite("alice"), "Post an open invitation");
        waitFor(() -> lastInvite(world).open);
        assertEquals(world.user("alice").id, lastInvite(world).from);
        // Taken before bob's fast game so that the new game can be counted.
        int games = world.games.size();

        InviteOptionsActivity fast = fromInvite("bob", "Fast games");
        // Fast games preselect one day, 86400 seconds, per move.
        assertEquals(86400, ((MoveTimeLimit) times(fast).getSelectedItem()).getSeconds());
        tap(fast, "Send invitation");
        waitFor(fast::isFinishing);
        // Bob's invite is matched at once with alice's waiting open one: a game starts, the toast
        // names alice and no open invite is left.
        assertEquals("Your game against alice has started.", ShadowToast.getTextOfLatestToast());
        assertEquals(games + 1, world.games.size());
        assertTrue(world.invites.values().stream().noneMatch(i -> i.open));
    }

    /** The game list's button opens the open-invite screen; premium players only is ticked. */
    private static InviteOptionsActivity premiumOnly(ChessTimeMain main) throws Exception {
        main.findViewById(R.id.fab).performClick();
        InviteOptionsActivity open = next(main);
        open.findViewById(R.id.other_premium_players).performClick();
        tap(open, "Send invitation");
        return open;
    }

    @Test
    public void premiumOnlyOpenInvitesNeedAPremiumAccount() throws Exception {
        int invites = world.invites.size();
        InviteOptionsActivity open = premiumOnly(home("alice"));
        // A free account is sent to the store instead, and the unchanged count shows that no
        // invite reached the server.
        started(open, StoreActivity.class);
        assertEquals(invites, world.invites.size());

        ChessTimeMain main = home("carol");
        // Premium status is not yet known when home returns, so the test waits for it before the
        // premium-only send runs.
        waitFor(ServerAccountSupport.instance::isPremium);
        open = premiumOnly(main);
        waitFor(open::isFinishing);
        assertTrue(lastInvite(world).premiumOnly);
        assertEquals(world.user("carol").id, lastInvite(world).from);
    }

    @Test
    public void picksTheNameFromRecentOpponents() throws Exception {
        InviteOptionsActivity byName = fromInvite("alice", "Invite by player name");
        tap(byName, "Pick a recent opponent");
        // Peeked before next() takes the same request, so the intent is kept to hand the result
        // back.
        Intent asked = shadowOf(byName).peekNextStartedActivityForResult().intent;
        RecentOpponentActivity recent = next(byName);
        waitFor(() -> shown(recent).contains("dave"));
        tap(recent, "dave");
        assertTrue(recent.isFinishing());
        // The result is delivered to the invite screen by hand, as the test runner does not pass
        // it between activities by itself.
        shadowOf(byName).receiveResult(asked, shadowOf(recent).getResultCode(), shadowOf(recent).getResultIntent());
        assertEquals("dave", byName.getFieldText(R.id.invitePlayerNameEdit));
    }
}
