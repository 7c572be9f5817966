/*
 * Opens About from the logged-in game list, checks the version line and that Disclaimer starts the
 * disclaimer screen.
 */
package com.weldania.chesstime.activity;

import static org.junit.Assert.assertTrue;

import com.weldania.chesstime.ChessTimeMain;
import com.weldania.chesstime.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheDisclaimer() throws Exception {
        ChessTimeMain main = StandIn.home("alice");
        StandIn.tap(main, "About");
        AboutActivity about = StandIn.next(main);
        // The shown text is also the failure message, so a failed check prints the whole screen.
        assertTrue(StandIn.shown(about), StandIn.shown(about).contains("Chess Time 1.0\n"));
        StandIn.tap(about, "Disclaimer");
        // Fails by timeout if no DisclaimerActivity intent is started.
        StandIn.started(about, DisclaimerActivity.class);
    }
}
