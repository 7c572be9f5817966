/*
 * Stores a game's analysis state between loads, in SharedPreferences: two indexes and a list of
 * board strings. create reads all three under the game's key prefix. Setters change only this
 * object, so save must run to store the changes. Nothing here keeps the indexes within the list's
 * size or in order with each other.
 */
package app.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The analysis of one game kept on this device: the positions stepped through (board strings),
 * the one shown and the last one reachable. Kept in the SharedPreferences file "ClockInfo" under
 * keys that start with the game id; positions are stored one per line.
 */
public class ClockInfo {
    private static final String PREFS = "ClockInfo";

    private final long gameId;
    /**
     * The position being shown. It defaults to 0 when nothing is stored.
     */
    private int moveIndex;
    private int maxMoveIndex;
    private List<String> positions = new ArrayList<String>();

    private ClockInfo(long gameId) {
        this.gameId = gameId;
    }

    public static ClockInfo create(Context ctx, long gameId) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        ClockInfo info = new ClockInfo(gameId);
        String key = gameId + ".";
        // Keys are the game id plus a dot, e.g. game 7 reads "7.moveIndex".
        info.moveIndex = prefs.getInt(key + "moveIndex", 0);
        info.maxMoveIndex = prefs.getInt(key + "maxMoveIndex", 0);
        String stored = prefs.getString(key + "positions", "");
        // Splitting "" would give a list holding one empty string, so an empty value leaves the
        // list empty. A saved list whose only entry is "" therefore reloads as an empty list.
        if (stored.length() > 0) {
            // The -1 limit keeps trailing empty entries, e.g. "a\n" gives ["a", ""]. Wrapping in
            // an ArrayList makes the fixed-size Arrays.asList result growable.
            info.positions = new ArrayList<String>(Arrays.asList(stored.split("\n", -1)));
        }
        return info;
    }

    public void save(Context ctx) {
        String key = gameId + ".";
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putInt(key + "moveIndex", moveIndex)
                .putInt(key + "maxMoveIndex", maxMoveIndex)
                .putString(key + "positions", TextUtils.join("\n", positions))
                .apply();
    }

    public int getMoveIndex() {
        return moveIndex;
    }

    public void setMoveIndex(int moveIndex) {
        this.moveIndex = moveIndex;
    }

    public int getMaxMoveIndex() {
        return maxMoveIndex;
    }

    public void setMaxMoveIndex(int maxMoveIndex) {
        this.maxMoveIndex = maxMoveIndex;
    }

    public List<String> getPositions() {
        // Returns the live list, so changes to it are stored by the next save.
        return positions;
    }

    public void setPositions(List<String> positions) {
        this.positions = positions;
    }
}
