package com.weldania.chesstime.activity;

import static org.junit.Assert.assertTrue;

import com.weldania.chesstime.ChessTimeMain;
import com.weldania.chesstime.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilityActivityTest {

    @Test
    public void diagnosticsShowTheDeviceAccountCountryRequestsAndAdHistory() throws Exception {
        StandIn.start();
        ChessTimeMain main = StandIn.home("alice");
        StandIn.tap(main, "About");
        AboutActivity about = StandIn.next(main);
        StandIn.tap(about, "Diagnostics");
        UtilityActivity utility = StandIn.next(about);
        String shown = StandIn.shown(utility);
        for (String part : new String[] {"Chess Time 1.0\n", "Name: Standard Account\n", "Init:", ", Locale:US, Applied:US\n",
                "Provider"}) {
            assertTrue(part + " in " + shown, shown.contains(part));
        }
        assertTrue(shown, shown.matches("(?s).*\nH:\\d+ S:[1-9]\\d* SD:\\d+\n.*"));
        StandIn.tap(utility, "Ad history");
        StandIn.waitFor(() -> "Init applovinMax started!".equals(ShadowToast.getTextOfLatestToast()));
    }
}
