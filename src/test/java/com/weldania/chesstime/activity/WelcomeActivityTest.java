/*
 * Each test starts the main screen from a launcher intent with no login done. That screen finishes
 * itself and opens the welcome screen, which setUp keeps. The tests page through the welcome
 * panels, log in with good, wrong and empty credentials, play as a guest, and return from account
 * creation to the login screen exactly once. login fills both fields and taps the login button
 * through LoginActivityTest's tap helper.
 */
package com.weldania.chesstime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.weldania.chesstime.ChessTimeMain;
import com.weldania.chesstime.StandIn;
import com.weldania.reversi.core.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.adapters.ListItem;
import app.core.AppUtils;
import app.core.ChessClient;
import app.core.PrefsStore;
import app.game.Game;
import gameserver.World;

/** The first run (issue 3, jobs 1, 1b, 1c): the launcher opens the welcome screen. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private World world;
    private WelcomeActivity welcome;

    @Before
    public void setUp() throws Exception {
        world = StandIn.start();
        ChessTimeMain main = StandIn.launch(ChessTimeMain.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // With nobody logged in, the main screen must close at once and hand over to the welcome
        // screen.
        assertTrue(main.isFinishing());
        welcome = StandIn.next(main);
    }

    @Test
    public void firstRunPagesThroughThePanelsToTheLastWhichShowsNoNext() throws Exception {
        ViewPager pager = welcome.findViewById(R.id.view_pager);
        LinearLayout dots = welcome.findViewById(R.id.layoutDots);
        Button next = welcome.findViewById(R.id.btn_next);
        // There is one dot for each of the two panels, and only the current panel's dot has the
        // active colour.
        assertEquals(2, dots.getChildCount());
        assertActiveDot(dots, 0);
        next.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertActiveDot(dots, 1);
        // On the last panel the next button is gone, not merely disabled.
        assertEquals(View.GONE, next.getVisibility());
    }

    @Test
    public void loginOpensTheListOfThatUser() throws Exception {
        login("bob", "bob-pw");
        StandIn.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        ChessTimeMain main = StandIn.next(welcome);
        ListView list = main.findViewById(R.id.gameList);
        StandIn.waitFor(() -> list.getCount() > 0);
        // The list item at index 1 carries game 1001, whose opponent is the other test user.
        Object game = ((ListItem) list.getAdapter().getItem(1)).getPayload();
        assertEquals(1001, ((Game) game).getId());
        assertEquals("alice", ((Game) game).getOpponentName());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndEmptyFieldsAreRefused() throws Exception {
        login("bob", "");
        login("", "bob-pw");
        // Each empty-field attempt is refused with its own toast, so two toasts exist and both
        // carry the same prompt.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Please enter a username and password", ShadowToast.getTextOfLatestToast());
        login("bob", "wrong");
        StandIn.waitFor(() -> StandIn.message() != null);
        assertEquals("Unknown user name or password.", StandIn.message());
        // Only the third attempt reached the server.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertFalse(ChessClient.getInstance().isLoggedIn());
        assertFalse(welcome.isFinishing());
        assertNull(shadowOf(welcome).peekNextStartedActivity());
    }

    @Test
    public void guestPlaysAndGetsTheList() throws Exception {
        // The user count is taken first so the test can require that guest play adds exactly one
        // user on the server.
        int users = world.users.size();
        LoginActivityTest.tap(welcome, R.string.existingguest);
        StandIn.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        ChessTimeMain main = StandIn.next(welcome);
        StandIn.waitFor(() -> ((ListView) main.findViewById(R.id.gameList)).getCount() > 0);
        assertEquals(users + 1, world.users.size());
        assertTrue(AppUtils.isGuestLogin());
    }

    @Test
    public void anAccountCreatedFromHereOpensTheLoginScreenOnce() throws Exception {
        // A separate screen is built here so the test can pause and resume it through its
        // controller.
        ActivityController<WelcomeActivity> screen = Robolectric.buildActivity(WelcomeActivity.class).setup();
        StandIn.tap(screen.get(), "Create account");
        StandIn.started(screen.get(), CreateAccountActivity.class);
        // Storing a user name in the preferences marks the account as created, so the next resume
        // starts LoginActivity.
        PrefsStore.getInstance().setString(screen.get(), "username", "newbie");
        screen.pause().resume();
        StandIn.started(screen.get(), LoginActivity.class);
        // A second resume starts nothing, so the login screen opens only once.
        screen.pause().resume();
        assertNull(shadowOf(screen.get()).peekNextStartedActivity());
    }

    /**
     * Compares each dot's text colour with dot_active: only the dot at index active may have it.
     */
    private void assertActiveDot(LinearLayout dots, int active) {
        int on = welcome.getResources().getColor(R.color.dot_active);
        for (int i = 0; i < dots.getChildCount(); i++) {
            assertEquals(i == active, ((TextView) dots.getChildAt(i)).getCurrentTextColor() == on);
        }
    }

    /**
     * Both fields are overwritten on every call, so an empty argument really leaves its field
     * empty.
     */
    private void login(String name, String password) {
        ((EditText) welcome.findViewById(R.id.username)).setText(name);
        ((EditText) welcome.findViewById(R.id.password)).setText(password);
        LoginActivityTest.tap(welcome, R.string.login);
    }
}
