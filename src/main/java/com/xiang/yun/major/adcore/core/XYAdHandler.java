/*
 * Describes the requester for one ad position. It carries the position config, a channel ID, a
 * bidding type checked against four constants, a priority flag, and a set of loaders that it holds
 * in use. keep adds to that set and shouldKeep checks it. The set is backed by a
 * ConcurrentHashMap, so several threads can call both without extra locking.
 */
package com.xiang.yun.major.adcore.core;

import com.xiang.yun.major.adcore.ad.data.PositionConfigBean;
import com.xiang.yun.major.adcore.ad.loader.AdLoader;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 一个广告位的请求处理器
 */
public class XYAdHandler {
    public static final int BIDDING = 1;
    public static final int MULTI_BIDDING = 2;
    public static final int GROUP_BIDDING = 3;
    public static final int HELPER_BIDDING = 4;

    private final PositionConfigBean config;
    private final String sspId;
    /**
     * A value outside 1 to 4, such as 0, makes all four isXxxBidding checks false.
     */
    private final int biddingType;
    private boolean prioritized;
    /**
     * 处理器正在使用、不可淘汰的加载器
     */
    private final Set<AdLoader> keptLoaders = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /**
     * @param config      广告位配置
     * @param sspId       渠道ID
     * @param biddingType 竞价方式，0 为不竞价
     */
    public XYAdHandler(PositionConfigBean config, String sspId, int biddingType) {
        this.config = config;
        this.sspId = sspId;
        this.biddingType = biddingType;
    }

    /**
     * @return 广告位配置在缓存中的请求关键字
     */
    public static String getAdBizKey(PositionConfigBean config) {
        // The key is the position type alone, so configs that share a type share a request key.
        // getEventPath returns the same value.
        return config.getAdPositionType();
    }

    public String getAdType() {
        return config.getAdPositionType();
    }

    public String getSspId() {
        return sspId;
    }

    public String getPositionId() {
        return config.getAdPosId();
    }

    public String getEventPath() {
        return getAdBizKey(config);
    }

    public boolean isBidding() {
        return biddingType == BIDDING;
    }

    public boolean isMultiBidding() {
        return biddingType == MULTI_BIDDING;
    }

    public boolean isGroupBidding() {
        return biddingType == GROUP_BIDDING;
    }

    public boolean isHelperBidding() {
        return biddingType == HELPER_BIDDING;
    }

    public boolean isPrioritized() {
        return prioritized;
    }

    public void setPrioritized(boolean prioritized) {
        this.prioritized = prioritized;
    }

    /**
     * AdLoader does not override equals, so membership is by identity. Adding a loader twice
     * leaves one entry, and nothing here removes entries.
     */
    public void keep(AdLoader loader) {
        keptLoaders.add(loader);
    }

    public boolean shouldKeep(AdLoader loader) {
        return keptLoaders.contains(loader);
    }
}
