/*
 * Tests guest login behind a birth-year question: a year old enough logs in as a new guest, and a
 * year ten years back is refused. guestBornIn walks from the login screen to the guest screen,
 * answers the year question and then taps the guest button a second time, which is when the login
 * is tried. The World returned by StandIn.start holds the server's users, so the tests check both
 * the saved preferences and the account created there.
 */
package com.weldania.chesstime.activity;

import static com.weldania.chesstime.activity.LoginActivityTest.*;
import static org.junit.Assert.*;

import com.weldania.chesstime.ChessTimeMain;
import com.weldania.chesstime.StandIn;
import com.weldania.reversi.core.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import app.core.AppUtils;
import app.core.ChessClient;
import app.core.PrefsStore;
import gameserver.World;

/** Job 2: guest login behind the birth-year gate. */
@RunWith(RobolectricTestRunner.class)
public class GuestLoginActivityTest {

    private World world;

    @Before
    public void setUp() throws Exception {
        world = StandIn.start();
    }

    /** From the login screen to the guest login, which asks the birth year first; then login again. */
    private GuestLoginActivity guestBornIn(int year) throws Exception {
        LoginActivity login = StandIn.open(LoginActivity.class);
        tap(login, R.string.acc_back_to_guest);
        GuestLoginActivity guest = StandIn.next(login);
        assertEquals("Play as guest", StandIn.title(guest));
        // The first tap only asks for the birth year; the birth screen closes on continue and
        // leaves the guest screen in front.
        tap(guest, R.string.existingguest);
        BirthQuestionActivity birth = StandIn.next(guest);
        assertEquals("Your age", StandIn.title(birth));
        type(birth, R.id.editYear, "" + year);
        tap(birth, R.string.acc_continue);
        assertTrue(birth.isFinishing());
        tap(guest, R.string.existingguest);
        return guest;
    }

    @Test
    public void oldEnoughPlaysAsGuest() throws Exception {
        GuestLoginActivity guest = guestBornIn(1990);
        StandIn.started(guest, ChessTimeMain.class);
        assertTrue(PrefsStore.getInstance().getBoolean(guest, "isguest", false));
        // The saved username is looked up among the server's users, so the guest account must
        // exist there with the same id the client now holds.
        World.User me = world.user(PrefsStore.getInstance().getString(guest, "username", ""));
        assertTrue(me.guest);
        assertEquals(me.id, ChessClient.getInstance().getUserId());
    }

    @Test
    public void tooYoungIsRefused() throws Exception {
        GuestLoginActivity guest = guestBornIn(Calendar.getInstance().get(Calendar.YEAR) - 10);
        assertEquals("Sorry, You do not meet the age requirements for playing Chess Time", alert());
        // A refused year leaves the app still needing a birth date, no one logged in and no guest
        // account on the server.
        assertTrue(AppUtils.needsBirthDate());
        assertFalse(ChessClient.getInstance().isLoggedIn());
        assertTrue(world.users.values().stream().noneMatch(u -> u.guest));
    }
}
