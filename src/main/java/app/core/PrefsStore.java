/*
 * Key-value settings kept in a properties file, props.txt, in the app's private file storage,
 * behind one shared instance. The file is read once, on the first get or set, and every set
 * rewrites the whole file. Typed values are stored as strings, and an empty string counts as
 * absent.
 */
package app.core;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class PrefsStore {

	private static PrefsStore instance = new PrefsStore();
	private Properties props = null;
	private boolean loaded = false;

	private PrefsStore() {
		props = new Properties();
		loaded = false;
	}

	private void loadProps(Context ctx) throws IOException {
		if (loaded) {
			return;
		}
		// The flag is set before reading, so a missing file is not retried. The properties stay
		// empty, getters return their defaults and the first set writes the file.
		loaded = true;
		if (!ctx.getFileStreamPath("props.txt").exists()) {
			return;
		}
		FileInputStream in = ctx.openFileInput("props.txt");
		props.load(in);
		in.close();
	}

	public static PrefsStore getInstance() {
		return instance;
	}

	private void saveProps(Context ctx) throws IOException {
		// Private mode overwrites the whole file.
		FileOutputStream outStream = ctx.openFileOutput("props.txt", Context.MODE_PRIVATE);
		props.save(outStream, "");
		outStream.close();
	}

	public String getString(Context ctx, String key, String defaultValue) {
		try {
			loadProps(ctx);
		} catch (IOException ex) {
		}
		// A load error is ignored here, so a key that was not loaded gives the default.
		return props.getProperty(key, defaultValue);
	}

	public boolean getBoolean(Context ctx, String key, boolean defaultValue) {
		String valueStr = getString(ctx, key, "");
		// An empty stored value counts as absent; otherwise parseBoolean gives true only for
		// "true" in any case.
		if (valueStr.equals("")) {
			return defaultValue;
		}
		return Boolean.parseBoolean(valueStr);
	}

	public long getLong(Context ctx, String key, long defaultValue) {
		String valueStr = getString(ctx, key, "");
		if (valueStr.equals("")) {
			return defaultValue;
		}
		// A stored value that is not a whole number makes parseLong throw NumberFormatException,
		// which is not caught.
		return Long.parseLong(valueStr);
	}

	public boolean isShowChatMoves(Context ctx) {
		return getBoolean(ctx, "SHOW_CHAT_MOVES", true);
	}

	public void setString(Context ctx, String key, String value) {
		try {
			loadProps(ctx);
			// A null value deletes the key, after which the getters return their defaults.
			if (value == null) {
				props.remove(key);
			} else {
				props.setProperty(key, value);
			}
			saveProps(ctx);
		} catch (IOException ex) {
			// If saving fails, the new value stays in memory for this process but is not on disk;
			// if loading fails, the value is not set at all.
			ex.printStackTrace();
		}
	}

	public void setBoolean(Context ctx, String key, boolean value) {
		setString(ctx, key, "" + value);
	}

	public void setLong(Context ctx, String key, long value) {
		setString(ctx, key, "" + value);
	}

	public void setShowChatMoves(Context ctx, boolean showChatMoves) {
		setBoolean(ctx, "SHOW_CHAT_MOVES", showChatMoves);
	}
}
