/*
 * Accepts debug, info and error log calls and discards every one.
 */
package app.util;

public class Logger {

	public static void logDebug(String msg) {
	}

    public static void logError(Throwable th) {
    }

    public static void logInfo(String msg) {
	}
	
}
