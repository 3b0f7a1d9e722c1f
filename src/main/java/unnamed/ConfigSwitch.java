/*
 * Loads cache switches once from the ad_cache.properties classpath resource into a single
 * instance. The switches are cache size, validity minutes, test mode, the channels that support
 * refresh, the pool switch and an optional pool price threshold. The fields are package-private,
 * so same-package code such as the tests can change them at run time. list splits comma-separated
 * values for both this class and ConfigManager.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * 缓存开关，读自 ad_cache.properties
 */
public final class ConfigSwitch {
    private static final ConfigSwitch INSTANCE = new ConfigSwitch();

    int cacheSize;
    long validMinutes;
    boolean testMode;
    Set<String> refreshSsps;
    boolean enabled;
    Double threshold;

    private ConfigSwitch() {
        // Runs during class initialization, so a missing key or unreadable file fails the first
        // use of ConfigSwitch.
        load(settings());
    }

    void load(Properties settings) {
        cacheSize = Integer.parseInt(settings.getProperty("cache.size"));
        validMinutes = Long.parseLong(settings.getProperty("cache.validMinutes"));
        testMode = Boolean.parseBoolean(settings.getProperty("cache.testMode"));
        refreshSsps = new HashSet<>(list(settings, "cache.refreshSsps"));
        enabled = Boolean.parseBoolean(settings.getProperty("pool.enabled"));
        String value = settings.getProperty("pool.threshold", "").trim();
        // A missing or blank value gives null rather than 0. Text that is not a number throws
        // NumberFormatException.
        threshold = value.isEmpty() ? null : Double.valueOf(value);
    }

    public static ConfigSwitch getInstance() {
        return INSTANCE;
    }

    static Properties settings() {
        Properties settings = new Properties();
        // If the resource is absent, the stream is null and Properties.load throws a
        // NullPointerException, which this catch does not handle.
        try (InputStream in = ConfigSwitch.class.getResourceAsStream("/ad_cache.properties")) {
            settings.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return settings;
    }

    /**
     * @return 逗号分隔的取值，略去空项
     */
    static List<String> list(Properties settings, String key) {
        List<String> values = new ArrayList<>();
        // A missing key splits the empty default into one blank item, which is dropped. "a, ,b,"
        // gives ["a", "b"].
        for (String value : settings.getProperty(key, "").split(",")) {
            if (!value.trim().isEmpty()) {
                values.add(value.trim());
            }
        }
        return values;
    }

    public int getCacheSize() {
        return cacheSize;
    }

    public long getValidMinutes() {
        return validMinutes;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public boolean supportsRefresh(String sspName) {
        // Exact, case-sensitive membership in the parsed list.
        return refreshSsps.contains(sspName);
    }

    /**
     * @return 是否把达到阈值的加载器移入共享缓存池
     */
    public static boolean isEnabled() {
        return INSTANCE.enabled;
    }

    /**
     * @return 移入共享缓存池的价格阈值，未配置时为 null
     */
    public static Double getThreshold() {
        return INSTANCE.threshold;
    }
}
