/*
 * Keeps per-game display state across loads, using SharedPreferences. create reads every value
 * under the game id prefix, with 0 or false as the default, so a game never saved reads as a fresh
 * one. The setters change only this object, and save writes all five values back in one edit. Two
 * instances for the same game do not see each other's changes until one saves and the other is
 * created again.
 */
package app.info;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What this device remembers about one game: the chat messages already seen, the move count of
 * the last load, and whether the result was shown, the rematch panel answered and a draw offered.
 * Kept in the SharedPreferences file "PlayerInfo" under keys that start with the game id.
 */
public class PlayerInfo {
    private static final String PREFS = "PlayerInfo";

    private final long gameId;
    /**
     * Compared by callers with the current chat size. It starts at 0, so every message counts as
     * unseen for a game never saved.
     */
    private int chatCount;
    /**
     * The number of moves at the last load.
     */
    private int lastMoveCount;
    /**
     * Whether the result was already shown.
     */
    private boolean resultShown;
    /**
     * Whether the rematch panel was answered.
     */
    private boolean rematchHandled;
    /**
     * Whether a draw was offered.
     */
    private boolean drawOffered;

    private PlayerInfo(long gameId) {
        this.gameId = gameId;
    }

    public static PlayerInfo create(Context ctx, long gameId) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        PlayerInfo info = new PlayerInfo(gameId);
        // Keys are the game id plus a dot, e.g. game 42 reads "42.chatCount".
        String key = gameId + ".";
        info.chatCount = prefs.getInt(key + "chatCount", 0);
        info.lastMoveCount = prefs.getInt(key + "lastMoveCount", 0);
        info.resultShown = prefs.getBoolean(key + "resultShown", false);
        info.rematchHandled = prefs.getBoolean(key + "rematchHandled", false);
        info.drawOffered = prefs.getBoolean(key + "drawOffered", false);
        return info;
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * create right after a save already sees the new values.
     */
    public void save(Context ctx) {
        String key = gameId + ".";
        // All five keys go into a single edit, so one apply stores them together.
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putInt(key + "chatCount", chatCount)
                .putInt(key + "lastMoveCount", lastMoveCount)
                .putBoolean(key + "resultShown", resultShown)
                .putBoolean(key + "rematchHandled", rematchHandled)
                .putBoolean(key + "drawOffered", drawOffered)
                .apply();
    }

    /**
     * Number of chat messages of this game the player has seen.
     */
    public int getChatCount() {
        return chatCount;
    }

    public void setChatCount(int chatCount) {
        // The new count stays in memory until save is called.
        this.chatCount = chatCount;
    }

    public int getLastMoveCount() {
        return lastMoveCount;
    }

    public void setLastMoveCount(int lastMoveCount) {
        this.lastMoveCount = lastMoveCount;
    }

    public boolean isResultShown() {
        return resultShown;
    }

    public void setResultShown(boolean resultShown) {
        this.resultShown = resultShown;
    }

    public boolean isRematchHandled() {
        return rematchHandled;
    }

    public void setRematchHandled(boolean rematchHandled) {
        this.rematchHandled = rematchHandled;
    }

    public boolean isDrawOffered() {
        return drawOffered;
    }

    public void setDrawOffered(boolean drawOffered) {
        this.drawOffered = drawOffered;
    }
}
