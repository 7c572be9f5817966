package com.weldania.chesstime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * README's start command (kept out of the test run): starts the stand-in game server, points the
 * app at it, launches ChessTimeMain as Android does, follows the screens it opens, lets their
 * loading finish and prints what the screen in front shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandIn.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = StandIn.launch(ChessTimeMain.class, launch);
        // Stops at the first screen still running, or at a finished screen that started nothing.
        while (screen.isFinishing() && shadowOf(screen).peekNextStartedActivity() != null) {
            screen = StandIn.next(screen);
        }
        final Activity shown = screen;
        // Screens outside BaseActivity have no loading flag, so the wait ends at once for them.
        StandIn.waitFor(() -> !(shown instanceof com.weldania.chesstime.activity.BaseActivity)
                || !((com.weldania.chesstime.activity.BaseActivity) shown).loadingShown);
        StringBuilder out = new StringBuilder("\n=== " + shown.getClass().getSimpleName() + " ===\n");
        print(shown.getWindow().getDecorView(), out);
        System.out.println(out);
    }

    private static void print(View view, StringBuilder out) {
        // Hidden views are skipped along with their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof Toolbar && ((Toolbar) view).getTitle() != null) {
            out.append("[title] ").append(((Toolbar) view).getTitle()).append('\n');
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Buttons are marked to tell them apart from plain text; empty texts were already left
            // out by the check above.
            out.append(view instanceof android.widget.Button ? "[button] " : "")
                    .append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), out);
            }
        }
    }
}
