/*
 * Parses a JSON string into a map once and reads the mail settings from it by key. parse is the
 * only way to fill the map, so a JSON value that is not an object leaves it empty and every getter
 * returns its default.
 */
package app.settings;

import java.util.HashMap;
import java.util.Map;

import json.JsonParser;

/**
 * The PGN mail settings kept in the user's "ext1" field, a JSON object string: em (address),
 * v (verified), to (include timed-out games), ac (add chat), ur (include unrated games) and
 * fo (friends only). A missing or empty string gives settings where every key is absent.
 */
public class AccountSettings {

	private Map values = new HashMap();

	public static AccountSettings parse(String json) {
		AccountSettings settings = new AccountSettings();
		// A string of only whitespace skips the parser as well.
		if (json != null && json.trim().length() > 0) {
			Object obj = new JsonParser().parse(json);
			if (obj instanceof Map) {
				settings.values = (Map) obj;
			}
		}
		return settings;
	}

	/**
	 * The value as stored, or null when the key is absent.
	 */
	public String getRawString(String key) {
		Object value = values.get(key);
		if (value == null) {
			return null;
		}
		return value.toString();
	}

	public String getString(String key, String defaultValue) {
		String value = getRawString(key);
		if (value == null) {
			return defaultValue;
		}
		return value;
	}

	/**
	 * Accepts a JSON boolean or the strings "true"/"false".
	 */
	public boolean getBoolean(String key, boolean defaultValue) {
		Object value = values.get(key);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		// Any other string, such as "yes", gives false rather than the default, because
		// Boolean.parseBoolean returns true only for "true", ignoring case.
		if (value instanceof String) {
			return Boolean.parseBoolean((String) value);
		}
		return defaultValue;
	}
}
