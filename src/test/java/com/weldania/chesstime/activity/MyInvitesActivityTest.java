package com.weldania.chesstime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.weldania.chesstime.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import gameserver.World;

/** Job 4: my invites lists what I sent and revokes one. */
@RunWith(RobolectricTestRunner.class)
public class MyInvitesActivityTest {

    @Test
    public void listsMySentInvitesAndRevokesOne() throws Exception {
        World world = StandIn.start();
        StandIn.login("alice");
        MyInvitesActivity mine = StandIn.launch(MyInvitesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyInvitesActivity.class));
        StandIn.waitFor(() -> StandIn.shown(mine).contains("dave"));
        StandIn.tap(mine, "dave");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to revoke the invitation to 'dave'", shadowOf(confirm).getMessage());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(mine::isFinishing);
        assertFalse(world.invites.containsKey(502L));
    }
}
