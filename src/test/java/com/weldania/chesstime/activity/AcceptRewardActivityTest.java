/*
 * Checks the reward banner on the game list from offer to expiry. The World returned by
 * StandIn.start offers the reward, and the home screen shows the reward image. Tapping the image
 * opens AcceptRewardActivity, and accepting it makes the countdown text appear. To reach expiry, a
 * past end time is written into the default shared preferences, and the list has to notice this by
 * itself.
 */
package com.weldania.chesstime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.weldania.chesstime.ChessTimeMain;
import com.weldania.chesstime.StandIn;
import com.weldania.reversi.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AcceptRewardActivityTest {

    @Test
    public void acceptedRewardCountsDownOnTheGameListAndEndsWhenItsTimeIsUp() throws Exception {
        StandIn.start().user("alice").rewardOffered = true;
        ChessTimeMain main = StandIn.home("alice");
        View image = main.findViewById(R.id.rewardImage);
        TextView left = main.findViewById(R.id.rewardText);
        StandIn.waitFor(() -> image.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, left.getVisibility());

        image.performClick();
        AcceptRewardActivity reward = StandIn.next(main);
        StandIn.tap(reward, "Accept");
        StandIn.waitFor(() -> left.getVisibility() == View.VISIBLE);
        // The reward was accepted only moments ago, so just under three days remain. The remainder
        // is cut down to whole hours and shows as 2d 23h.
        assertEquals("Reward ends in 2d 23h", left.getText().toString());
        image.performClick();
        // While a reward is running, tapping the image starts no screen.
        assertNull(shadowOf(main).getNextStartedActivity());

        // three days later
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putLong("reward_end", System.currentTimeMillis() - 1000).commit();
        StandIn.waitFor(() -> left.getVisibility() == View.GONE);
    }
}
