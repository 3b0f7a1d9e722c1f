/*
 * Decides which cached loaders to skip: only those already delivered.
 */
package unnamed;

import com.xiang.yun.major.adcore.ad.loader.AdLoader;

public final class FilterHelper {
    private FilterHelper() {
    }

    /**
     * @return 已展示过的加载器不再取出
     */
    public static boolean shouldFilter(AdLoader loader) {
        return loader.isDelivered();
    }
}
