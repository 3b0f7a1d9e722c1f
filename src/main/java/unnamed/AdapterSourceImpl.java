/*
 * Joins AdapterSource to AdCacheManager and adds no members; one constructor forwards a tag and
 * the other passes none.
 */
package unnamed;

public final class AdapterSourceImpl extends AdCacheManager implements AdapterSource {
    public AdapterSourceImpl() {
    }

    public AdapterSourceImpl(String tag) {
        super(tag);
    }
}
