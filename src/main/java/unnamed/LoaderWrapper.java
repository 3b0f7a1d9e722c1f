/*
 * Pairs a loader with the elapsed-realtime moment it was wrapped and a global sequence number.
 * Wrappers sort by price descending, then earlier timestamp, then lower sequence, so a sorted set
 * keeps every distinct loader. The marked flag is volatile, so a mark set on one thread is seen on
 * others.
 */
package unnamed;

import android.os.SystemClock;

import com.xiang.yun.major.adcore.ad.loader.AdLoader;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 缓存中的一项：加载器和它进入缓存的时间。排序时价格高的在前，同价时先进入的在前，
 * 两个不同的加载器从不相等。
 */
public final class LoaderWrapper implements Comparable<LoaderWrapper> {
    private static final AtomicLong SEQUENCE = new AtomicLong();

    public final AdLoader loader;
    private final long timestamp = SystemClock.elapsedRealtime();
    private final long sequence = SEQUENCE.incrementAndGet();
    private volatile boolean marked;

    private LoaderWrapper(AdLoader loader) {
        this.loader = loader;
    }

    public static LoaderWrapper of(AdLoader loader) {
        return new LoaderWrapper(loader);
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * @return 在缓存中已超过有效时长
     */
    public boolean isExpired() {
        // The age must be strictly greater than the limit, so a wrapper exactly at validMinutes
        // still counts as valid.
        return SystemClock.elapsedRealtime() - timestamp > ConfigSwitch.getInstance().getValidMinutes() * AdCacheManager2.MILLIS_PER_MINUTE;
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    @Override
    public int compareTo(LoaderWrapper other) {
        // Two wrappers of the same loader compare equal, so a sorted set holds that loader once.
        if (loader == other.loader) {
            return 0;
        }
        // Arguments are swapped for descending order: ecpm 30 against 20 gives a negative result,
        // so 30 sorts first.
        int result = Double.compare(other.loader.getEcpm(), loader.getEcpm());
        if (result == 0) {
            result = Long.compare(timestamp, other.timestamp);
        }
        return result != 0 ? result : Long.compare(sequence, other.sequence);
    }

    @Override
    public String toString() {
        return loader.getName() + "@" + loader.getEcpm();
    }
}
