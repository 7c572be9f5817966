package com.weldania.chesstime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weldania.chesstime.StandIn;
import com.weldania.reversi.core.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import gameserver.World;

/** Job 3: players near me and recent opponents; a tap starts an invite to that player. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class InviteNearMeActivityTest {

    private World world;

    @Before
    public void setUp() throws Exception {
        world = StandIn.start();
    }

    @Test
    public void playersNearMeAndRecentOpponentsStartAnInviteToThePlayer() throws Exception {
        InviteNearMeActivity near = InviteOptionsActivityTest.fromInvite("alice", "Players near me");
        StandIn.waitFor(() -> StandIn.shown(near).contains("bob"));
        String list = StandIn.shown(near);
        assertTrue(list, list.contains("dave"));
        assertFalse(list, list.contains("carol") || list.contains("erin"));
        StandIn.tap(near, "bob");
        InviteOptionsActivity options = StandIn.next(near);
        assertEquals("bob", options.getFieldText(R.id.playername));
        StandIn.tap(options, "Send invitation");
        StandIn.waitFor(options::isFinishing);
        World.Invite sent = InviteOptionsActivityTest.lastInvite(world);
        assertEquals(world.user("bob").id, sent.to);
        assertTrue(sent.rated);

        RecentOpponentActivity recent = InviteOptionsActivityTest.fromInvite("alice", "Invite a recent opponent");
        StandIn.waitFor(() -> StandIn.shown(recent).contains("dave"));
        assertFalse(StandIn.shown(recent).contains("bob"));
        StandIn.tap(recent, "dave");
        options = StandIn.next(recent);
        assertEquals("dave", options.getFieldText(R.id.playername));
    }
}
