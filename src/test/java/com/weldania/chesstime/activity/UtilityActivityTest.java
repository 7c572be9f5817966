/*
 * Opens the diagnostics screen directly after login and checks that its text holds the version
 * line, the account name, the init and locale lines, the provider, and a line of H, S and SD
 * counts. Tapping Ad history must then show a toast once ad initialisation has started.
 */
package com.weldania.chesstime.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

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
        StandIn.home("alice");
        // Nothing in the app opens the diagnostics screen: it is started as Android would.
        UtilityActivity utility = StandIn.open(UtilityActivity.class);
        String shown = StandIn.shown(utility);
        for (String part : new String[] {"Chess Time 1.0\n", "Name: Standard Account\n", "Init:", ", Locale:US, Applied:US\n",
                "Provider"}) {
            assertTrue(part + " in " + shown, shown.contains(part));
        }
        // (?s) lets the dots match across line breaks, so the count line may sit anywhere in the
        // text. S:[1-9]\d* rejects a zero count: "H:3 S:12 SD:0" passes, while "H:3 S:0 SD:0"
        // fails.
        assertTrue(shown, shown.matches("(?s).*\nH:\\d+ S:[1-9]\\d* SD:\\d+\n.*"));
        StandIn.tap(utility, "Ad history");
        StandIn.waitFor(() -> "Init applovinMax started!".equals(ShadowToast.getTextOfLatestToast()));
    }
}
