/*
 * Exposes every sorted loader set that a scheduler pool holds.
 */
package unnamed;

import java.util.Collection;
import java.util.SortedSet;

/**
 * 调度器的加载器缓存池
 */
public interface SchedulerSource {
    Collection<? extends SortedSet<LoaderWrapper>> getAllLoaderSets();
}
