package com.weldania.chesstime.activity;

import static com.weldania.chesstime.StandIn.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import gameserver.World;

/** Job 4: my invites lists what I sent and revokes one. Nothing in the app opens this screen. */
@RunWith(RobolectricTestRunner.class)
public class MyInvitesActivityTest {

    @Test
    public void listsMySentInvitesAndRevokesOne() throws Exception {
        World world = start();
        login("alice");
        MyInvitesActivity mine = launch(MyInvitesActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyInvitesActivity.class));
        waitFor(() -> shown(mine).contains("dave"));
        tap(mine, "dave");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to revoke the invitation to 'dave'", shadowOf(confirm).getMessage());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(mine::isFinishing);
        assertFalse(world.invites.containsKey(502L));
    }
}
