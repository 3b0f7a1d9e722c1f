/*
 * Joins HandlerSource to AdCacheManager and adds no members; one constructor forwards a tag and
 * the other passes none.
 */
package unnamed;

public final class HandlerSourceImpl extends AdCacheManager implements HandlerSource {
    public HandlerSourceImpl() {
    }

    public HandlerSourceImpl(String tag) {
        super(tag);
    }
}
