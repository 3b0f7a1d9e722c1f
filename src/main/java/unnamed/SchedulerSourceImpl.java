/*
 * Joins SchedulerSource to AdCacheManager with only a no-argument constructor.
 */
package unnamed;

public final class SchedulerSourceImpl extends AdCacheManager implements SchedulerSource {
    public SchedulerSourceImpl() {
    }
}
