/*
 * Tests the secondary cache that merges the shared loader pool and the scheduler pool. refresh
 * reports the best loader for each cache key to a listener, fetch delivers one result per call on
 * the main thread, and three chainable filters decide which wrappers qualify. setUp rewrites the
 * shared config to a 10-minute age and a threshold of 20 for app IDs 1 and 2.
 */
package unnamed;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.AdFixtures.MINUTE;
import static unnamed.AdFixtures.loader;

import android.os.SystemClock;

import com.xiang.yun.major.adcore.ad.loader.AdLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdCacheManager2Test {
    private final Map<Integer, LoaderWrapper> updated = new HashMap<>();
    /**
     * The listener is the map's putAll, so each refresh adds its best wrapper per key into
     * updated.
     */
    private final AdCacheManager2 cache = new AdCacheManager2(updated::putAll);
    private final AdCacheManager scheduler = (AdCacheManager) AdCacheManager.getSchedulerFactory();
    private final LoaderPool shared = AdCacheManager.getLoaderFactory();

    @Before
    public void setUp() {
        AdFixtures.reset();
        AdConfigs.CacheConfig config = ConfigManager.current().cacheConfig;
        config.maxAgeMinutes = 10;
        config.thresholds = new ArrayList<>(asList(new AdConfigs.Threshold(1, 20), new AdConfigs.Threshold(2, 20)));
    }

    private List<AdResult> fetch(int pid) {
        List<AdResult> results = new ArrayList<>();
        // The assert right after fetch checks that the callback did not run synchronously. Idling
        // the main looper then runs the posted callback.
        cache.fetch(pid, results::add);
        assertTrue(results.isEmpty());
        ShadowLooper.idleMainLooper();
        return results;
    }

    @Test
    public void refreshHandsTheBestLoaderOfEachKeyFromBothPools() {
        AdLoader sharedLoader = loader(null, "shared", 1, 30);
        AdLoader schedulerLoader = loader(null, "scheduler", 1, 40);
        AdLoader other = loader(null, "other", 2, 25);
        shared.cacheLoader("1", sharedLoader);
        scheduler.addLoader("s1", schedulerLoader);
        scheduler.addLoader("s2", other);

        // Key 1 has 30 in the shared pool and 40 in the scheduler pool, so the 40 loader wins. Key
        // 2 has 25, which clears the threshold of 20.
        cache.refresh();
        assertEquals(2, updated.size());
        assertSame(schedulerLoader, updated.get(1).loader);
        assertSame(other, updated.get(2).loader);
    }

    @Test
    public void fetchPostsTheLoaderOfAKeyOrNullToTheMainThread() {
        AdLoader loader = loader(null, "shared", 1, 30);
        shared.cacheLoader("1", loader);

        AdResult result = fetch(1).get(0);
        assertEquals(1, result.cacheKey);
        assertEquals(30, result.ecpm, 0);
        assertSame(loader, result.loader);
        // Nothing is cached under key 2, so the callback still runs, with null.
        assertNull(fetch(2).get(0));
    }

    @Test
    public void filtersPassAndRefuse() {
        AdCacheManager2.Filter age = new AdCacheManager2.AgeFilter(null);
        LoaderWrapper wrapper = LoaderWrapper.of(loader(null, "a", 1, 20));
        assertTrue(age.accept(wrapper));
        // 11 minutes exceeds the 10-minute age set in setUp, so the same wrapper is now refused.
        SystemClock.sleep(11 * MINUTE);
        assertFalse(age.accept(wrapper));
        // A ThresholdFilter chained onto the refusing age filter refuses too, though the price
        // meets the threshold.
        assertFalse(new AdCacheManager2.ThresholdFilter(age).accept(wrapper));

        AdCacheManager2.Filter threshold = new AdCacheManager2.ThresholdFilter(null);
        assertTrue(threshold.accept(LoaderWrapper.of(loader(null, "a", 1, 20))));
        // The threshold is inclusive: 20 passes and 19.9 fails. Key 3 has no threshold, so even
        // 100 fails.
        assertFalse(threshold.accept(LoaderWrapper.of(loader(null, "a", 1, 19.9))));
        assertFalse(threshold.accept(LoaderWrapper.of(loader(null, "a", 3, 100))));

        AdCacheManager2.Filter available = new AdCacheManager2.AvailableFilter(null);
        AdLoader delivered = loader(null, "a", 1, 20);
        assertTrue(available.accept(LoaderWrapper.of(delivered)));
        delivered.setDelivered(true);
        assertFalse(available.accept(LoaderWrapper.of(delivered)));
    }

    @Test
    public void choosesBetweenPoolsByEcpmThenAgeAndDropsMarkedOnRefresh() {
        // Both loaders cost 30, and the older one enters the scheduler pool a minute earlier.
        // Fetch returns the newer shared loader.
        AdLoader older = loader(null, "older", 1, 30);
        scheduler.addLoader("s1", older);
        SystemClock.sleep(MINUTE);
        AdLoader newer = loader(null, "newer", 1, 30);
        shared.cacheLoader("1", newer);
        assertSame(newer, fetch(1).get(0).loader);

        // Once the shared wrapper is marked, refresh reports nothing for key 1, yet fetch still
        // returns the newer loader.
        shared.getPositionSet("1").iterator().next().setMarked(true);
        cache.refresh();
        assertFalse(updated.containsKey(1));
        assertSame(newer, fetch(1).get(0).loader);
    }
}
