/*
 * Tests the account settings screen that the account screen opens. details() goes through the
 * account screen and waits until the server's values are in the fields. The save test changes
 * every field and checks the World's user for the new values. It then opens a second screen to
 * show that the values come back from the server. The other test covers the help pop-ups and the
 * rule that a rename from this screen needs the password.
 */
package com.weldania.chesstime.activity;

import static com.weldania.chesstime.activity.LoginActivityTest.*;
import static org.junit.Assert.*;

import android.widget.Spinner;

import com.weldania.chesstime.StandIn;
import com.weldania.reversi.core.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.AppUtils;
import gameserver.World;

/** Job 6: the account settings, saved on the server and shown again. */
@RunWith(RobolectricTestRunner.class)
public class AccountDetailActivityTest {

    /**
     * Fresh for each test. It is read after saving to see what reached the server.
     */
    private World world;

    @Before
    public void setUp() throws Exception {
        world = StandIn.start();
        // Every test here needs a session, so it is made before each one.
        StandIn.login("alice");
    }

    private AccountDetailActivity details() throws Exception {
        AccountActivity account = AccountActivityTest.account();
        tap(account, R.string.account_detail);
        AccountDetailActivity details = StandIn.next(account);
        // The fields are filled only after loadingShown drops, so reading them sooner would give
        // blanks.
        StandIn.waitFor(() -> !details.loadingShown);
        return details;
    }

    private static Spinner countries(AccountDetailActivity a) {
        // The spinner's items are country codes, so getSelectedItem compares directly with a code
        // such as "US".
        return a.findViewById(R.id.countryCode);
    }

    @Test
    public void savesTheSettingsAndShowsThemAgain() throws Exception {
        AccountDetailActivity details = details();
        assertEquals("Account settings", StandIn.title(details));
        assertEquals("alice@example.com", text(details, R.id.email));
        assertEquals("US", countries(details).getSelectedItem());
        assertTrue(checked(details, R.id.allowTB) && checked(details, R.id.aUKNINV) && checked(details, R.id.auto3Fold));

        type(details, R.id.email, "alice@new.example");
        details.findViewById(R.id.cbHideLocation).performClick();
        details.findViewById(R.id.allowTB).performClick();
        details.findViewById(R.id.aUKNINV).performClick();
        details.findViewById(R.id.auto3Fold).performClick();
        // Selects by index in AppUtils.getCountryCodes. This works only while that list has the
        // same order as the spinner's items.
        countries(details).setSelection(AppUtils.getCountryCodes().indexOf("GB"));
        tap(details, R.string.acc_save_button);
        // The save has finished once the account_update toast shows. Before that, the World may
        // still hold the old values.
        StandIn.waitFor(() -> details.getString(R.string.account_update).equals(toast()));
        World.User alice = world.user("alice");
        assertEquals("alice@new.example", alice.email);
        assertEquals("GB", alice.countryCode);
        // The hide-location box is stored as optOutLocSearch.
        assertTrue(alice.optOutLocSearch);
        assertFalse(alice.allowTB || alice.aUKNINV || alice.autoThreeFold);

        // A new screen rather than the old one, so the values shown must come from the server.
        AccountDetailActivity again = details();
        assertEquals("alice@new.example", text(again, R.id.email));
        assertEquals("GB", countries(again).getSelectedItem());
        assertTrue(checked(again, R.id.cbHideLocation));
        assertFalse(checked(again, R.id.allowTB) || checked(again, R.id.aUKNINV) || checked(again, R.id.auto3Fold));
    }

    @Test
    public void helpPopUpsShowAndARenameNeedsThePassword() throws Exception {
        AccountDetailActivity details = details();
        details.findViewById(R.id.allowTBHelp).performClick();
        assertEquals(details.getString(R.string.allow_tb_help), alert());
        details.findViewById(R.id.aUKNINVHelp).performClick();
        assertEquals(details.getString(R.string.allow_direct_invite_help), alert());
        details.findViewById(R.id.auto3FoldHelp).performClick();
        assertEquals(details.getString(R.string.auto_three_fold_help), alert());
        details.findViewById(R.id.whatsThis).performClick();
        assertEquals("Players near you will not find you in their search.", alert());

        type(details, R.id.name, "alicia");
        tap(details, R.string.acc_save_button);
        // The save stops at the need_pwd_name alert, and no user called alicia exists afterwards.
        assertEquals(details.getString(R.string.need_pwd_name), alert());
        assertNull(world.user("alicia"));
    }
}
