/*
 * Persists an ad-free reward in the default shared preferences. saveReward records whether the
 * server offers a reward and for how many days, and startReward turns those days into an end
 * timestamp. The query and check methods compare that timestamp with the current clock. The offer
 * and the running period are stored under separate keys, so withdrawing an offer leaves an
 * accepted period untouched.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

/**
 * The reward the game list offers (some ad-free days) and the ad-free period it runs, kept in the
 * default preferences. While a reward runs the app shows no ads.
 */
public class AdCodeStore {
    private static final String OFFERED = "reward_offered";
    private static final String DAYS = "reward_days";
    private static final String END = "reward_end";

    private static SharedPreferences prefs(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    /**
     * Keeps the game list's "reward" object: "offered" (boolean) and "days" (the ad-free days
     * offered). A missing object withdraws the offer; a running reward keeps running.
     */
    public static void saveReward(Context ctx, Map reward) {
        // The value is compared as text, so both a Boolean true and the string "true" count as an
        // offer; any other value, or a null map, counts as none.
        boolean offered = reward != null && "true".equals(String.valueOf(reward.get("offered")));
        int days = 0;
        if (offered && reward.get("days") != null) {
            // The value is parsed as a double and then truncated, so a JSON number such as 7.0 or
            // 7.9 becomes 7 days.
            days = (int) Double.parseDouble(String.valueOf(reward.get("days")));
        }
        // Days is stored as 0 whenever no offer stands; a startReward after that sets an end of
        // now, which isRewardRunning already treats as ended.
        prefs(ctx).edit().putBoolean(OFFERED, offered).putInt(DAYS, days).apply();
    }

    /**
     * The game-list request. rw=1 tells the server that a reward is running.
     */
    public static String getRequestQuery(Context ctx) {
        return "/jgame/active?rw=" + (isRewardRunning(ctx) ? 1 : 0);
    }

    public static boolean isRewardOffered(Context ctx) {
        return prefs(ctx).getBoolean(OFFERED, false);
    }

    public static boolean isRewardRunning(Context ctx) {
        // The end time must be strictly later than now; with no stored end, the default of 0
        // always gives false.
        return getRewardEndTime(ctx) > System.currentTimeMillis();
    }

    /**
     * End of the running reward in epoch milliseconds; 0 when none was ever started.
     */
    public static long getRewardEndTime(Context ctx) {
        return prefs(ctx).getLong(END, 0);
    }

    /**
     * Accepts the offered reward: the ad-free period starts now and lasts the offered days.
     */
    public static void startReward(Context ctx) {
        // The 24L keeps the product in long arithmetic; for example, 3 days gives 3 × 86,400,000 =
        // 259,200,000 ms after now. Starting again replaces the stored end rather than extending
        // it.
        long end = System.currentTimeMillis() + prefs(ctx).getInt(DAYS, 0) * 24L * 60 * 60 * 1000;
        prefs(ctx).edit().putLong(END, end).apply();
    }
}
