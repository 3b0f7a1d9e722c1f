/*
 * Builds the secondary cache config once, during class initialization, from the same properties
 * that ConfigSwitch reads. current() returns that single mutable instance.
 */
package unnamed;

import java.util.Properties;

/**
 * 二级缓存的配置，读自 ConfigSwitch 所读的同一个 ad_cache.properties
 */
public final class ConfigManager {
    private static final AdConfigs CURRENT = load(ConfigSwitch.settings());

    private ConfigManager() {
    }

    public static AdConfigs current() {
        return CURRENT;
    }

    private static AdConfigs load(Properties settings) {
        AdConfigs.CacheConfig cacheConfig = new AdConfigs.CacheConfig();
        // A missing key reaches parseInt as null and throws NumberFormatException, which fails
        // class initialization.
        cacheConfig.maxAgeMinutes = Integer.parseInt(settings.getProperty("secondary.maxAgeMinutes"));
        for (String threshold : ConfigSwitch.list(settings, "secondary.thresholds")) {
            // Each entry has the form "appId:minValue"; "1:20" gives Threshold(1, 20.0). An entry
            // without a colon throws ArrayIndexOutOfBoundsException.
            String[] parts = threshold.split(":");
            cacheConfig.thresholds.add(new AdConfigs.Threshold(Integer.parseInt(parts[0].trim()), Double.parseDouble(parts[1].trim())));
        }
        AdConfigs configs = new AdConfigs();
        configs.cacheConfig = cacheConfig;
        return configs;
    }
}
