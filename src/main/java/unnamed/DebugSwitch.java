/*
 * Reports whether Log.isLoggable allows DEBUG for the AdCache tag.
 */
package unnamed;

import android.util.Log;

/**
 * 调试日志开关：adb shell setprop log.tag.AdCache DEBUG
 */
public final class DebugSwitch {
    private static final String TAG = "AdCache";

    private DebugSwitch() {
    }

    public static boolean isDebug() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }
}
