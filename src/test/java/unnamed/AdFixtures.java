/*
 * Test helpers shared by the ad tests: they build loaders whose ids all come from one position id,
 * return the switch config and both cache managers' loader sets to a fresh state, and unwrap
 * wrappers into their loaders.
 */
package unnamed;

import com.xiang.yun.major.adcore.ad.loader.AdLoader;
import com.xiang.yun.major.adcore.core.XYAdHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Loaders as the SDK's loading code makes them, and the shared state reset between tests.
 */
final class AdFixtures {
    static final long MINUTE = 60_000L;

    private AdFixtures() {
    }

    static AdLoader loader(XYAdHandler handler, String adPosId, int cacheKey, double ecpm) {
        // For adPosId "p1" this gives network "ssp", "v-p1" and "app-p1".
        return new AdLoader(handler, "ssp", adPosId, "v-" + adPosId, "app-" + adPosId, cacheKey, ecpm);
    }

    static void reset() {
        ConfigSwitch.getInstance().load(ConfigSwitch.settings());
        ((AdCacheManager) AdCacheManager.getLoaderFactory()).loaderSets.clear();
        ((AdCacheManager) AdCacheManager.getSchedulerFactory()).loaderSets.clear();
    }

    static List<AdLoader> loaders(Iterable<LoaderWrapper> wrappers) {
        List<AdLoader> loaders = new ArrayList<>();
        for (LoaderWrapper wrapper : wrappers) {
            loaders.add(wrapper.loader);
        }
        return loaders;
    }
}
