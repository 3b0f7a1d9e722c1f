/*
 * A query for taking a loader from the cache, built only through the nested Builder. The Builder
 * writes straight into one instance and returns that same instance from build.
 */
package unnamed;

import com.xiang.yun.major.adcore.ad.loader.AdLoader;

/**
 * 从缓存获取加载器的条件
 */
public final class AdLoaderBuilder {
    private String eventPath;
    private boolean filterOut;
    private String adPosId;
    private String vAdPosId;
    private AdLoader currentLoader;
    private boolean publish;
    private boolean bid;

    private AdLoaderBuilder() {
    }

    /**
     * @return 请求关键字
     */
    public String getEventPath() {
        return eventPath;
    }

    /**
     * @return 是否跳过已展示的加载器
     */
    public boolean isFilterOut() {
        return filterOut;
    }

    public String getAdPosId() {
        return adPosId;
    }

    public String getVAdPosId() {
        return vAdPosId;
    }

    public AdLoader getCurrentLoader() {
        return currentLoader;
    }

    /**
     * @return TRUE- 只查看，不标记为已使用
     */
    public boolean isPublish() {
        return publish;
    }

    public boolean isBid() {
        return bid;
    }

    /**
     * 没有条件要求必须匹配广告位，只有支持刷新的竞价渠道才要求
     */
    public boolean isMatchRequired() {
        // Returns false whatever the other fields hold.
        return false;
    }

    public static final class Builder {
        /**
         * build hands out this same object, so calling a setter after build changes a query
         * already built.
         */
        private final AdLoaderBuilder builder = new AdLoaderBuilder();

        private Builder(String eventPath) {
            builder.eventPath = eventPath;
        }

        public static Builder create(String eventPath) {
            return new Builder(eventPath);
        }

        public Builder checkValid(boolean checkValid) {
            // checkValid sets filterOut, read through isFilterOut; false by default.
            builder.filterOut = checkValid;
            return this;
        }

        public Builder adType(String adPosId) {
            builder.adPosId = adPosId;
            return this;
        }

        public Builder adSource(String vAdPosId) {
            builder.vAdPosId = vAdPosId;
            return this;
        }

        public Builder compareLoader(AdLoader currentLoader) {
            builder.currentLoader = currentLoader;
            return this;
        }

        public Builder consume(boolean consume) {
            // Inverted on store. consume(true) leaves publish false, so the taken loader is marked
            // used. consume(false) sets publish true, which only peeks. Without a call, publish is
            // false and the take consumes.
            builder.publish = !consume;
            return this;
        }

        public Builder checkExpire(boolean checkExpire) {
            // Stored as bid and read back through isBid; false by default.
            builder.bid = checkExpire;
            return this;
        }

        public AdLoaderBuilder build() {
            return builder;
        }
    }
}
