/*
 * Keeps the counts in one map shared by the whole process. setChatCount changes only memory, and
 * save writes every count back, so counts set without a later save are lost when the process ends.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Per game, the number of chat messages the user has already seen. The game list compares it with
 * the server's count to show the chat icon. Kept in the "ChatTracker" shared preferences.
 */
public class ChatTracker {

	private static final String PREFS = "ChatTracker";
	private static ChatTracker instance = null;

	private Map<Long, Integer> counts = new HashMap<Long, Integer>();

	/**
	 * The counts are read from the preferences on the first call only.
	 */
	public static synchronized ChatTracker getInstance(Context ctx) {
		if (instance == null) {
			instance = new ChatTracker();
			Map<String, ?> stored = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getAll();
			for (Map.Entry<String, ?> entry : stored.entrySet()) {
				// Keys are game ids as decimal strings, the form save writes. A key that is not a
				// number, or a value that is not an int, throws here.
				instance.counts.put(Long.parseLong(entry.getKey()), (Integer) entry.getValue());
			}
		}
		return instance;
	}

	/**
	 * 0 for a game with no stored count.
	 */
	public synchronized int getSeenChatCount(long gameId) {
		Integer count = counts.get(gameId);
		return count == null ? 0 : count;
	}

	public synchronized void setChatCount(long gameId, int count) {
		counts.put(gameId, count);
	}

	public synchronized void save(Context ctx) {
		SharedPreferences.Editor editor = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		for (Map.Entry<Long, Integer> entry : counts.entrySet()) {
			editor.putInt("" + entry.getKey(), entry.getValue());
		}
		editor.apply();
	}
}
