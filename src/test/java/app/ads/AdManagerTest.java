/*
 * Opens the friend list once under each of four ad codes, then opens the game-over screen with an
 * ad requested. It checks in AdManager's log and load info that loads were tried but no ad was
 * loaded or shown.
 */
package app.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.weldania.chesstime.ChessTimeMain;
import com.weldania.chesstime.StandIn;
import com.weldania.chesstime.activity.FriendListActivity;
import com.weldania.chesstime.activity.GameCompleteActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.ChessClient;
import app.game.Game;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    @After
    public void tearDown() {
        // lastCodeFetch is static, so it is zeroed after the test to keep it from carrying into
        // the next one.
        AdManager.lastCodeFetch = 0;
    }

    @Test
    public void screensWithBannersAndInterstitialsRunOnEveryAdNetworkWithNoAdShown() throws Exception {
        StandIn.start();
        ChessTimeMain main = StandIn.home("alice");
        for (String code : new String[] {"AM", "AT", "S3", "MM"}) {
            // commit writes synchronously, so the code is stored before the screen opens.
            PreferenceManager.getDefaultSharedPreferences(main).edit().putString("acodes2", code + "=10").commit();
            AdManager.lastCodeFetch = 0;
            StandIn.tap(main, "Friends");
            FriendListActivity friends = StandIn.next(main);
            // The wait ends only when getAdCodes reports the code just written and the friend list
            // has loaded carol.
            StandIn.waitFor(() -> AdManager.getAdCodes().equals(code + "=10") && StandIn.shown(friends).contains("carol"));
        }
        assertTrue(AdManager.log.toString(), AdManager.log.toString().contains("Smaato load"));
        assertFalse(AdManager.log.toString(), AdManager.log.toString().contains("loaded"));

        // Game 1003 is fetched from the server through ChessClient and passed in the intent with
        // showAd set.
        Intent over = new Intent().putExtra("showAd", true)
                .putExtra("game", new Game(ChessClient.getInstance().sendGetWithRetry("/jgame/game/1003").getMap()));
        GameCompleteActivity complete = StandIn.launch(GameCompleteActivity.class, over);
        StandIn.waitFor(() -> StandIn.shown(complete).contains("dave"));
        String interstitials = AdManager.getInstance(complete).getAdLoadInfo(complete);
        // Every interstitial entry has to report shows:0, and none may report shows:1.
        assertTrue(interstitials, interstitials.contains(" shows:0") && !interstitials.contains(" shows:1"));
    }
}
