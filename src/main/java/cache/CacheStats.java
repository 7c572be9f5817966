/*
 * Keeps a process-wide map of games by id. storeGame replaces any earlier game with the same id,
 * and nothing removes entries, so getSize counts the distinct ids stored since start.
 */
package cache;

import java.util.HashMap;
import java.util.Map;

import app.game.Game;

/**
 * The games loaded last, by id, kept in memory for screens that only know a game id (chat rows
 * look up the move a message was sent at).
 */
public class CacheStats {

    private static final Map games = new HashMap();

    public static synchronized void storeGame(Game game) {
        games.put(Long.valueOf(game.getId()), game);
    }

    /**
     * Null when no game with this id was loaded since the app started.
     */
    public static synchronized Game getGame(long gameId) {
        return (Game) games.get(Long.valueOf(gameId));
    }

    public static synchronized int getSize() {
        return games.size();
    }
}
