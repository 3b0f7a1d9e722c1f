package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * post always queues the Runnable on the main looper, so it runs later and never inline, even when
 * called from the main thread.
 */
public final class MainThreadPoster {
    private MainThreadPoster() {
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
