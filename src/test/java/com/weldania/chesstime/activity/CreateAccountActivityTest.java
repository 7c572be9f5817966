/*
 * Tests creating an account. The happy path starts on the welcome screen: it checks a taken name
 * and a free one, creates the account, and logs in with it from the login screen that the welcome
 * screen opens on its return. The other test shows that empty or unmatched fields are refused with
 * alerts and that no user is made. Helpers come from LoginActivityTest, and the World is rebuilt
 * before each test.
 */
package com.weldania.chesstime.activity;

import static com.weldania.chesstime.activity.LoginActivityTest.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.view.View;

import com.weldania.chesstime.StandIn;
import com.weldania.reversi.core.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.ChessClient;
import gameserver.World;

/** Job 3: create an account, and it can log in. */
@RunWith(RobolectricTestRunner.class)
public class CreateAccountActivityTest {

    /**
     * Read after a create to see whether the server holds the user.
     */
    private World world;

    @Before
    public void setUp() throws Exception {
        world = StandIn.start();
    }

    @Test
    public void checksTheNameCreatesTheAccountAndLogsIn() throws Exception {
        Activity welcome = welcome();
        tap(welcome, R.string.create_account);
        CreateAccountActivity create = StandIn.next(welcome);
        assertEquals("Create account", StandIn.title(create));
        type(create, R.id.username, "bob");
        create.findViewById(R.id.checkName).performClick();
        // A taken name comes back as an alert right away.
        assertEquals("bob is already taken.", alert());
        type(create, R.id.username, "frank");
        create.findViewById(R.id.checkName).performClick();
        // A free name is reported in a toast that comes later, so the test polls for it.
        StandIn.waitFor(() -> "frank is available.".equals(toast()));
        type(create, R.id.password, "frank-pw");
        type(create, R.id.password2, "frank-pw");
        tap(create, R.string.create_account);
        StandIn.waitFor(create::isFinishing);
        // Creating finishes the screen and says so in a toast.
        assertEquals(create.getString(R.string.account_created), toast());

        // Back on the welcome screen, the login opens with the new account filled in.
        Instrumentation android = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        android.callActivityOnPause(welcome);
        android.callActivityOnResume(welcome);
        LoginActivity login = StandIn.next(welcome);
        assertEquals("frank", text(login, R.id.username));
        tap(login, R.string.login);
        StandIn.waitFor(login::isFinishing);
        // The session now belongs to the new user's id.
        assertEquals(world.user("frank").id, ChessClient.getInstance().getUserId());
    }

    @Test
    public void refusesEmptyOrMismatchedFieldsBeforeAnyRequest() {
        CreateAccountActivity create = StandIn.open(CreateAccountActivity.class);
        // Opened directly, not as a guest, so the guest notice is not shown.
        assertNotEquals(View.VISIBLE, create.findViewById(R.id.guestmessage).getVisibility());
        tap(create, R.string.create_account);
        // Each missing field stops the request with its own alert, first the name, then the
        // password.
        assertEquals(create.getString(R.string.name_missing), alert());
        create.findViewById(R.id.checkName).performClick();
        assertEquals(create.getString(R.string.name_missing), alert());
        type(create, R.id.username, "frank");
        tap(create, R.string.create_account);
        assertEquals(create.getString(R.string.password_missing), alert());
        type(create, R.id.password, "frank-pw");
        // A trailing space makes the two entries differ, so they are compared as typed, with no
        // trimming.
        type(create, R.id.password2, "frank-pw ");
        tap(create, R.string.create_account);
        assertEquals(create.getString(R.string.passwords_must_match), alert());
        // None of the refused attempts created the user.
        assertNull(world.user("frank"));
    }
}
