/*
 * Static facade over android.util.Log with tag-plus-message calls. The warning and error overloads
 * can also take a Throwable, whose stack trace Log appends.
 */
package common;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Only warning, error and wtf reach android.util.Log. Debug, info and verbose discard their input.
 */
public class AppLogger {
    /**
     * Turns on the verbose logging of the analytics SDK. It does not change which levels reach
     * android.util.Log.
     */
    public static boolean debugEnabled;

    /**
     * The body is empty, but callers still build the message string, so a costly message costs the
     * same even though nothing is printed.
     */
    public static void debug(@NonNull String tag, @NonNull String msg) {
    }

    public static void error(@NonNull String tag, @NonNull String msg, @NonNull Throwable tr) {
        Log.e(tag, msg, tr);
    }

    @NonNull
    public static String getStackTraceString(@Nullable Throwable tr) {
        // A null throwable gives an empty string.
        return Log.getStackTraceString(tr);
    }

    public static void info(@NonNull String tag, @NonNull String msg) {
    }

    public static void verbose(@NonNull String tag, @NonNull String msg) {
    }

    public static void warning(@NonNull String tag, @NonNull String msg) {
        Log.w(tag, msg);
    }

    public static void wtf(@NonNull String tag, @NonNull String msg) {
        Log.wtf(tag, msg);
    }

    public static void error(@NonNull String tag, @NonNull String msg) {
        Log.e(tag, msg);
    }

    public static void warning(@NonNull String tag, @NonNull String msg, @NonNull Throwable tr) {
        Log.w(tag, msg, tr);
    }
}
