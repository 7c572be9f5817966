/*
 * Checks the form that reports a game. A missing title, or a description too short, gives a
 * message that starts with the faulty field's name, and nothing is started. A valid form starts an
 * activity whose EXTRA_INTENT is a SEND mail. Its subject is the title, and its text is the
 * description followed by the game's PGN between [pgn] and [/pgn] lines.
 */
package com.weldania.chesstime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.weldania.chesstime.StandIn;
import com.weldania.reversi.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SendBadChessActivityTest {

    /**
     * The body is long enough to pass the length check on the description, while "Too short."
     * fails that check.
     */
    private static final String BODY = "Two moves by white and the queen mates at once on the h4 square.";

    @Test
    public void theMailCarriesTheGamesPgnOnlyForAValidForm() throws Exception {
        StandIn.start();
        StandIn.login("alice");
        SendBadChessActivity bad = StandIn.open(SendBadChessActivity.class, 1003);

        ((EditText) bad.findViewById(R.id.badinput)).setText(BODY);
        bad.findViewById(R.id.badsend).performClick();
        assertTrue(StandIn.message().startsWith("The title"));
        ((EditText) bad.findViewById(R.id.badtitle)).setText("Fool's mate");
        ((EditText) bad.findViewById(R.id.badinput)).setText("Too short.");
        bad.findViewById(R.id.badsend).performClick();
        assertTrue(StandIn.message().startsWith("The description"));
        // Neither refused attempt started any activity.
        assertNull(shadowOf(bad).getNextStartedActivity());

        ((EditText) bad.findViewById(R.id.badinput)).setText(BODY);
        bad.findViewById(R.id.badsend).performClick();
        // The mail is not started at once on the click, so the test polls for it.
        StandIn.waitFor(() -> shadowOf(bad).peekNextStartedActivity() != null);
        Intent mail = shadowOf(bad).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Fool's mate", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The PGN must carry the White header and the full movetext with the result, 1.f3 e5 2.g4
        // Qh4+ 0-1.
        assertTrue(text, text.startsWith(BODY + "\n[pgn]\n") && text.contains("[White \"dave\"]")
                && text.contains("1.f3 e5 2.g4 Qh4+ 0-1") && text.endsWith("[/pgn]\n"));
    }
}
