/*
 * Tests the account screen and the screens its buttons and menu items start. Each test runs
 * against a fresh World from setUp, logs a user in through StandIn, and opens the loaded screen
 * with account(). It then acts through the tap, type, alert, toast and confirm helpers from
 * LoginActivityTest. It checks the screen and also the World or PrefsStore. A server-side change
 * is proven by a fresh ChessClient login afterwards, so each test shows what the next login needs,
 * not only what the screen displayed.
 */
package com.weldania.chesstime.activity;

import static com.weldania.chesstime.activity.LoginActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weldania.chesstime.ChessTimeMain;
import com.weldania.chesstime.StandIn;
import com.weldania.reversi.core.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Set;

import app.callback.GuestLoginRequest;
import app.core.ChessClient;
import app.core.PrefsStore;
import gameserver.World;

/**
 * The account screen (job 5) and what it opens: change password and user name (job 7), the
 * blocked players (job 9).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

    /**
     * Rebuilt before every test. Tests change its users directly to set up a case, and read them
     * afterwards to check what the app sent.
     */
    private World world;

    @Before
    public void setUp() throws Exception {
        world = StandIn.start();
    }

    /** The account screen as the nav drawer opens it, loaded. */
    static AccountActivity account() {
        AccountActivity account = StandIn.open(AccountActivity.class);
        // The fields are filled from a server response. Until loadingShown drops, they may still
        // be empty. AccountDetailActivityTest reuses this method.
        StandIn.waitFor(() -> !account.loadingShown);
        return account;
    }

    private static boolean login(String name, String password) {
        // Goes straight to the client, with no screen, and yields true only when the server
        // accepts the name and password.
        return ChessClient.getInstance().login(name, password, RuntimeEnvironment.getApplication()).isOk();
    }

    @Test
    public void showsMyStatsLogsOutAndLogsInAgainWhereTheAppAsks() throws Exception {
        StandIn.login("alice");
        AccountActivity account = account();
        World.User alice = world.user("alice");
        assertEquals("alice", text(account, R.id.acct_name));
        assertEquals("" + alice.win, text(account, R.id.txt_wins));
        // The loss share is rounded to a whole percent. For example, 3 wins, 1 loss and 0 draws
        // give 100 * 1 / 4 = 25, shown as "25%". With no games the float division gives NaN, which
        // Math.round turns into 0.
        assertEquals(Math.round(100f * alice.loss / (alice.win + alice.loss + alice.draw)) + "%", text(account, R.id.txt_loss_percent));
        assertEquals("" + alice.rating, text(account, R.id.txt_rating));
        assertEquals("" + alice.peakRating, text(account, R.id.txt_peakrating));

        tap(account, R.string.acc_logout_button);
        Intent home = StandIn.started(account, ChessTimeMain.class);
        assertFalse(ChessClient.getInstance().isLoggedIn());
        // The default "x" makes this fail if the key were absent, so logout must leave the token
        // key in place as an empty string.
        assertEquals("", PrefsStore.getInstance().getString(account, "token", "x"));

        // The game list that the app goes back to asks for a login first, and lists her games after it.
        ActivityController<ChessTimeMain> main = Robolectric.buildActivity(ChessTimeMain.class, home).setup();
        // The rebuilt list has no session, so its first act is to start LoginActivity.
        LoginActivity login = StandIn.next(main.get());
        // The list is paused while the login screen is in front and resumed after that screen
        // finishes. Its resume then reloads with the new session, which is how game 1001 comes to
        // appear.
        main.pause();
        type(login, R.id.username, "alice");
        type(login, R.id.password, "alice-pw");
        tap(login, R.string.login);
        StandIn.waitFor(login::isFinishing);
        main.resume();
        // position gives a negative value until the reloaded list holds game 1001.
        StandIn.waitFor(() -> StandIn.position(main.get(), 1001) >= 0);
    }

    @Test
    public void deletesTheAccountAfterBothConfirmations() throws Exception {
        StandIn.login("alice");
        AccountActivity account = account();
        shadowOf(account).clickMenuItem(R.id.deleteAccount);
        // Deleting asks twice, and the screen finishes only after both answers.
        confirm();
        confirm();
        StandIn.waitFor(account::isFinishing);
        assertEquals("The account has been deleted.", toast());
        // The stored user name becomes the word "deleted" rather than an empty value.
        assertEquals("deleted", PrefsStore.getInstance().getString(account, "username", ""));
        assertFalse(login("alice", "alice-pw"));
    }

    @Test
    public void aGuestSavesItselfAsARealAccount() throws Exception {
        // Becomes a guest through the request alone. The guest id is kept so the test can prove
        // that saving reuses it.
        new GuestLoginRequest().send(RuntimeEnvironment.getApplication());
        long guestId = ChessClient.getInstance().getUserId();
        AccountActivity account = account();
        // A guest has no account settings to open, so that button is hidden.
        assertEquals(View.GONE, account.findViewById(R.id.accountDetailButton).getVisibility());
        tap(account, R.string.acc_save_guest_button);
        CreateAccountActivity create = StandIn.next(account);
        assertEquals(View.VISIBLE, create.findViewById(R.id.guestmessage).getVisibility());
        type(create, R.id.username, "gina");
        type(create, R.id.password, "gina-pw");
        type(create, R.id.password2, "gina-pw");
        tap(create, R.string.create_account);
        StandIn.waitFor(create::isFinishing);
        // The new name belongs to the guest's own id, so saving turns the guest into a real
        // account instead of adding a second user.
        assertEquals(guestId, world.user("gina").id);
        // The default true means this passes only if the flag was written as false.
        assertFalse(PrefsStore.getInstance().getBoolean(create, "isguest", true));
        assertTrue(login("gina", "gina-pw"));
    }

    /** Logged in as alice, the screen that the account screen's menu item opens. */
    private static <T extends BaseActivity> T fromMenu(int item) throws Exception {
        // Every menu test starts from the same loaded account screen as alice.
        StandIn.login("alice");
        AccountActivity account = account();
        shadowOf(account).clickMenuItem(item);
        return StandIn.next(account);
    }

    @Test
    public void changesThePasswordTheNextLoginNeeds() throws Exception {
        ChangePasswordActivity change = fromMenu(R.id.changePassword);
        assertEquals("Change password", StandIn.title(change));
        type(change, R.id.password, "new-pw");
        type(change, R.id.password2, "new-pw2");
        tap(change, R.string.acc_change_button);
        // The mismatch is shown as an alert and the screen stays open, so the second attempt can
        // follow on the same screen.
        assertEquals(change.getString(R.string.password_not_match), alert());
        type(change, R.id.password2, "new-pw");
        tap(change, R.string.acc_change_button);
        StandIn.waitFor(change::isFinishing);
        // After the change, the old password fails and only the new one logs in.
        assertFalse(login("alice", "alice-pw"));
        assertTrue(login("alice", "new-pw"));
    }

    @Test
    public void changesTheUserNameTheNextLoginNeeds() throws Exception {
        ChangeUserNameActivity change = fromMenu(R.id.changeUserName);
        assertEquals("Change username", StandIn.title(change));
        // The field starts filled with the current name.
        assertEquals("alice", text(change, R.id.username));
        type(change, R.id.username, "alicia");
        type(change, R.id.password, "wrong");
        tap(change, R.string.acc_change_button);
        // The server refuses the wrong password, and the screen stays open for a retry.
        assertEquals("The password is not correct.", alert());
        type(change, R.id.password, "alice-pw");
        tap(change, R.string.acc_change_button);
        StandIn.waitFor(change::isFinishing);
        // Once the server accepts, the stored user name follows the rename.
        assertEquals("alicia", PrefsStore.getInstance().getString(change, "username", ""));
        assertTrue(login("alicia", "alice-pw"));
    }

    private static String row(ListView list, int position) {
        // Builds the row freshly, with no recycled view, and joins the name and the rating with a
        // space, for example "bob 1420".
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.name)).getText() + " " + ((TextView) row.findViewById(R.id.rating)).getText();
    }

    @Test
    public void showsUnblocksAndClearsTheBlockedPlayers() throws Exception {
        // This is the live set held by the World. Adding ids here blocks the players before the
        // app loads. The asserts below see the app's removals in this same set.
        Set<Long> blocked = world.user("alice").ignores;
        World.User dave = world.user("dave");
        blocked.add(world.user("bob").id);
        blocked.add(dave.id);
        StandIn.login("alice");
        AccountActivity account = account();
        tap(account, R.string.ignored_players);
        IgnoredListActivity ignored = StandIn.next(account);
        StandIn.waitFor(() -> !ignored.loadingShown);
        assertEquals("Blocked players", StandIn.title(ignored));
        ListView list = ignored.findViewById(R.id.ignoredList);
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is the blocked player whose rating in the World is 1420.
        assertEquals("bob 1420", row(list, 0));

        // Clicking a row asks whether to unblock. After the confirm, the list reloads with one
        // entry left.
        list.performItemClick(null, 0, 0);
        confirm();
        StandIn.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("dave " + dave.rating, row(list, 0));
        // Only dave's id is left on the server.
        assertEquals(Set.of(dave.id), blocked);

        shadowOf(ignored).clickMenuItem(R.id.clearAll);
        confirm();
        StandIn.waitFor(() -> list.getAdapter().getCount() == 0);
        assertTrue(blocked.isEmpty());
        // Once the list is empty, the placeholder text takes its place.
        assertEquals(View.VISIBLE, ignored.findViewById(R.id.noignores).getVisibility());
    }
}
