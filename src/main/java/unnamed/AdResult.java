/*
 * An immutable value carrying the cache key, the price and the loader that a secondary-cache fetch
 * passes to its callback.
 */
package unnamed;

import com.xiang.yun.major.adcore.ad.loader.AdLoader;

/**
 * 从二级缓存取到的广告
 */
public class AdResult {
    public final int cacheKey;
    public final double ecpm;
    public final AdLoader loader;

    public AdResult(int cacheKey, double ecpm, AdLoader loader) {
        this.cacheKey = cacheKey;
        this.ecpm = ecpm;
        this.loader = loader;
    }
}
