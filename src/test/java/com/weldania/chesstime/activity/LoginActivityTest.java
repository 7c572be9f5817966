/*
 * Tests logging in from the app's first start, refusing wrong or empty passwords, and reaching the
 * terms of use from three account screens. Its static helpers find and tap buttons by their
 * visible text, fill and read fields by id, and read the latest alert or toast, and other tests
 * import them statically. Each test begins with StandIn.start() and no login of its own.
 */
package com.weldania.chesstime.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.weldania.chesstime.ChessTimeMain;
import com.weldania.chesstime.StandIn;
import com.weldania.reversi.core.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.core.ChessClient;
import app.core.PasswordCodec;
import app.core.PrefsStore;

/** Log in (job 1) and the terms (job 10); the helpers of the account screens' tests. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    /** The welcome screen that the first start of the app opens. */
    static Activity welcome() throws Exception {
        // Launching the main screen as the launcher would, with no one logged in, starts the
        // welcome screen, which is returned.
        return StandIn.next(StandIn.launch(ChessTimeMain.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)));
    }

    /** Taps the visible button with this text. */
    static void tap(Activity a, int text) {
        // Searches the whole window, but only a button that is shown and whose text equals the
        // string exactly is found.
        View button = find(a.getWindow().getDecorView(), a.getString(text), Button.class);
        assertNotNull("no button " + a.getString(text), button);
        button.performClick();
    }

    private static View find(View v, String text, Class<? extends TextView> type) {
        // isShown is false when the view or any ancestor is not visible, so hidden views with the
        // same text are skipped.
        if (type.isInstance(v) && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        // Children are searched depth first in order and the first match wins; for a view that is
        // not a group the loop ends at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text, type);
            if (found != null) {
                return found;
            }
        }
        // No match gives null, which tap turns into an assertion failure naming the missing text.
        return null;
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean checked(Activity a, int id) {
        return ((CheckBox) a.findViewById(id)).isChecked();
    }

    /** Waits for an alert and returns its message; the next alert() waits for a new one. */
    static String alert() {
        // StandIn.message() stays null until an alert is up, so this polls for one.
        StandIn.waitFor(() -> StandIn.message() != null);
        String message = StandIn.message();
        // Resetting forgets the shown dialog, so a following alert() waits for a new alert rather
        // than returning this message again.
        ShadowAlertDialog.reset();
        return message;
    }

    /** Answers the question in front with its positive button. */
    static void confirm() {
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        // Reset before the click, so any dialog the positive button opens becomes the new latest
        // one.
        ShadowAlertDialog.reset();
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work that the click posted to the main looper before the caller checks its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void logsInFromTheStartSavingTheChosenOptions() throws Exception {
        Activity welcome = welcome();
        tap(welcome, R.string.welcome_other_login);
        LoginActivity login = StandIn.next(welcome);
        assertEquals("Log in", StandIn.title(login));
        type(login, R.id.username, "alice");
        type(login, R.id.password, "alice-pw");
        // Clicking both boxes ticks them, so the screen saves the password and the automatic login
        // choice.
        login.findViewById(R.id.passwordCheckBox1).performClick();
        login.findViewById(R.id.autoLogin).performClick();
        tap(login, R.string.login);
        StandIn.waitFor(login::isFinishing);
        assertTrue(ChessClient.getInstance().isLoggedIn());
        assertEquals("alice", PrefsStore.getInstance().getString(login, "username", ""));
        // PasswordCodec reads the saved password back from the preferences, and it must decode to
        // the typed value.
        assertEquals("alice-pw", PasswordCodec.loadPassword(PrefsStore.getInstance(), login));

        // The next visit is filled in from what was saved; unticked, nothing stays saved.
        LoginActivity again = StandIn.open(LoginActivity.class);
        assertEquals("alice", text(again, R.id.username));
        assertEquals("alice-pw", text(again, R.id.password));
        assertTrue(checked(again, R.id.autoLogin));
        // The boxes come back ticked from the saved choices, so these clicks untick them.
        again.findViewById(R.id.passwordCheckBox1).performClick();
        again.findViewById(R.id.autoLogin).performClick();
        tap(again, R.string.login);
        StandIn.waitFor(again::isFinishing);
        assertEquals("", PasswordCodec.loadPassword(PrefsStore.getInstance(), again));
        // A default of true makes this fail if the key were removed, so it checks that false was
        // stored.
        assertFalse(PrefsStore.getInstance().getBoolean(again, "autologin", true));
    }

    @Test
    public void refusesAWrongPasswordAndAnEmptyOne() {
        LoginActivity login = StandIn.open(LoginActivity.class);
        type(login, R.id.username, "alice");
        type(login, R.id.password, "guess");
        tap(login, R.string.login);
        // A wrong password goes to the server and comes back as an alert.
        assertEquals("Unknown user name or password.", alert());
        type(login, R.id.password, "");
        tap(login, R.string.login);
        // An empty password is caught by the screen itself and only shown as a toast.
        assertEquals(login.getString(R.string.enter_username_password), toast());
        assertFalse(ChessClient.getInstance().isLoggedIn());
        // Back does not close the login screen.
        login.onBackPressed();
        assertFalse(login.isFinishing());
    }

    @Test
    public void termsOpenFromLoginGuestLoginAndCreateAccount() throws Exception {
        // The same check runs on each screen that shows the disclaimer link.
        for (Class<? extends Activity> from : List.of(LoginActivity.class, GuestLoginActivity.class, CreateAccountActivity.class)) {
            Activity screen = StandIn.open(from);
            screen.findViewById(R.id.disclaimer).performClick();
            DisclaimerActivity terms = StandIn.next(screen);
            assertEquals("Terms of use", StandIn.title(terms));
            // The terms screen must show the full disclaimer text in a visible TextView.
            assertNotNull(find(terms.getWindow().getDecorView(), terms.getString(R.string.disclaimer_text), TextView.class));
        }
    }
}
