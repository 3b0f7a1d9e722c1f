/*
 * Tests the keyed loader pools behind AdCacheManager: eviction past the cache size and what
 * protects a loader from it, refusal of unusable loaders, bidding modes, taking with pruning and
 * reporting, position matching, helper groups, counting and lookup queries, moving sets, pruning
 * into the shared pool, and the factories. Each test changes the ConfigSwitch singleton's fields
 * directly and reads StatisticsReporter's log lines through Robolectric's ShadowLog.
 */
package unnamed;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.AdFixtures.MINUTE;
import static unnamed.AdFixtures.loader;
import static unnamed.AdFixtures.loaders;

import android.os.SystemClock;

import com.xiang.yun.major.adcore.ad.data.PositionConfigBean;
import com.xiang.yun.major.adcore.ad.loader.AdLoader;
import com.xiang.yun.major.adcore.core.XYAdHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AdCacheManagerTest {
    private final PositionConfigBean position = new PositionConfigBean("reward", "pos", "v-pos");
    /**
     * The singleton is shared by all tests; its package-private fields are written directly.
     */
    private final ConfigSwitch settings = ConfigSwitch.getInstance();

    @Before
    public void setUp() {
        AdFixtures.reset();
    }

    private static AdCacheManager pool() {
        // Each call gives a new pool, as the last test asserts.
        return (AdCacheManager) AdCacheManager.createLoaderSource("reward");
    }

    /**
     * Keeps the first token of each StatisticsReporter log line, such as "event=1" or
     * "filtered=1", in log order.
     */
    private static List<String> reports() {
        List<String> reports = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(StatisticsReporter.TAG)) {
            reports.add(item.msg.split(" ")[0]);
        }
        return reports;
    }

    @Test
    public void addLoaderEvictsLowestIdleLoaderPastCacheSizeAndRenumbers() {
        settings.cacheSize = 2;
        AdCacheManager pool = pool();
        AdLoader low = loader(null, "a", 1, 10);
        AdLoader high = loader(null, "b", 1, 30);
        AdLoader mid = loader(null, "c", 1, 20);
        pool.addLoader("reward", low);
        pool.addLoader("reward", high);
        // The third add exceeds the size of 2, so the lowest idle loader at 10 is evicted. The
        // survivors stay sorted at 30 and 20 and are renumbered 0 and 1.
        pool.addLoader("reward", mid);

        assertEquals(asList(high, mid), loaders(pool.getLoaders("reward")));
        assertEquals(0, high.getCachePriority());
        assertEquals(1, mid.getCachePriority());
    }

    @Test
    public void addLoaderRefusesUnusableLoadersAndAppliesHandlerModes() {
        settings.cacheSize = 1;
        AdCacheManager pool = pool();
        AdLoader failed = loader(null, "f", 1, 10);
        failed.setFailed(true);
        AdLoader uncacheable = loader(null, "u", 1, 10);
        uncacheable.setCacheable(false);
        pool.addLoader("reward", failed);
        pool.addLoader("reward", uncacheable);
        // Both loaders are refused, so no set exists for the key and getLoaders returns null.
        assertNull(pool.getLoaders("reward"));

        AdLoader bidding = loader(new XYAdHandler(position, "ssp", XYAdHandler.BIDDING), "b", 1, 10);
        // A handler of type BIDDING makes addLoader apply bidding mode to the loader.
        pool.addLoader("bid", bidding);
        assertTrue(bidding.isBiddingMode());

        XYAdHandler group = new XYAdHandler(position, "ssp", XYAdHandler.GROUP_BIDDING);
        group.setPrioritized(true);
        AdLoader first = loader(group, "g1", 1, 20);
        AdLoader second = loader(group, "g2", 1, 10);
        second.setLinkedLoader(first);
        pool.addLoader("group", first);
        // The handler is GROUP_BIDDING and prioritized, and second is linked to first. Both are
        // added under a cache size of 1.
        pool.addLoader("group", second);
        assertTrue(second.isGroupMode());
        // group loaders are not trimmed to the cache size; a linked loader keeps index 0 free
        assertEquals(asList(first, second), loaders(pool.getLoaders("group")));
        assertEquals(2, second.getCachePriority());
    }

    @Test
    public void evictionSparesKeptLoadersAndEndsTheEvictedInTestMode() {
        settings.cacheSize = 1;
        settings.testMode = true;
        XYAdHandler handler = new XYAdHandler(position, "ssp", 0);
        XYAdHandler owner = new XYAdHandler(position, "ssp", 0);
        AdCacheManager pool = pool();
        // Priced 200 and added first; the 31-minute sleep ages it out, as its finished flag shows
        // later.
        AdLoader expired = loader(handler, "old", 1, 200);
        pool.addLoader("reward", expired);
        SystemClock.sleep(31 * MINUTE);

        AdLoader top = loader(handler, "top", 1, 100);
        AdLoader ownerKept = loader(handler, "owned", 1, 50);
        ownerKept.setOwner(owner);
        owner.keep(ownerKept);
        AdLoader requested = loader(handler, "requested", 1, 40);
        requested.setRequestCount(1);
        AdLoader handlerKept = loader(handler, "held", 1, 30);
        handler.keep(handlerKept);
        AdLoader victim = loader(handler, "victim", 1, 10);
        AdLoader used = loader(handler, "used", 1, 5);
        used.markTaken();
        AdLoader pinned = loader(handler, "pinned", 1, 1);
        pinned.setEvictable(false);
        // Seven loaders against a size of 1, and only victim at 10 goes. top has the highest
        // price, ownerKept is held by its owner, requested has a waiting request, handlerKept is
        // held by its own handler, used has been taken once, and pinned is not evictable. Test
        // mode makes eviction end the loaders it drops.
        for (AdLoader loader : asList(top, ownerKept, requested, handlerKept, victim, used, pinned)) {
            pool.addLoader("reward", loader);
        }

        assertEquals(asList(top, ownerKept, requested, handlerKept, used, pinned), loaders(pool.getLoaders("reward")));
        assertTrue(victim.isFinished());
        assertTrue(expired.isFinished());
        assertFalse(top.isFinished());
    }

    @Test
    public void getLoaderTakesHighestEcpmAndMarksItUsed() {
        LoaderPool pool = AdCacheManager.createLoaderSource("reward");
        AdLoader low = loader(null, "a", 1, 10);
        AdLoader high = loader(null, "b", 1, 20);
        pool.cacheLoader("reward", low);
        pool.cacheLoader("reward", high);

        // Peeking with consume false returns the 20 loader and leaves its use count at 0. The
        // consuming take raises the count to 1.
        assertSame(high, pool.getLoader("reward", null, false, true));
        assertEquals(0, high.getUseCount());
        assertSame(high, pool.getLoader("reward", null, true, true));
        assertEquals(1, high.getUseCount());
    }

    @Test
    public void takingPrunesExpiredAndFailedAndSkipsFilteredReportingEach() {
        LoaderPool pool = AdCacheManager.createLoaderSource("reward");
        // Cached at 90, then aged out by the 31-minute sleep.
        pool.cacheLoader("reward", loader(null, "old", 1, 90));
        SystemClock.sleep(31 * MINUTE);
        AdLoader failed = loader(null, "failed", 1, 80);
        AdLoader invalid = loader(null, "invalid", 1, 70);
        AdLoader delivered = loader(null, "delivered", 1, 60);
        delivered.setDelivered(true);
        AdLoader good = loader(null, "good", 1, 50);
        for (AdLoader loader : asList(failed, invalid, delivered, good)) {
            pool.cacheLoader("reward", loader);
        }
        // Both flags are set after caching, so the take must notice them.
        failed.setFailed(true);
        invalid.setExpired(4);

        // Taking prunes old (event 1), failed (event 2) and invalid with expiry kind 4 (event 3).
        // It skips delivered and reports it as filtered, and returns good at 50.
        assertSame(good, pool.getLoader("reward", null, true, true));
        // The skipped delivered loader stays in the set, and so does good, because taking does not
        // remove it.
        assertEquals(asList(delivered, good), loaders(pool.getPositionSet("reward")));
        assertEquals(asList("event=1", "event=2", "event=3", "filtered=1"), reports());

        // in test mode an unused loader is handed out only to a bid
        settings.testMode = true;
        AdLoader idle = loader(null, "idle", 1, 10);
        pool.cacheLoader("idle", idle);
        // The fourth argument is checkExpire: false returns null for the loader not yet taken, and
        // true returns it.
        assertNull(pool.getLoader("idle", null, true, false));
        assertSame(idle, pool.getLoader("idle", null, true, true));
    }

    @Test
    public void matchingLoaderComesFirstAtEqualPrice() {
        // a and b cost 20 and c costs 10.
        AdCacheManager pool = pool();
        AdLoader a = loader(null, "posA", 1, 20);
        AdLoader b = loader(null, "posB", 1, 20);
        AdLoader c = loader(null, "posC", 1, 10);
        for (AdLoader loader : asList(a, b, c)) {
            pool.addLoader("reward", loader);
        }

        // At equal price the loader of the asked position, posB, comes before a. The array holds
        // only the two 20-priced loaders, matching one first.
        assertSame(b, pool.takeLoader(AdLoaderBuilder.Builder.create("reward").adType("posB").consume(false).build()));
        assertArrayEquals(new AdLoader[]{b, a},
                pool.takeLoaders(AdLoaderBuilder.Builder.create("reward").adType("posB").consume(false).build()));

        // a refreshing ssp only takes the loader of the asked position
        settings.refreshSsps = Collections.singleton("posC");
        // With posC listed as refreshing, the take returns c at 10 over the 20-priced loaders.
        assertSame(c, pool.takeLoader(AdLoaderBuilder.Builder.create("reward").adType("posC").consume(false).build()));
    }

    @Test
    public void positionLoadersWeighTheHelperBiddingGroup() {
        PositionConfigBean helper = new PositionConfigBean("helper", "hp", "v-hp");
        PositionConfigBean main = new PositionConfigBean("main", "mp", "v-mp", helper);
        LoaderPool pool = AdCacheManager.createLoaderSource("main");
        AdLoader main1 = loader(null, "m1", 1, 10);
        AdLoader main2 = loader(null, "m2", 1, 5);
        AdLoader helper1 = loader(null, "h1", 1, 30);
        AdLoader helper2 = loader(null, "h2", 1, 8);
        pool.cacheLoader("main", main1);
        pool.cacheLoader("main", main2);
        pool.cacheLoader("helper", helper1);
        // The main key holds 10 and 5, the helper key 30 and 8.
        pool.cacheLoader("helper", helper2);

        // The helper's best, 30, beats the main key's best, 10, so the helper loaders come back in
        // price order.
        assertArrayEquals(new AdLoader[]{helper1, helper2}, pool.getPositionLoaders(main, null, false));
        assertSame(helper1, pool.getPositionLoader(main, null, false, true));
        // The same position without a helper group takes from its own key and returns main1 at 10.
        assertSame(main1, pool.getPositionLoader(new PositionConfigBean("main", "mp", "v-mp"), null, false, true));
    }

    @Test
    public void queriesAndManagesTheLoadersOfAKey() {
        AdCacheManager pool = pool();
        AdLoader a = loader(null, "posA", 1, 20);
        AdLoader b = loader(null, "posB", 1, 10);
        pool.addLoader("reward", a);
        pool.addLoader("reward", b);

        // countLoaders with true counts every loader (2); with false it counts taken ones, 0
        // before the consuming take and 1 after. hasReadyLoader with false follows that count.
        assertEquals(2, pool.countLoaders("reward", true));
        assertEquals(0, pool.countLoaders("reward", false));
        assertFalse(pool.hasReadyLoader("reward", false));
        pool.takeLoader(AdLoaderBuilder.Builder.create("reward").consume(true).build());
        assertEquals(1, pool.countLoaders("reward", false));
        assertTrue(pool.hasReadyLoader("reward", false));
        assertTrue(pool.hasAnyLoader("reward"));
        assertFalse(pool.hasAnyLoader("none"));
        // Matches by position ID posB; posZ with v-posZ matches nothing.
        assertTrue(pool.hasLoader("reward", "posB", null, true, true));
        assertFalse(pool.hasLoader("reward", "posZ", "v-posZ", true, true));
        assertTrue(pool.hasLoaderForAd("reward", null, "v-posA", true));
        assertTrue(pool.hasLoaderForPosition("reward", position));
        PositionConfigBean helper = new PositionConfigBean("reward", "posZ", "v-posZ");
        assertFalse(pool.hasLoaderForPosition("reward", new PositionConfigBean("main", "mp", "v-mp", helper)));

        // findLoader finds b by "app-posB" with type 0. Type 1 returns null until b is delivered.
        assertSame(b, pool.findLoader("reward", "app-posB", 0));
        assertNull(pool.findLoader("reward", "app-posB", 1));
        b.setDelivered(true);
        assertSame(b, pool.findLoader("reward", "app-posB", 1));

        assertTrue(pool.getAllLoaderSets().contains(pool.getLoaders("reward")));
        // putLoaders moves the set: the old key keeps an empty set and the new key holds a then b.
        pool.putLoaders("moved", pool.getLoaders("reward"));
        assertTrue(pool.getLoaders("reward").isEmpty());
        assertEquals(asList(a, b), loaders(pool.getLoaders("moved")));
        assertTrue(pool.describeLoaders("moved").contains(a.getName()));
        // The moved key is listed by dumpPrefixedKeys and not by dumpOtherKeys.
        assertTrue(pool.dumpPrefixedKeys().contains("moved"));
        assertFalse(pool.dumpOtherKeys().contains("moved"));

        pool.removeLoader("moved", a);
        assertEquals(asList(b), loaders(pool.getLoaders("moved")));
        pool.clearLoaders("moved");
        assertTrue(pool.getLoaders("moved").isEmpty());
    }

    @Test
    public void removeLoaderRebuildsTheSetWhenTheEntryIsNotFound() {
        // Size 100 keeps all 40 equal-priced loaders, which sort by insertion.
        settings.cacheSize = 100;
        AdCacheManager pool = pool();
        List<AdLoader> cached = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            cached.add(loader(null, "pos" + i, 1, 10));
            pool.addLoader("reward", cached.get(i));
        }
        // Removing the first cached loader leaves the other 39 in order.
        pool.removeLoader("reward", cached.get(0));
        assertEquals(cached.subList(1, 40), loaders(pool.getLoaders("reward")));

        Set<LoaderWrapper> before = pool.getLoaders("reward");
        // Removing a loader that was never cached replaces the set object but keeps the same 39
        // loaders in order.
        pool.removeLoader("reward", loader(null, "other", 1, 10));
        assertNotSame(before, pool.getLoaders("reward"));
        assertEquals(cached.subList(1, 40), loaders(pool.getLoaders("reward")));
    }

    @Test
    public void pruneLoadersMovesWellPaidLoadersToTheSharedPool() {
        LoaderPool other = AdCacheManager.createLoaderSource("reward");
        AdLoader rich = loader(null, "rich", 7, 60);
        AdLoader poor = loader(null, "poor", 7, 40);
        AdLoader unloaded = loader(null, "unloaded", 7, 80);
        for (AdLoader loader : asList(rich, poor, unloaded)) {
            other.cacheLoader("reward", loader);
        }
        // Cleared after caching, so other still holds it.
        unloaded.setLoaded(false);
        LoaderPool pool = AdCacheManager.createLoaderSource("reward");
        // Only rich at 60 ends up in the shared pool, under key "7". The loader at 80 and poor at
        // 40 move into this pool in price order, and other is left empty.
        pool.pruneLoaders("reward", other);

        assertEquals(asList(rich), loaders(AdCacheManager.getLoaderFactory().getPositionSet("7")));
        assertEquals(asList(unloaded, poor), loaders(pool.getPositionSet("reward")));
        assertTrue(other.getPositionSet("reward").isEmpty());

        // with the switch off, every loader stays in this pool
        settings.enabled = false;
        // rich is cached again, under a new key, for the switched-off run.
        other.cacheLoader("next", rich);
        pool.pruneLoaders("next", other);
        assertEquals(asList(rich), loaders(pool.getPositionSet("next")));
    }

    @Test
    public void registryAndFactoriesHandOutWorkingPools() {
        // The shared loader factory is a PositionLoaderPool.
        assertTrue(AdCacheManager.getLoaderFactory() instanceof PositionLoaderPool);
        assertNotSame(AdCacheManager.createLoaderSource("reward"), AdCacheManager.createLoaderSource("reward"));
        // For every factory and creator, a loader added under a key comes back from a consuming
        // take.
        for (Object source : asList(AdCacheManager.getLoaderFactory(), AdCacheManager.getHandlerFactory(),
                AdCacheManager.getAdapterFactory(), AdCacheManager.getSchedulerFactory(),
                AdCacheManager.createLoaderSource("reward"), AdCacheManager.createHandlerSource("reward"),
                AdCacheManager.createAdapterSource("reward"))) {
            AdCacheManager pool = (AdCacheManager) source;
            AdLoader loader = loader(null, "pos", 1, 10);
            pool.addLoader("registry", loader);
            assertSame(loader, pool.takeLoader(AdLoaderBuilder.Builder.create("registry").consume(true).build()));
        }
    }
}
