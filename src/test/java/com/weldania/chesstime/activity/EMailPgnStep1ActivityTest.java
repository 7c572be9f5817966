/*
 * Walks the account screens under Robolectric to the step-one screen for e-mailing PGN. It checks
 * that a free account is sent to the store and stores no address. It checks that a premium account
 * saves its address and the comment choice, then verifies the address with the code the server
 * holds. setUp builds a new World before each test. The step1 helper gives both tests the same
 * route through Account. Assertions read the World's user records straight after the screens act.
 */
package com.weldania.chesstime.activity;

import static com.weldania.chesstime.activity.LoginActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.weldania.chesstime.ChessTimeMain;
import com.weldania.chesstime.StandIn;
import com.weldania.reversi.core.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import billing.ServerAccountSupport;
import gameserver.World;

/** Job 8: PGN by e-mail; the premium gate, the settings, sending and verifying the code. */
@RunWith(RobolectricTestRunner.class)
public class EMailPgnStep1ActivityTest {

    /**
     * The World from StandIn.start, kept so a test can read the server-side user record after the
     * screens have acted.
     */
    private World world;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so no test sees a World changed by another.
        world = StandIn.start();
    }

    /** From the launcher through Account, which shows the kind of account, to Email PGN of games. */
    private EMailPgnStep1Activity step1(ChessTimeMain main, String kind) throws Exception {
        StandIn.tap(main, "Account");
        AccountActivity account = StandIn.next(main);
        // The account type label may not be filled while the screen is still loading, so it is
        // read only after loading ends.
        StandIn.waitFor(() -> !account.loadingShown);
        // Checking the label first makes a wrong account level fail here, not later on the PGN
        // screen.
        assertEquals(kind, text(account, R.id.acct_name_type));
        tap(account, R.string.acc_pgn_button);
        EMailPgnStep1Activity step1 = StandIn.next(account);
        // The same loading wait on step one, so callers see the premium prompt in its final state.
        StandIn.waitFor(() -> !step1.loadingShown);
        return step1;
    }

    @Test
    public void aFreeAccountIsSentToTheStore() throws Exception {
        EMailPgnStep1Activity step1 = step1(StandIn.home("alice"), "Standard Account");
        // A standard account gets the premium prompt on the step-one screen.
        assertEquals(View.VISIBLE, step1.findViewById(R.id.premium_prompt).getVisibility());
        type(step1, R.id.email, "alice@games.example");
        tap(step1, R.string.acc_save_button);
        // Saving from a free account must open StoreActivity; a null pgnEmail afterwards shows
        // nothing was stored.
        StandIn.started(step1, StoreActivity.class);
        assertNull(world.user("alice").pgnEmail);
    }

    @Test
    public void aPremiumAccountSavesAndVerifiesItsAddress() throws Exception {
        // The launcher's game list learns the account level that the server keeps.
        ChessTimeMain main = StandIn.home("carol");
        // Blocks until the premium flag is set, so step1's label check reads the premium text and
        // not the standard one.
        StandIn.waitFor(ServerAccountSupport.instance::isPremium);
        EMailPgnStep1Activity step1 = step1(main, "Premium Account");
        assertEquals("Email PGN of finished games", StandIn.title(step1));
        assertEquals(View.GONE, step1.findViewById(R.id.premium_prompt).getVisibility());
        type(step1, R.id.email, "carol@games.example");
        // Clicking add_chat is what makes pgnComments true on the server once the address is
        // saved.
        step1.findViewById(R.id.add_chat).performClick();
        tap(step1, R.string.acc_save_button);
        // The save toast marks the server's answer; the World fields are read only after it.
        StandIn.waitFor(() -> step1.getString(R.string.pgn_save_1).equals(toast()));
        World.User carol = world.user("carol");
        assertEquals("carol@games.example", carol.pgnEmail);
        assertTrue(carol.pgnComments);

        tap(step1, R.string.auto_email_step2);
        EMailPgnStep2Activity step2 = StandIn.next(step1);
        shadowOf(step2).setIsTaskRoot(false);
        assertEquals("Verify email address", StandIn.title(step2));
        tap(step2, R.string.acc_send_code_button);
        StandIn.waitFor(() -> step2.getString(R.string.verification_code_sent).equals(toast()));
        // A wrong code must raise the alert and leave both the verified flag and the screen
        // unchanged.
        type(step2, R.id.code, "12");
        tap(step2, R.string.acc_verify_code_button);
        assertEquals("The code is not correct.", alert());
        assertFalse(carol.pgnVerified || step2.isFinishing());
        // The right code is taken from the World's user record, so the test needs no rule for how
        // codes are made.
        type(step2, R.id.code, carol.pgnCode);
        tap(step2, R.string.acc_verify_code_button);
        // The screen finishing is the sign that verification succeeded.
        StandIn.waitFor(step2::isFinishing);
        assertTrue(carol.pgnVerified);
    }
}
