/*
 * Wraps one server reply. A JSON object body supplies the message, result code, result and errors
 * from its rmessage, rcode, result and errors members. A null body, or one that is not a JSON
 * object, yields code -9901, an empty map as result and an explanatory message. Path getters such
 * as getInt resolve from the whole parsed object, while listAt and mapAt resolve inside result.
 * Code 0 means ok, -1 error and -9902 an expired session.
 */
package app.core;

import com.weldania.chesstime.activity.BaseActivity;
import com.weldania.reversi.core.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import json.JsonParser;

public class ServerResponse {

	private String message;
	private Map errors;
	private Object result;
	private Map parsedMap;
	private String rawResponse;
	private int resultCode;
	private ServerResponse chained = null;

	/**
	 * Leaves the parsed object null, so the path getters return their defaults.
	 */
	public ServerResponse(int code) {
		errors = null;
		result = null;
		rawResponse = "";
		resultCode = code;
	}

	public ServerResponse(String body) {
		errors = null;
		result = null;
		rawResponse = "";
		chained = null;
		if (body == null) {
			resultCode = -9901;
			result = new HashMap();
			ChessClient.getInstance().getHttpClient();
			try {
				// If the current activity or its string lookup throws, a fixed English message is
				// used.
				message = BaseActivity.getCurrent().getString(R.string.no_server);
			} catch (Exception e) {
				message = "Unable to connect to server\nChess Time requires server access to function.\nPlease try again later.";
			}
		} else {
			JsonParser parser = new JsonParser();
			Object obj = parser.parse(body);
			if (obj instanceof Map) {
				parsedMap = (Map) obj;
				message = (String) parsedMap.get("rmessage");
				// rcode must be a numeric string; a missing or non-numeric value makes parseInt
				// throw out of the constructor.
				resultCode = Integer.parseInt((String) parsedMap.get("rcode"));
				result = parsedMap.get("result");
				rawResponse = body;
				errors = (Map) parsedMap.get("errors");
			} else {
				resultCode = -9901;
				result = new HashMap();
				message = "Error accessing the network/server.  This may be due to the network requiring approval.\n\nFrom network:\n"
						+ body;
			}
		}
	}

	public ServerResponse getChained() {
		return chained;
	}

	public Object getResult() {
		return result;
	}

	public List getList() {
		return (List) result;
	}

	/**
	 * E.g. listAt("games") reads result.games, the same value that valueAt("result.games") reaches
	 * from the top.
	 */
	public List listAt(String path) {
		return (List) JsonPath.resolvePath(result, path);
	}

	public Map getMap() {
		return (Map) result;
	}

	public Map mapAt(String path) {
		return (Map) JsonPath.resolvePath(result, path);
	}

	public String getResultString() {
		return (String) result;
	}

	public String getMessage() {
		return this.message;
	}

	public Object valueAt(String path) {
		return JsonPath.resolvePath(parsedMap, path);
	}

	public boolean getBoolean(String path, boolean defaultVal) {
		Object found = JsonPath.resolvePath(parsedMap, path);
		if (found == null) {
			return defaultVal;
		}
		if (found instanceof Boolean) {
			return ((Boolean) found).booleanValue();
		}
		// Any non-Boolean value must be a String; parseBoolean gives true only for "true" in any
		// case.
		return Boolean.parseBoolean((String) found);
	}

	public int getInt(String path, int defaultVal) {
		Object found = JsonPath.resolvePath(parsedMap, path);
		if (found == null) {
			return defaultVal;
		}
		// The value must be a Number; a string such as "5" throws ClassCastException.
		return ((Number) found).intValue();
	}

	public List optList(String path) {
		Object found = JsonPath.resolvePath(parsedMap, path);
		if (found == null) {
			return null;
		}
		return (List) found;
	}

	public long getLong(String path, long defaultVal) {
		Object found = JsonPath.resolvePath(parsedMap, path);
		if (found == null) {
			return defaultVal;
		}
		return ((Number) found).longValue();
	}

	public Map optMap(String path) {
		Object found = JsonPath.resolvePath(parsedMap, path);
		if (found == null) {
			return null;
		}
		return (Map) found;
	}

	public String getRawResponse() {
		return this.rawResponse;
	}

	public String getErrorsText() {
		StringBuilder sb = new StringBuilder();
		// Only the values are joined, one per line, in the map's iteration order; the keys are
		// dropped.
		for (Object errorEntry : errors.values()) {
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append(errorEntry);
		}
		return sb.toString();
	}

	public int getResultCode() {
		return this.resultCode;
	}

	public boolean isError() {
		// Only -1 counts here, so a -9901 connection failure is neither an error nor ok.
		return resultCode == -1;
	}

	public boolean isSessionExpired() {
		return this.resultCode == -9902;
	}

	public boolean isOk() {
		return this.resultCode == 0;
	}

	@Override
	public String toString() {
		return "JR: " + resultCode + " M:" + message + " R:" + result;
	}

	public void setChained(ServerResponse chained) {
		this.chained = chained;
	}

}
