/*
 * Static logging helpers where only warnings and errors produce output: both pass the tag and
 * message to AppUtils.logMessage, and logError also passes the throwable to AppUtils.logThrowable.
 * Every other method has an empty body, so calling it does nothing.
 */
package app.core;

public abstract class AppLog {

	public static void logVerbose(String tag, String message) {
		// Verbose logging disabled.
	}
	
	public static void logWarning(String tag, String message) {
		AppUtils.logMessage(tag, message);
	}
	
	public static void logError(String tag, String message, Throwable t) {
		AppUtils.logMessage(tag, message);
		AppUtils.logThrowable(tag, t);
	}
	
	public static void logDebug(String tag, String message) {
		// Debug logging disabled.
	}
	
	public static void logCount(String nm, int cnt) {
	}

	public static void logException(String message, String tag, Throwable t) {

	}

	public static void logEvent(String event) {
	}

	public static void flush() {
	}

	public static void logNotice(String tag, String message) {

	}
}
