/*
 * Checks the screen of invites the logged-in user has sent. Once the invited user appears in the
 * list, tapping that row asks for confirmation. The positive answer revokes the invite and closes
 * the screen, and afterwards the world no longer holds invite 502.
 */
package com.weldania.chesstime.activity;

import static com.weldania.chesstime.StandIn.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.World;

/** Job 4: my invites lists what I sent and revokes one. Nothing in the app opens this screen. */
@RunWith(RobolectricTestRunner.class)
public class MyInvitesActivityTest {

    @Test
    public void listsMySentInvitesAndRevokesOne() throws Exception {
        World world = start();
        login("alice");
        MyInvitesActivity mine = open(MyInvitesActivity.class);
        waitFor(() -> shown(mine).contains("dave"));
        tap(mine, "dave");
        assertEquals("Do you want to revoke the invitation to 'dave'", message());
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor(mine::isFinishing);
        assertFalse(world.invites.containsKey(502L));
    }
}
