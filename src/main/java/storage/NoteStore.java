/*
 * The static methods work directly on the preferences. load returns an instance holding a copy of
 * the note; setText changes it only in memory until save writes it back.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's private note for one game, kept on the device in the "notes" shared preferences
 * under the game's id.
 */
public class NoteStore {

	private static final String PREFS = "notes";

	private long gameId;
	private String text;

	private NoteStore(long gameId, String text) {
		this.gameId = gameId;
		this.text = text;
	}

	private static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * A game without a note gives a store whose text is null.
	 */
	public static NoteStore load(Context ctx, long gameId) {
		// The key is the id as a decimal string: the note for game 1002 is stored under 1002.
		return new NoteStore(gameId, prefs(ctx).getString("" + gameId, null));
	}

	public static void delete(Context ctx, long gameId) {
		prefs(ctx).edit().remove("" + gameId).apply();
	}

	/**
	 * True when a non-empty note is stored for the game.
	 */
	public static boolean hasNote(Context ctx, long gameId) {
		String text = prefs(ctx).getString("" + gameId, null);
		return text != null && text.length() > 0;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * apply updates the in-memory preferences at once and writes to disk in the background; a null
	 * text removes the key, since SharedPreferences treats putString with null as remove.
	 */
	public void save(Context ctx) {
		prefs(ctx).edit().putString("" + gameId, text).apply();
	}
}
