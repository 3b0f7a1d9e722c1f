/*
 * Holds one loaded ad together with the state that the caching code reads and writes. That state
 * covers lifecycle flags (loaded, failed, finished, delivered, busy), eviction guards (cacheable,
 * evictable, owner, linked loader, request count), a bit set of expiry kinds, a use counter, a
 * cache index and one of three bidding modes. Identity comes from a process-wide counter. The
 * price used for ordering is the ecpm fixed at construction, which getEcpm and getPrice both
 * return.
 */
package com.xiang.yun.major.adcore.ad.loader;

import com.xiang.yun.major.adcore.core.XYAdHandler;

import java.util.concurrent.atomic.AtomicInteger;

import unnamed.StatisticsAdBean;

/**
 * 一个已加载的广告，由 SDK 的加载代码按广告联盟的返回创建
 */
public class AdLoader {
    private static final int BIDDING_MODE = 1;
    private static final int GROUP_MODE = 2;
    private static final int HELPER_MODE = 3;
    /**
     * Shared by every loader in the process. incrementAndGet makes IDs distinct across threads,
     * and the first loader gets 1.
     */
    private static final AtomicInteger LOADER_IDS = new AtomicInteger();

    private final int loaderId = LOADER_IDS.incrementAndGet();
    private final XYAdHandler adHandler;
    private final Source source;
    private final String adPosId;
    private final String vAdPosId;
    private final String appId;
    private final int cacheKey;
    private final double ecpm;
    /**
     * Created with the loader, so getStatisticsAdBean never returns null.
     */
    private final StatisticsAdBean statisticsAdBean = new StatisticsAdBean();

    /**
     * Starts true, while the other lifecycle flags start false. The prune test clears it after
     * caching to mark a loader as not loaded.
     */
    private boolean loaded = true;
    private boolean failed;
    private boolean finished;
    private boolean delivered;
    private boolean busy;
    /**
     * Both guards start true. The cache tests show that addLoader refuses a loader with cacheable
     * false and never evicts one with evictable false.
     */
    private boolean cacheable = true;
    private boolean evictable = true;
    /**
     * A bit set of expiry kinds. setExpired ORs a kind in, and isExpired is true if any bit of its
     * argument is set. Example: setExpired(2) then setExpired(8) gives 10, so isExpired(4) is
     * false, isExpired(8) is true, and isExpired(6) is true through bit 2.
     */
    private int expiredKinds;
    private int useCount;
    private int requestCount;
    private int cacheIndex;
    /**
     * Stays 0 until an apply method runs, so a fresh loader is in none of the three modes. Nothing
     * checks for HELPER_MODE.
     */
    private int mode;
    private XYAdHandler owner;
    private AdLoader linkedLoader;

    /**
     * @param adHandler  请求处理器
     * @param sourceName 广告联盟
     * @param adPosId    广告位ID
     * @param vAdPosId   虚拟广告位ID
     * @param appId      广告联盟的应用ID
     * @param cacheKey   二级缓存的关键字
     * @param ecpm       价格
     */
    public AdLoader(XYAdHandler adHandler, String sourceName, String adPosId, String vAdPosId, String appId, int cacheKey, double ecpm) {
        this.adHandler = adHandler;
        this.source = new Source(sourceName);
        this.adPosId = adPosId;
        this.vAdPosId = vAdPosId;
        this.appId = appId;
        this.cacheKey = cacheKey;
        this.ecpm = ecpm;
    }

    public int getLoaderId() {
        return loaderId;
    }

    public XYAdHandler getAdHandler() {
        return adHandler;
    }

    public Source getSource() {
        return source;
    }

    public String getSourceName() {
        return source.getSourceType();
    }

    public String getName() {
        // Joins source name and position ID with a colon; source "a" and position "pos1" give
        // "a:pos1". LoaderWrapper.toString appends "@" and the price.
        return getSourceName() + ":" + adPosId;
    }

    public String getAdPosId() {
        return adPosId;
    }

    public String getVAdPosId() {
        return vAdPosId;
    }

    public String getAppId() {
        return appId;
    }

    public int getCacheKey() {
        return cacheKey;
    }

    public double getEcpm() {
        return ecpm;
    }

    /**
     * 缓存按价格排序，价格即 ecpm
     */
    public double getPrice() {
        // Same value as getEcpm, so ordering by price and by ecpm never differ.
        return ecpm;
    }

    public StatisticsAdBean getStatisticsAdBean() {
        return statisticsAdBean;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isFailed() {
        return failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isDelivered() {
        return delivered;
    }

    public void setDelivered(boolean delivered) {
        this.delivered = delivered;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    public boolean isEvictable() {
        return evictable;
    }

    public void setEvictable(boolean evictable) {
        this.evictable = evictable;
    }

    /**
     * @param kind 过期方式：2、4 或 8
     */
    public boolean isExpired(int kind) {
        return (expiredKinds & kind) != 0;
    }

    public void setExpired(int kind) {
        expiredKinds |= kind;
    }

    public int getUseCount() {
        return useCount;
    }

    /**
     * 从缓存中取出使用
     */
    public void markTaken() {
        // Adds one per take with no upper bound, and nothing in this class resets it. The eviction
        // test relies on a count above zero to spare a loader.
        useCount++;
    }

    /**
     * @return 等待该加载器的请求数
     */
    public int getRequestCount() {
        return requestCount;
    }

    public void setRequestCount(int requestCount) {
        this.requestCount = requestCount;
    }

    public XYAdHandler getOwner() {
        return owner;
    }

    public void setOwner(XYAdHandler owner) {
        this.owner = owner;
    }

    public AdLoader getLinkedLoader() {
        return linkedLoader;
    }

    public void setLinkedLoader(AdLoader linkedLoader) {
        this.linkedLoader = linkedLoader;
    }

    public void setCacheIndex(int cacheIndex) {
        this.cacheIndex = cacheIndex;
    }

    /**
     * @return 在缓存中的编号
     */
    public int getCachePriority() {
        // Returns the index last stored by setCacheIndex, 0 by default. The cache tests expect 0
        // for the highest-priced entry.
        return cacheIndex;
    }

    public void applyBiddingMode() {
        mode = BIDDING_MODE;
    }

    public void applyGroupMode() {
        mode = GROUP_MODE;
    }

    public void applyHelperMode() {
        mode = HELPER_MODE;
    }

    public boolean isBiddingMode() {
        return mode == BIDDING_MODE;
    }

    public boolean isGroupMode() {
        return mode == GROUP_MODE;
    }

    /**
     * @return 放入缓存的加载器，即它自己
     */
    public AdLoader toCacheLoader() {
        // Returns this same object, not a copy, so changes through the returned loader change this
        // one.
        return this;
    }

    /**
     * 广告来源
     */
    public static final class Source {
        /**
         * Only the name is kept; getSourceName reads it back through getSourceType.
         */
        private final String sourceType;

        Source(String sourceType) {
            this.sourceType = sourceType;
        }

        public String getSourceType() {
            return sourceType;
        }
    }
}
