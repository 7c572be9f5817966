/*
 * Opens the players-near-me and recent-opponents lists from alice's Invite screen, checks which
 * players each shows and that a tap opens the invite options for that player. Players near alice
 * are bob and dave but not carol or erin; the recent opponents list has dave but not bob.
 */
package com.weldania.chesstime.activity;

import static com.weldania.chesstime.StandIn.*;
import static org.junit.Assert.*;

import com.weldania.reversi.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import gameserver.World;

/** Job 3: players near me and recent opponents; a tap starts an invite to that player. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class InviteNearMeActivityTest {

    @Test
    public void playersNearMeAndRecentOpponentsStartAnInviteToThePlayer() throws Exception {
        World world = start();
        InviteNearMeActivity near = InviteOptionsActivityTest.fromInvite("alice", "Players near me");
        // Both lists load asynchronously, so each is waited on until an expected name appears.
        waitFor(() -> shown(near).contains("bob"));
        String list = shown(near);
        assertTrue(list, list.contains("dave") && !list.contains("carol") && !list.contains("erin"));
        tap(near, "bob");
        InviteOptionsActivity options = next(near);
        assertEquals("bob", options.getFieldText(R.id.playername));
        tap(options, "Send invitation");
        waitFor(options::isFinishing);
        World.Invite sent = InviteOptionsActivityTest.lastInvite(world);
        assertEquals(world.user("bob").id, sent.to);
        // The invite went out without touching the rated box, so this is the screen's default.
        assertTrue(sent.rated);

        RecentOpponentActivity recent = InviteOptionsActivityTest.fromInvite("alice", "Invite a recent opponent");
        waitFor(() -> shown(recent).contains("dave"));
        assertFalse(shown(recent).contains("bob"));
        tap(recent, "dave");
        assertEquals("dave", ((InviteOptionsActivity) next(recent)).getFieldText(R.id.playername));
    }
}
