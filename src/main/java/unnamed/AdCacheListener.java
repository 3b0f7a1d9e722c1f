package unnamed;

import java.util.Map;

/**
 * 二级缓存刷新的回调，由调用方传入
 */
public interface AdCacheListener {
    /**
     * @param loaders 每个缓存关键字的最佳加载器
     */
    void onCacheUpdated(Map<Integer, LoaderWrapper> loaders);
}
