/*
 * Stores one game's board history between loads, in SharedPreferences. create reads the boards
 * saved for the game and keeps them only if they were saved under the same last action. setBoards
 * replaces them, and save writes the action and the boards back together, so the next create can
 * make the same check. The boards live in a plain array that is joined with newlines to store it
 * and split to read it back.
 */
package app.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The board after each move of one game, as fetched from the server's board history, kept on this
 * device so only newer boards are fetched. The stored boards belong to the game's last advanced
 * action; when the server reports another one (the history was rewritten) they are dropped.
 * Kept in the SharedPreferences file "BoardInfo" under keys that start with the game id.
 */
public class BoardInfo {
    private static final String PREFS = "BoardInfo";

    private final long gameId;
    private final String lastAction;
    private String[] boards = new String[0];

    private BoardInfo(long gameId, String lastAction) {
        this.gameId = gameId;
        // Turning null into "" lets create compare with equals, and lets save always store a
        // string.
        this.lastAction = lastAction == null ? "" : lastAction;
    }

    public static BoardInfo create(Context ctx, long gameId, String lastAction) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        BoardInfo info = new BoardInfo(gameId, lastAction);
        // Keys are the game id plus a dot, e.g. game 42 uses "42.boards" and "42.lastAction".
        String key = gameId + ".";
        String stored = prefs.getString(key + "boards", "");
        // If the stored action differs, or nothing is stored, the array stays empty. The old
        // entries are then overwritten at the next save.
        if (stored.length() > 0 && info.lastAction.equals(prefs.getString(key + "lastAction", ""))) {
            // Skipping an empty string avoids a one-element array holding "". The limit-less split
            // also drops trailing empty entries.
            info.boards = stored.split("\n");
        }
        return info;
    }

    public void save(Context ctx) {
        String key = gameId + ".";
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(key + "lastAction", lastAction)
                .putString(key + "boards", TextUtils.join("\n", boards))
                .apply();
    }

    public String[] getBoards() {
        return boards;
    }

    public void setBoards(String[] boards) {
        // The array is kept as it is, not copied, and getBoards hands back that same array.
        this.boards = boards;
    }
}
