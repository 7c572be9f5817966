/*
 * Tests the dashboard. One test checks which screen each button opens. Another checks that the
 * dashboard reads the account level from the server. A third checks that it sends a logged-out
 * user to the login screen. The last checks when the rate prompt shows, which depends on the
 * launch count and the first-launch time kept in the "apprater" preferences, and on the
 * "dontshowagain" flag that No thanks sets.
 */
package com.weldania.chesstime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldania.chesstime.ChessTimeMain;
import com.weldania.chesstime.StandIn;
import com.weldania.reversi.core.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import billing.ServerAccountSupport;

@RunWith(RobolectricTestRunner.class)
public class DashBoardActivityTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    @Test
    public void dashboardButtonsOpenTheirScreens() throws Exception {
        ChessTimeMain main = StandIn.home("alice");
        StandIn.tap(main, "About");
        AboutActivity about = StandIn.next(main);
        StandIn.tap(about, "Dashboard");
        DashBoardActivity dash = StandIn.next(about);
        // Each entry pairs a button id with the screen class it must start.
        Object[][] buttons = {{R.id.games, ChessTimeMain.class}, {R.id.invite, InviteActivity.class},
                {R.id.friends, FriendListActivity.class}, {R.id.account, AccountActivity.class},
                {R.id.options, GamePreferenceActivity.class}, {R.id.about, AboutActivity.class},
                {R.id.help, HelpActivity.class}, {R.id.newsRow, NewsActivity.class}};
        for (Object[] button : buttons) {
            dash.findViewById((Integer) button[0]).performClick();
            StandIn.started(dash, (Class) button[1]);
        }
        // The leader board is checked by its content after loading, not only by being started.
        dash.findViewById(R.id.leaders).performClick();
        LeaderBoardActivity leaders = StandIn.next(dash);
        StandIn.waitFor(() -> StandIn.shown(leaders).contains("bob"));
    }

    @Test
    public void dashboardTakesTheAccountLevelTheServerKeeps() throws Exception {
        StandIn.login("carol");
        DashBoardActivity dash = StandIn.open(DashBoardActivity.class);
        // The server keeps carol's account as premium, and the dashboard picks this up after
        // opening.
        StandIn.waitFor(() -> ServerAccountSupport.instance.isPremium());
        assertTrue(((TextView) dash.findViewById(R.id.myName)).getText().toString().startsWith("carol"));
    }

    @Test
    public void withoutLoginTheDashboardSendsTheUserToLogIn() throws Exception {
        DashBoardActivity dash = StandIn.open(DashBoardActivity.class);
        // Without a session, opening the dashboard starts the login screen.
        StandIn.started(dash, LoginActivity.class);
    }

    @Test
    public void ratePromptComesAtTheFifteenthLaunchAfterFiveDaysAndNotAfterNoThanks() throws Exception {
        StandIn.login("alice");
        SharedPreferences rater = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
        // A count of 13 and a first launch six days ago. If each open counts as a launch, as the
        // test name implies, this open is only the 14th, so no prompt shows.
        rater.edit().putLong("launch_count", 13).putLong("date_firstlaunch", System.currentTimeMillis() - 6L * 86400000L).commit();
        StandIn.open(DashBoardActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
        // Now the count is high enough but only four days have passed, so there is still no
        // prompt.
        rater.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 4L * 86400000L).commit();
        StandIn.open(DashBoardActivity.class);
        assertNull(ShadowDialog.getLatestDialog());

        // Back to 14 and six days, so this open is the fifteenth launch after more than five days,
        // and the prompt shows.
        rater.edit().putLong("launch_count", 14).putLong("date_firstlaunch", System.currentTimeMillis() - 6L * 86400000L).commit();
        StandIn.open(DashBoardActivity.class);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        LinearLayout buttons = (LinearLayout) ((ViewGroup) prompt.findViewById(android.R.id.content)).getChildAt(0);
        // The buttons sit in the first child of the dialog content, and No thanks is child 5.
        Button noThanks = (Button) buttons.getChildAt(5);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.rate_no_thanks), noThanks.getText().toString());
        noThanks.performClick();
        // No thanks stores dontshowagain, which keeps the prompt away for good.
        assertTrue(rater.getBoolean("dontshowagain", false));
        // Forgets the earlier dialog, so the null check below sees only what the next open shows.
        ShadowDialog.reset();
        StandIn.open(DashBoardActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
