package io.agora.rtc2.internal;

import android.util.Log;

/**
 * Stand-in for the host engine's logger, which is not part of this library: hands each line on
 * to android.util.Log.
 */
public class Logging {
    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
