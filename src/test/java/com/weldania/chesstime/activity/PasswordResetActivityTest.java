/*
 * Covers the two recovery forms reached from the login screen: one mails the user name and the
 * other mails a reset link. Each mail is recorded in the world's outbox as "address: text", in the
 * order sent. The second test checks that empty fields are refused before any request, with an
 * alert built from a resource string. Server refusals appear in an alert using the server's own
 * wording, the form stays open and nothing is mailed. tap and type are the helpers of
 * LoginActivityTest.
 */
package com.weldania.chesstime.activity;

import static com.weldania.chesstime.activity.LoginActivityTest.*;
import static org.junit.Assert.*;

import com.weldania.chesstime.StandIn;
import com.weldania.reversi.core.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import gameserver.World;

/** Job 4: forgot username and password reset, both reached from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetActivityTest {

    private World world;

    @Before
    public void setUp() throws Exception {
        world = StandIn.start();
    }

    @Test
    public void mailsTheUsernameAndTheResetLink() throws Exception {
        LoginActivity login = StandIn.open(LoginActivity.class);
        tap(login, R.string.acc_forgot_username);
        ForgotUsernameActivity forgot = StandIn.next(login);
        type(forgot, R.id.email, "bob@example.com");
        tap(forgot, R.string.acc_send_username);
        StandIn.waitFor(forgot::isFinishing);
        // The form closes only after the request succeeds, and the toast then tells the user to
        // check their mail.
        assertEquals(forgot.getString(R.string.check_email), toast());

        tap(login, R.string.acc_forgot_password);
        PasswordResetActivity reset = StandIn.next(login);
        type(reset, R.id.username, "bob");
        type(reset, R.id.email, "bob@example.com");
        tap(reset, R.string.acc_send_password);
        StandIn.waitFor(reset::isFinishing);
        // The first entry comes from the forgot-username form and the second from the reset form.
        assertEquals(List.of("bob@example.com: your user name is bob", "bob@example.com: reset your password"), world.outbox);
    }

    @Test
    public void refusesEmptyFieldsAndShowsTheServersAnswer() {
        ForgotUsernameActivity forgot = StandIn.open(ForgotUsernameActivity.class);
        tap(forgot, R.string.acc_send_username);
        // No address has been typed yet, so the local prompt appears and no request is sent.
        assertEquals(forgot.getString(R.string.email_instr), alert());
        type(forgot, R.id.email, "nobody@example.com");
        tap(forgot, R.string.acc_send_username);
        // An unknown address gets past the local check, and the server's message is shown as it
        // was sent.
        assertEquals("No account uses that e-mail address.", alert());
        assertFalse(forgot.isFinishing());

        PasswordResetActivity reset = StandIn.open(PasswordResetActivity.class);
        type(reset, R.id.username, "bob");
        tap(reset, R.string.acc_send_password);
        // A user name without an address is refused locally with the prompt that asks for both
        // fields.
        assertEquals(reset.getString(R.string.please_enter_name_and_email), alert());
        type(reset, R.id.email, "alice@example.com");
        tap(reset, R.string.acc_send_password);
        // Both fields are now filled but belong to different accounts, so the server refuses them.
        assertEquals("The user name and e-mail address do not match.", alert());
        assertFalse(reset.isFinishing());
        // None of the four refused attempts produced a mail.
        assertTrue(world.outbox.isEmpty());
    }
}
