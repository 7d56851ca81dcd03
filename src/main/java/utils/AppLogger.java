package utils;

import android.util.Log;

/**
 * The app's log: failures of calls, caught exceptions and debug messages.
 */
public class AppLogger {

    public static void handleThrowable(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t.getMessage()), t);
    }

    public static void handleException(String tag, Exception e) {
        Log.w(tag, String.valueOf(e.getMessage()), e);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
