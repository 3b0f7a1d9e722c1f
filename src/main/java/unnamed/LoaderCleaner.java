package unnamed;

import com.xiang.yun.major.adcore.ad.loader.AdLoader;

public final class LoaderCleaner {
    private LoaderCleaner() {
    }

    /**
     * 结束被淘汰的加载器
     *
     * @param loader 被淘汰的加载器
     * @param prior  缓存中价格最高的加载器
     */
    public static void clean(AdLoader loader, AdLoader prior) {
        // Only marks the loader finished; prior is accepted but never read.
        loader.setFinished(true);
    }
}
