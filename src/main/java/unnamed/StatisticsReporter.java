package unnamed;

import android.util.Log;

/**
 * Stand-in for the statistics server, which is not rebuilt here: each event
 * is written to the log under the tag {@value #TAG}.
 */
public final class StatisticsReporter {
    public static final String TAG = "StatisticsReporter";

    private StatisticsReporter() {
    }

    /**
     * @param event 1 过期，2 加载失败，3 按方式 2、4 或 8 失效
     */
    public static void report(StatisticsAdBean bean, String eventPath, int event, String name, String extra) {
        // The first space-separated token is event=N, and the tests read it back from the log to
        // check event order.
        Log.i(TAG, "event=" + event + " path=" + eventPath + " loader=" + name + " extra=" + extra + " cache=" + bean.getCachePath());
    }

    public static void reportFiltered(StatisticsAdBean bean, int type) {
        // Written under the same tag, but the line starts with filtered=type instead of event=N.
        Log.i(TAG, "filtered=" + type + " bidPrice=" + bean.getBidPrice());
    }
}
