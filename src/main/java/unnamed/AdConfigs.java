/*
 * Holds the secondary cache settings: a minimum age in minutes and a list of price thresholds per
 * app ID. ConfigManager fills them, and the public fields can be rewritten at run time, as the
 * tests do.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * 二级缓存的配置
 */
public class AdConfigs {
    public CacheConfig cacheConfig;

    public static class CacheConfig {
        /**
         * 加载器在缓存中至少停留的分钟数
         */
        public int maxAgeMinutes;
        /**
         * Starts as an empty list, so a config with no thresholds iterates nothing.
         */
        public List<Threshold> thresholds = new ArrayList<>();
    }

    public static class Threshold {
        public final int appId;
        public final double minValue;

        public Threshold(int appId, double minValue) {
            this.appId = appId;
            this.minValue = minValue;
        }
    }
}
