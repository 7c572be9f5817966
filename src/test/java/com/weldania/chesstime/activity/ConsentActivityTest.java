/*
 * Tests the privacy options in the drawer of the game list. They must be absent while the user's
 * country needs no consent. Once the server reports a country that does, the option appears.
 * ConsentActivity shows the stored choice, and the consent tool opens by itself when no choice
 * exists. Pausing and resuming an activity stands for returning to it, and this is what makes the
 * list reload and the consent text refresh.
 */
package com.weldania.chesstime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.weldania.chesstime.ChessTimeMain;
import com.weldania.chesstime.StandIn;
import com.weldania.reversi.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;

import app.consent.ConsentToolActivity;
import app.core.AppUtils;
import gameserver.World;

/**
 * The screen is tall enough that every drawer entry is laid out and can be found by its text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // the whole drawer in view
public class ConsentActivityTest {

    @Test
    public void privacyOptionsOnlyWhereConsentIsRequiredRecordTheChoiceAndReturnToTheGames() throws Exception {
        World world = StandIn.start();
        ChessTimeMain main = StandIn.home("alice");
        StandIn.tap(main, "Games");
        ChessTimeMain us = StandIn.next(main);
        StandIn.waitFor(() -> !us.loadingShown);
        // The user's country needs no consent, so the option is not offered.
        assertFalse(StandIn.shown(us).contains("Privacy options"));

        // alice moves to Germany: the next list tells the app, and the next screen offers the options
        world.user("alice").countryCode = "DE";
        // A pause followed by a resume makes the list load again, and that load carries the new
        // country.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(us);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(us);
        // The app takes the country from the server's answer, so the test polls until the applied
        // code changes.
        StandIn.waitFor(() -> AppUtils.getAppliedCountryCode().equals("DE"));
        StandIn.tap(us, "Games");
        // The option is looked for on a new list screen, because the screen already open was built
        // before the change.
        ChessTimeMain de = StandIn.next(us);
        StandIn.tap(de, "Privacy options");
        ConsentActivity consent = StandIn.next(de);
        TextView text = consent.findViewById(R.id.constent_string);
        assertEquals("You have not made a choice about personalised ads yet.", text.getText().toString());

        // no choice yet: the consent tool opens by itself
        ConsentToolActivity tool = StandIn.next(consent);
        StandIn.tap(tool, "Agree");
        assertTrue(tool.isFinishing());
        // The choice is read again when the screen resumes, so the text is checked after this
        // pause and resume.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(consent);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(consent);
        // Only the start is compared, because the rest of the text is the date of the choice.
        assertTrue(text.getText().toString().startsWith("You agreed to personalised ads on "));

        StandIn.tap(consent, "Change privacy choices");
        StandIn.started(consent, ConsentToolActivity.class);
        StandIn.tap(consent, "Back to games");
        // The two buttons start the consent tool again and the game list.
        StandIn.started(consent, ChessTimeMain.class);
    }
}
