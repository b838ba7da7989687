/*
 * Sends messages to android.util.Log under ImageLoader.TAG. Each public level method funnels into
 * println with a priority, an optional Throwable and printf-style arguments.
 */
package app.image.util;

import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Utility for logs writing
 */
public final class Logger {

    /**
     * When true, println returns before any formatting, so nothing is logged; volatile makes a
     * change visible across threads.
     */
    private static volatile boolean disabled;

    public static void debug(final String message, final Object... args) {
        println(Log.DEBUG, null, message, args);
    }

    public static void error(final String message, final Object... args) {
        println(Log.ERROR, null, message, args);
    }

    public static void logThrowable(final Throwable ex) {
        println(Log.ERROR, ex, null);
    }

    public static void logException(final Throwable ex, final String message, final Object... args) {
        println(Log.ERROR, ex, message, args);
    }

    public static void info(final String message, final Object... args) {
        println(Log.INFO, null, message, args);
    }

    private static void println(final int priority, final Throwable ex,
									final String message, final Object... args) {
        if (disabled) {
			return;
		}

        // String.format runs only when arguments are given, so a message containing % with no
        // arguments is logged as written. logThrowable passes an empty array, so m stays null
        // here.
        String m = args.length > 0 ? String.format(message, (Object[]) args) : message;
        if (ex != null) {
            // A null message is replaced by the throwable's own message, then the stack trace
            // follows on a new line.
            m = (message == null ? ex.getMessage() : m) + '\n' + Log.getStackTraceString(ex);
        }

        android.util.Log.println(priority, ImageLoader.TAG, m);
    }

    public static void warn(final String message, final Object... args) {
        println(Log.WARN, null, message, args);
    }
}
