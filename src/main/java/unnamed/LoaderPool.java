/*
 * Lists what a keyed loader cache offers: pruning from another pool, taking one loader or several
 * by key or by position config, adding, removing and clearing, and reading the sorted wrapper
 * sets.
 */
package unnamed;

import androidx.annotation.Nullable;

import com.xiang.yun.major.adcore.ad.data.PositionConfigBean;
import com.xiang.yun.major.adcore.ad.loader.AdLoader;

import java.util.Collection;
import java.util.Set;
import java.util.SortedSet;

/**
 * 广告位配置的加载器缓存池
 */
public interface LoaderPool {
    void pruneLoaders(String key, LoaderPool registry);

    boolean hasAnyLoader(String key);

    /**
     * The tests show that consume true raises the loader's use count while false only looks.
     * checkExpire true lets test mode hand out a loader not yet taken.
     */
    AdLoader getLoader(String key, @Nullable AdLoader adLoader, boolean consume, boolean checkExpire);

    AdLoader getPositionLoader(PositionConfigBean positionConfigBean, @Nullable AdLoader adLoader, boolean consume, boolean checkExpire);

    void addLoader2(String key, AdLoader adLoader);

    void clearLoaders2(String key);

    /**
     * The tests show that the helper group's loaders come back when its best price beats the main
     * position's.
     */
    AdLoader[] getPositionLoaders(PositionConfigBean positionConfigBean, @Nullable AdLoader adLoader, boolean consume);

    void cacheLoader(String key, AdLoader adLoader);

    void removeLoader(String key, AdLoader adLoader);

    Collection<? extends SortedSet<LoaderWrapper>> getAllPositionSets();

    Set<LoaderWrapper> getPositionSet(String key);

    Set<LoaderWrapper> getFilteredPositionSet(String key, boolean prune);

    AdLoader findLoader(String key, String sourceKey, int type);
}
