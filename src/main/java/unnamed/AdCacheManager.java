package unnamed;

import android.os.SystemClock;
import android.text.TextUtils;

import com.xiang.yun.major.adcore.ad.data.PositionConfigBean;
import com.xiang.yun.major.adcore.ad.loader.AdLoader;
import com.xiang.yun.major.adcore.core.XYAdHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableSet;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.SortedSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

public abstract class AdCacheManager {
    public String tag = Messages.decode("");

    public boolean paused = false;

    /**
     * 按请求关键字存放广告加载器
     */
    public final Map<String, NavigableSet<LoaderWrapper>> loaderSets = new ConcurrentHashMap<>();

    public AdCacheManager() {
    }

    public static SchedulerSource getSchedulerFactory() {
        return SourceRegistry.getSchedulerSource();
    }

    public static AdapterSource getAdapterFactory() {
        return SourceRegistry.getAdapterSource();
    }

    public static LoaderPool getLoaderFactory() {
        return SourceRegistry.getPlainSource();
    }

    public static HandlerSource getHandlerFactory() {
        return SourceRegistry.getKeyedSource();
    }

    private LoaderWrapper getPriorLoader(LoaderWrapper wrapper) {
        XYAdHandler handler = wrapper.loader.getAdHandler();
        String positionId = "";
        String posId = handler != null ? (Messages.decode("") + wrapper.loader.getAdHandler().getAdType()) : "";
        String sspPosId = wrapper.loader.getAdHandler() != null ? (Messages.decode("") + wrapper.loader.getAdHandler().getSspId()) : "";
        if (wrapper.loader.getAdHandler() != null) {
            positionId = wrapper.loader.getAdHandler().getPositionId();
        }
        LoaderWrapper maxWrapper = null;
        try {
            for (String key : loaderSets.keySet()) {
                if (key.equals(posId) || key.equals(sspPosId) || key.equals(positionId)) {
                    NavigableSet<LoaderWrapper> set = loaderSets.get(key);
                    if (set == null || set.size() == 0) {
                        continue;
                    }
                    if (maxWrapper == null) {
                        maxWrapper = set.first();
                    } else if (maxWrapper.loader.getEcpm() < set.first().loader.getEcpm()) {
                        maxWrapper = set.first();
                    }
                }
            }
        } catch (NoSuchElementException e) {
            // 集合在遍历期间被清空
        }
        if (maxWrapper != null) {
            if (maxWrapper.loader.getEcpm() < wrapper.loader.getEcpm()) {
                maxWrapper = wrapper;
            }
        }
        return maxWrapper;
    }

    private boolean isBidRefresh(String posId, String sspName) {
        return posId.startsWith(Messages.decode("")) && ConfigSwitch.getInstance().supportsRefresh(sspName);
    }

    private boolean matchesStatus(AdLoader loader, int requestStatus) {
        if (requestStatus == 1) {
            if (loader.isFinished()) {
                return true;
            } else {
                if (loader.isDelivered()) {
                    return true;
                }
            }
            return false;
        } else {
            if (loader.isFinished()) {
                return false;
            } else {
                if (loader.isDelivered()) {
                    return false;
                }
            }
            return true;
        }
    }

    private AdLoader adPrice(AdLoader cur, AdLoader oth) {
        if (cur == null) {
            return oth;
        }
        if (oth == null) {
            return cur;
        }
        if (cur.getEcpm() >= oth.getEcpm()) {
            return cur;
        }
        return oth;
    }

    /**
     * 创建适配器工厂
     *
     * @param adPositionType 广告类型
     * @return 适配器工厂
     */
    public static AdapterSource createAdapterSource(String adPositionType) {
        return new AdapterSourceImpl(Messages.decode("") + adPositionType);
    }

    /**
     * 创建加载器工厂
     *
     * @param adPositionType 广告类型
     * @return 加载器工厂
     */
    public static LoaderPool createLoaderSource(String adPositionType) {
        return new PositionLoaderPool(adPositionType, true);
    }

    /**
     * 创建广告信息处理器工厂
     *
     * @param adPositionType 广告类型
     * @return 广告信息处理器工厂
     */
    public static HandlerSource createHandlerSource(String adPositionType) {
        return new HandlerSourceImpl(Messages.decode("") + adPositionType);
    }

    public void onEmpty(int cachePriority) {

    }

    private void reportExpired(AdLoader loader, int event, int type) {
        if (loader == null) {
            return;
        }
        StatisticsAdBean statisticsAdBean = loader.getStatisticsAdBean();
        String eventPath = null;
        XYAdHandler handler = loader.getAdHandler();
        if (handler != null) {
            eventPath = loader.getAdHandler().getEventPath();
        }
        if (!TextUtils.isEmpty(eventPath)) {
            String path = describeLoaders(eventPath);
            statisticsAdBean.setCachePath(path);
        }
        String extra = null;
        if (event == 3) {
            if (type == 4 || type == 8) {
                extra = Messages.decode("");
            } else if (type == 2) {
                extra = Messages.decode("");
            }
        }
        StatisticsReporter.report(statisticsAdBean, eventPath, event, loader.getName(), extra);
    }

    private void logLoaders(List<LoaderWrapper> wrappers, String eventPath, String adPosId, String vAdPosId) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(Messages.decode(""));
        stringBuilder.append(eventPath);
        stringBuilder.append(Messages.decode(""));
        stringBuilder.append(Messages.decode(""));
        stringBuilder.append(adPosId);
        stringBuilder.append(Messages.decode(""));
        stringBuilder.append(vAdPosId);
        stringBuilder.append(Messages.decode(""));
        stringBuilder.append(Messages.decode(""));
        SimpleDateFormat formatter = new SimpleDateFormat(Messages.decode(""), Locale.CHINA);
        for (LoaderWrapper wrapper : wrappers) {
            stringBuilder.append(Messages.decode(""));
            stringBuilder.append(Messages.decode(""));
            stringBuilder.append(wrapper.loader.getAdPosId());
            stringBuilder.append(Messages.decode(""));
            stringBuilder.append(wrapper.loader.getVAdPosId());
            stringBuilder.append(Messages.decode(""));
            stringBuilder.append(wrapper.loader.getName());
            stringBuilder.append(Messages.decode(""));
            stringBuilder.append(wrapper.loader.getSource().getSourceType());
            stringBuilder.append(Messages.decode(""));
            stringBuilder.append(wrapper.loader.getEcpm());
            stringBuilder.append(Messages.decode(""));
            stringBuilder.append(wrapper.getTimestamp());
            stringBuilder.append(Messages.decode(""));
            stringBuilder.append(Messages.decode(""));
        }
        stringBuilder.append(Messages.decode(""));
        Logger.debug(tag, stringBuilder.toString());
    }

    private void rebuildWithout(String posId, NavigableSet<LoaderWrapper> loaders, LoaderWrapper removed) {
        if (removed == null) {
            return;
        }
        Logger.warn(this.tag, Messages.decode("") + removed.loader.getName());
        List<LoaderWrapper> list = new ArrayList<>(loaders);
        LoaderWrapper remove = null;
        for (LoaderWrapper wrapper : list) {
            if (wrapper.loader == removed.loader) {
                remove = wrapper;
                break;
            }
        }
        if (remove != null) {
            list.remove(remove);
        }
        loaders = new ConcurrentSkipListSet<>(list);
        loaderSets.put(posId, loaders);
    }

    private LoaderWrapper getLoaderOptimal(AdLoaderBuilder builder, LoaderWrapper current, NavigableSet<LoaderWrapper> loaders) {
        String eventPath = builder.getEventPath();
        String adPosId = builder.getAdPosId();
        String vAdPosId = builder.getVAdPosId();
        boolean isBid = builder.isBid();
        boolean filterOut = builder.isFilterOut();
        if (TextUtils.isEmpty(adPosId) && TextUtils.isEmpty(vAdPosId)) {
            return current;
        }
        List<LoaderWrapper> list = new ArrayList<>();
        double lastPrice = current.loader.getPrice();
        for (LoaderWrapper wrapper : loaders) {
            AdLoader loader = wrapper.loader;
            if (loader == null) {
                continue;
            }
            if (wrapper.isExpired() || loader.isFailed()) {
                continue;
            }
            if (wrapper == current) {
                continue;
            }
            if (!isBid && isTestMode() && isIdle(loader)) {
                Logger.debug(tag, Messages.decode("") + eventPath + Messages.decode("") + loader.getName() + Messages.decode("") + (loader.getAdHandler() == null ? "" : loader.getAdHandler().getPositionId()) + Messages.decode(""));
                continue;
            }
            if (filterOut && FilterHelper.shouldFilter(loader)) {
                continue;
            }
            if (lastPrice != loader.getPrice()) {
                break;
            }
            if (list.size() == 0) {
                list.add(current);
            }
            list.add(wrapper);
        }
        if (list.size() > 0) {
            Collections.sort(list, (o1, o2) -> {
                boolean adPosIdEquals1 = o1.loader.getAdPosId().equals(adPosId);
                boolean adPosIdEquals2 = o2.loader.getAdPosId().equals(adPosId);
                boolean vAdPosIdEquals1 = o1.loader.getVAdPosId() != null && o1.loader.getVAdPosId().equals(vAdPosId);
                boolean vAdPosIdEquals2 = o2.loader.getVAdPosId() != null && o2.loader.getVAdPosId().equals(vAdPosId);
                if (adPosIdEquals1 && adPosIdEquals2) {
                    return o1.getTimestamp() < o2.getTimestamp() ? -1 : 1;
                }
                if (adPosIdEquals1) {
                    return -1;
                }
                if (adPosIdEquals2) {
                    return 1;
                }
                if (vAdPosIdEquals1 && vAdPosIdEquals2) {
                    return o1.getTimestamp() < o2.getTimestamp() ? -1 : 1;
                }
                if (vAdPosIdEquals1) {
                    return -1;
                }
                if (vAdPosIdEquals2) {
                    return 1;
                }
                return o1.getTimestamp() < o2.getTimestamp() ? -1 : 1;
            });
            logLoaders(list, eventPath, adPosId, vAdPosId);
            LoaderWrapper best = list.get(0);
            Logger.debug(tag, Messages.decode("") + eventPath + Messages.decode("") + best.loader.getAdPosId() + Messages.decode("") + best.loader.getName());
            return best;
        }
        Logger.debug(tag, Messages.decode("") + eventPath + Messages.decode("") + current.loader.getName());
        return current;
    }

    private boolean isValidReady(String positionId) {
        if (positionId == null) {
            return false;
        }
        if (loaderSets.containsKey(positionId)) {
            NavigableSet<LoaderWrapper> loaders = loaderSets.get(positionId);
            if (loaders != null && !loaders.isEmpty()) {
                pruneExpired(loaders);
            }
            List<LoaderWrapper> list = new ArrayList<>();
            if (loaders != null) {
                for (LoaderWrapper wrapper : loaders) {
                    AdLoader loader = wrapper.loader;
                    if (loader != null && loader.getUseCount() > 0) {
                        list.add(wrapper);
                    }
                }
            }
            return !list.isEmpty();
        }
        return false;
    }

    private void closeLoader(AdLoader current, AdLoader other) {
        if (!ConfigSwitch.getInstance().isTestMode()) {
            Logger.info(Messages.decode(""), Messages.decode("") + current.getSource().getSourceType() + Messages.decode("") + current.getAdPosId() + " " + current.getName() + " " + current.getPrice() + Messages.decode(""));
            Logger.info(Messages.decode(""), Messages.decode("") + current.getAdPosId() + " " + current.getName() + Messages.decode(""));
            return;
        }
        Logger.info(Messages.decode(""), Messages.decode(""));
        if (current != null && current.getUseCount() == 0) {
            Logger.info(Messages.decode(""), Messages.decode("") + current.getSource().getSourceType() + Messages.decode("") + current.getAdPosId() + " " + current.getName() + " " + current.getPrice() + Messages.decode(""));
            if (current.getAdHandler() != null) {
                LoaderCleaner.clean(current, other);
            } else {
                Logger.warn(Messages.decode(""), Messages.decode(""));
            }
            Logger.info(Messages.decode(""), Messages.decode("") + current.getSource().getSourceType() + Messages.decode("") + current.getAdPosId() + " " + current.getName() + " " + current.getPrice() + Messages.decode(""));
        } else {
            Logger.info(Messages.decode(""), Messages.decode("") + current.getSource().getSourceType() + Messages.decode("") + current.getAdPosId() + " " + current.getName() + " " + current.getPrice() + Messages.decode(""));
        }
    }

    /**
     * 淘汰
     */
    private void evict(NavigableSet<LoaderWrapper> loaders, AdLoader current) {
        if (paused) {
            return;
        }
        if (loaders == null || loaders.size() < 1) {
            return;
        }
        AdLoader prior = current;
        if (current == null) {
            prior = loaders.first().loader;
        }
        int cache = ConfigSwitch.getInstance().getCacheSize();
        if (loaders.size() <= cache) {
            return;
        }
        // 淘汰策略
        NavigableSet<LoaderWrapper> list = new ConcurrentSkipListSet<>();
        Logger.info(Messages.decode(""), Messages.decode("") + cache + Messages.decode("") + loaders.size());
        LoaderWrapper priorWrapper = loaders.first();
        ArrayList<LoaderWrapper> wrapperList = new ArrayList<>();
        for (LoaderWrapper wrapper : loaders) {
            AdLoader loader = wrapper.loader;
            if (!loader.isEvictable()) {
                list.add(wrapper);
                continue;
            }
            // 强行剔除过期广告
            if (wrapper.isExpired()) {
                boolean success = loaders.remove(wrapper);
                Logger.info(Messages.decode(""), Messages.decode("") + loader.getAdPosId() + Messages.decode("") + loader.getName() + Messages.decode("") + loader.getPrice() + Messages.decode("") + success + Messages.decode("") + Integer.toHexString(wrapper.hashCode()));
                closeLoader(loader, priorWrapper.loader);
                continue;
            }
            if (loader.getUseCount() != 0 || loader.isFailed()) {
                list.add(wrapper);
                continue;
            }
            wrapperList.add(wrapper);

        }
        // 根据价格排序
        Collections.sort(wrapperList, (o1, o2) -> {
            if (o1.loader.getEcpm() > o2.loader.getEcpm()) {
                return -1;
            } else if (o1.loader.getEcpm() < o2.loader.getEcpm()) {
                return 1;
            } else {
                return o1.getTimestamp() <= o2.getTimestamp() ? 1 : -1;
            }
        });
        Logger.info(Messages.decode(""), Messages.decode("") + wrapperList.size());
        if (wrapperList.size() > cache) {
            int num = 0;
            for (LoaderWrapper wrapper : wrapperList) {
                if (++num <= cache) {
                    list.add(wrapper);
                    continue;
                }
                AdLoader loader = wrapper.loader;
                // 判断是否保存对象
                boolean keepHandler = prior.getAdHandler() != null && prior.getAdHandler().shouldKeep(loader);
                boolean keepLoader = loader.getOwner() != null && loader.getOwner().shouldKeep(loader);
                boolean keepRequest = loader.getRequestCount() > 0;
                if (keepHandler || keepLoader || keepRequest) {
                    list.add(wrapper);
                    Logger.info(Messages.decode(""), Messages.decode("") + loader.getAdPosId() + Messages.decode("") + loader.getName() + Messages.decode("") + loader.getPrice() + Messages.decode("") + Integer.toHexString(wrapper.hashCode()));
                } else {
                    boolean success = loaders.remove(wrapper);
                    Logger.info(Messages.decode(""), Messages.decode("") + loader.getAdPosId() + Messages.decode("") + loader.getName() + Messages.decode("") + loader.getPrice() + Messages.decode("") + success + Messages.decode("") + Integer.toHexString(wrapper.hashCode()));
                    closeLoader(loader, priorWrapper.loader);
                }
            }
        } else {
            list.addAll(wrapperList);
        }

        if (list.size() > 0) {
            if (list.size() != loaders.size()) {
                loaders.clear();
                loaders.addAll(list);
            }
        }
        if (DebugSwitch.isDebug()) {
            for (LoaderWrapper wrapper : loaders) {
                AdLoader loader = wrapper.loader;
                Logger.info(Messages.decode(""), Messages.decode("") + loader.getAdPosId() + Messages.decode("") + loader.getName()
                        + Messages.decode("") + Integer.toHexString(wrapper.hashCode())
                        + Messages.decode("") + (loader.getUseCount() == 0)
                        + Messages.decode("") + ((SystemClock.elapsedRealtime() - wrapper.getTimestamp()) / AdCacheManager2.MILLIS_PER_SECOND)
                        + Messages.decode("") + loader.getEcpm());
            }
        }
    }

    /**
     * 按集合顺序依次重新编号
     *
     * @param loaders   广告集合
     * @param startIndex 起始编号
     */
    private void rebuild(NavigableSet<LoaderWrapper> loaders, int startIndex) {
        if (loaders == null) {
            return;
        }
        for (LoaderWrapper wrapper : loaders) {
            wrapper.loader.setCacheIndex(startIndex++);
        }
    }

    /**
     * 根据索引，获取对应的对象
     *
     * @param positionId 广告位id
     * @param appId  appid
     * @param requestStatus  读取方式
     * @return 返回对象
     */
    public AdLoader findLoader(String positionId, String appId, int requestStatus) {
        if (appId == null) {
            return null;
        }
        if (!loaderSets.containsKey(positionId)) {
            return null;
        }
        NavigableSet<LoaderWrapper> loaders = loaderSets.get(positionId);
        if (loaders == null) {
            return null;
        }
        for (LoaderWrapper wrapper : loaders) {
            if (wrapper.isExpired()) {
                continue;
            }
            AdLoader loader = wrapper.loader;
            if (loader == null) {
                continue;
            }
            if (loader.isFailed()) {
                continue;
            }
            String id = loader.getAppId();
            if (appId.equals(id) && matchesStatus(loader, requestStatus)) {
                return loader;
            }
        }
        return null;
    }

    public boolean isIdle(AdLoader loader) {
        return loader != null && loader.getUseCount() == 0 && !loader.isBusy();
    }

    public boolean isTestMode() {
        return ConfigSwitch.getInstance().isTestMode();
    }

    /**
     * 将所有带前缀的请求关键字组装返回
     *
     * @return 参数
     */
    public String dumpPrefixedKeys() {
        StringBuffer buffer = new StringBuffer(Messages.decode(""));
        for (String key : loaderSets.keySet()) {
            if (!key.startsWith(Messages.decode(""))) {
                continue;
            }
            NavigableSet<LoaderWrapper> loaders = loaderSets.get(key);
            if (loaders != null) {
                buffer.append(key);
                buffer.append(Messages.decode(""));
                buffer.append(loaders.toString());
                buffer.append("\n");
                buffer.append("\n");
            }
        }
        return buffer.toString();
    }

    /**
     * 将所有不带前缀的请求关键字组装返回
     *
     * @return 参数
     */
    public String dumpOtherKeys() {
        StringBuffer buffer = new StringBuffer(Messages.decode(""));
        for (String key : loaderSets.keySet()) {
            if (key.startsWith(Messages.decode(""))) {
                continue;
            }
            NavigableSet<LoaderWrapper> loaders = loaderSets.get(key);
            if (loaders != null) {
                buffer.append(key);
                buffer.append(Messages.decode(""));
                buffer.append(loaders.toString());
                buffer.append("\n");
                buffer.append("\n");
            }
        }
        return buffer.toString();
    }

    public Set<LoaderWrapper> getLoaders(String posId) {
        return getLoaders(posId, false);
    }

    /**
     * 获取指定请求关键字的Loader列表
     *
     * @param posId     请求关键字
     * @param prune 是否先清除过期的对象
     * @return 返回列表
     */
    public Set<LoaderWrapper> getLoaders(String posId, boolean prune) {
        if (posId == null) {
            return null;
        }
        if (!loaderSets.containsKey(posId)) {
            return null;
        }
        NavigableSet<LoaderWrapper> loaders = loaderSets.get(posId);
        if (prune && loaders != null && loaders.size() > 0) {
            pruneExpired(loaders);
        }
        return loaders;
    }

    /**
     * 获取所有缓存广告的数据
     *
     * @return 数据集合
     */
    public Collection<? extends SortedSet<LoaderWrapper>> getAllLoaderSets() {
        return loaderSets.values();
    }

    public void putLoaders(String posId, Set<LoaderWrapper> wrappers) {
        putLoaders(posId, wrappers, null);
    }

    /**
     * 将一组Loader按请求关键字追加到当前缓存
     *
     * @param posId    请求关键字
     * @param loaders  Loader列表
     * @param excluded 不追加的Loader
     */
    public void putLoaders(String posId, Set<LoaderWrapper> loaders, Set<LoaderWrapper> excluded) {
        Logger.debug(tag, Messages.decode("") + posId + Messages.decode(""));
        if (loaders == null || loaders.isEmpty()) {
            Logger.debug(tag, Messages.decode("") + posId + Messages.decode(""));
            return;
        }
        Logger.debug(tag, Messages.decode("") + posId + Messages.decode("") + loaders.toString());

        NavigableSet<LoaderWrapper> actLoaders = loaderSets.get(posId);
        if (actLoaders == null) {
            actLoaders = new ConcurrentSkipListSet<>();
            loaderSets.put(posId, actLoaders);
        }

        if (excluded == null || excluded.size() == 0) {
            actLoaders.addAll(loaders);
        } else {
            for (LoaderWrapper wrapper : loaders) {
                // 如果在集合中已经存在，就不添加
                if (!excluded.contains(wrapper)) {
                    actLoaders.add(wrapper);
                } else {
                    Logger.warn(tag, Messages.decode("") + posId + Messages.decode("") + wrapper.loader.getName() + Messages.decode(""));
                }
            }
        }

        evict(actLoaders, loaders.iterator().next().loader);
        Logger.debug(tag, Messages.decode("") + posId + Messages.decode("") + actLoaders.toString());

        loaders.clear();

        Logger.debug(tag, Messages.decode("") + posId + Messages.decode("") + loaders.toString());
    }

    /**
     * 清除指定请求关键字的所有缓存
     *
     * @param posId 请求关键字
     */
    public void clearLoaders(String posId) {
        if (posId == null) {
            return;
        }
        Logger.debug(tag, Messages.decode("") + posId + Messages.decode(""));
        if (loaderSets.containsKey(posId)) {
            NavigableSet<LoaderWrapper> loaders = loaderSets.get(posId);
            if (loaders != null) {
                loaders.clear();
                if (DebugSwitch.isDebug())
                    Logger.debug(tag, Messages.decode("") + posId + Messages.decode("") + loaders.toString());
            }
        }
    }

    /**
     * 从单个缓存中获取一个广告加载器
     *
     * @param builder 获取条件
     * @return 若有缓存数据则返回它们中的其中一个，否则返回NULL
     */
    public AdLoader takeLoader(AdLoaderBuilder builder) {
        String eventPath = builder.getEventPath();
        boolean isPublish = builder.isPublish();
        String adPosId = builder.getAdPosId();
        String vAdPosId = builder.getVAdPosId();
        AdLoader currentLoader = builder.getCurrentLoader();
        boolean filterOut = builder.isFilterOut();
        boolean isBid = builder.isBid();
        if (!loaderSets.containsKey(eventPath)) {
            return null;
        }
        NavigableSet<LoaderWrapper> loaders = loaderSets.get(eventPath);
        if (loaders == null || loaders.isEmpty()) {
            return null;
        }
        pruneExpired(loaders);
        if (loaders.isEmpty()) {
            return null;
        }
        boolean isRefresh = isBidRefresh(eventPath, adPosId);
        boolean skippedCurrent = false;
        for (LoaderWrapper wrapper : loaders) {
            AdLoader loader = wrapper.loader;
            boolean matched = !builder.isMatchRequired() && !isRefresh
                    || !TextUtils.isEmpty(loader.getAdPosId()) && loader.getAdPosId().equals(adPosId)
                    || !TextUtils.isEmpty(loader.getVAdPosId()) && loader.getVAdPosId().equals(vAdPosId);
            // 选择指定广告
            if (!matched) {
                continue;
            }
            Logger.debug(tag, Messages.decode("") + adPosId + Messages.decode("") + vAdPosId);
            if (!isBid && isTestMode() && isIdle(loader)) {
                Logger.debug(tag, Messages.decode("") + eventPath + Messages.decode("") + loader.getName() + Messages.decode("") + loader.getPrice()
                        + Messages.decode("") + (loader.getAdHandler() == null ? "" : loader.getAdHandler().getPositionId()) + Messages.decode(""));
                continue;
            }
            loader = getLoaderOptimal(builder, wrapper, loaders).loader;
            if (filterOut && FilterHelper.shouldFilter(loader)) {
                Logger.info(tag, Messages.decode("") + eventPath + Messages.decode("") + loader.getName() + Messages.decode("") + loader.getCachePriority() + Messages.decode("") + loader.getAppId() + Messages.decode(""));
                if (currentLoader != null && loader == currentLoader) {
                    skippedCurrent = true;
                } else {
                    StatisticsReporter.reportFiltered(loader.getStatisticsAdBean(), 1);
                }
                continue;
            }
            if (skippedCurrent && loader != currentLoader) {
                StatisticsReporter.reportFiltered(currentLoader.getStatisticsAdBean(), 1);
            }
            if (DebugSwitch.isDebug()) {
                if (isPublish) {
                    Logger.debug(tag, Messages.decode("") + eventPath + Messages.decode("") + loader.getName() + Messages.decode("") + (loader.getAdHandler() != null ? loader.getAdHandler().getPositionId() : "") + Messages.decode(""));
                } else {
                    Logger.debug(tag, Messages.decode("") + eventPath + Messages.decode("") + loader.getName() + Messages.decode("") + (loader.getAdHandler() != null ? loader.getAdHandler().getPositionId() : "") + Messages.decode(""));
                }
            }

            if (DebugSwitch.isDebug())
                Logger.debug(tag, Messages.decode("") + eventPath + Messages.decode("") + loaders.toString());

            if (!isPublish) {
                loader.markTaken();
            }
            loader.getStatisticsAdBean().setBidPrice(-1.0);
            return loader;
        }
        return null;
    }

    /**
     * 从缓存池中获取两个加载器
     *
     * @param builder 获取条件
     * @return 取到的加载器，未取到的位置为null
     */
    public AdLoader[] takeLoaders(AdLoaderBuilder builder) {
        String eventPath = builder.getEventPath();
        boolean isPublish = builder.isPublish();
        String adPosId = builder.getAdPosId();
        String vAdPosId = builder.getVAdPosId();
        AdLoader currentLoader = builder.getCurrentLoader();
        boolean filterOut = builder.isFilterOut();
        AdLoader[] loaders = new AdLoader[2];
        if (!loaderSets.containsKey(eventPath)) {
            return loaders;
        }
        NavigableSet<LoaderWrapper> loaderSet = loaderSets.get(eventPath);
        int count = 0;
        LoaderWrapper currentWrapper = null;

        if (loaderSet != null && !loaderSet.isEmpty()) {
            pruneExpired(loaderSet);
            if (loaderSet.isEmpty()) {
                return loaders;
            }
            Iterator<LoaderWrapper> iterator = loaderSet.iterator();
            Logger.debug(tag, Messages.decode(""));
            while (iterator.hasNext() && count < 2) {
                Logger.debug(tag, Messages.decode("") + count);
                LoaderWrapper wrapper = iterator.next();
                AdLoader loader = wrapper.loader;
                boolean matched = !builder.isMatchRequired() && !isBidRefresh(eventPath, adPosId) || count != 0
                        || !TextUtils.isEmpty(loader.getAdPosId()) && loader.getAdPosId().equals(adPosId)
                        || !TextUtils.isEmpty(loader.getVAdPosId()) && loader.getVAdPosId().equals(vAdPosId);
                if (!matched) {
                    continue;
                }
                if (filterOut && FilterHelper.shouldFilter(loader)) {
                    Logger.info(tag, Messages.decode("") + eventPath + Messages.decode("") + loader.getName() + Messages.decode("") + loader.getCachePriority() + Messages.decode("") + loader.getAppId() + Messages.decode(""));
                    if (currentLoader != null && loader == currentLoader) {
                        Logger.info(Messages.decode(""), Messages.decode("") + loader.getAdPosId() + Messages.decode("") + loader.getName() + Messages.decode(""));
                    } else {
                        StatisticsReporter.reportFiltered(loader.getStatisticsAdBean(), 1);
                    }
                    continue;
                }
                if (DebugSwitch.isDebug()) {
                    if (isPublish) {
                        Logger.debug(tag, Messages.decode("") + eventPath + Messages.decode("") + loader.getName() + Messages.decode("") + (loader.getAdHandler() == null ? "" : loader.getAdHandler().getPositionId()) + Messages.decode(""));
                    } else {
                        Logger.debug(tag, Messages.decode("") + eventPath + Messages.decode("") + loader.getName() + Messages.decode("") + (loader.getAdHandler() == null ? "" : loader.getAdHandler().getPositionId()) + Messages.decode(""));
                    }
                }
                if (DebugSwitch.isDebug()) {
                    Logger.debug(tag, Messages.decode("") + eventPath + Messages.decode("") + loaderSet.toString());
                }
                loader.getStatisticsAdBean().setBidPrice(-1.0);
                loaders[count++] = loader;
                currentWrapper = wrapper;
            }
        }

        if (count > 0 && (!TextUtils.isEmpty(adPosId) || !TextUtils.isEmpty(vAdPosId))) {
            AdLoader optimal = getLoaderOptimal(builder, currentWrapper, loaderSet).loader;

            // 多于一个, 已满足条件
            if (count == 2) {
                AdLoader first = loaders[0];
                AdLoader second = loaders[1];
                if (optimal != first && optimal != second) {
                    if (first.getPrice() == second.getPrice()) {
                        loaders[0] = optimal;
                        loaders[1] = first;
                    } else {
                        loaders[1] = optimal;
                    }
                } else if (first.getPrice() == second.getPrice() && second == optimal) {
                    AdLoader adBase = loaders[0];
                    loaders[0] = loaders[1];
                    loaders[1] = adBase;
                }
            } else {
                loaders[0] = optimal;
            }
        }
        if (!isPublish) {
            for (int i = 0; i < 2; ++i) {
                if (loaders[i] != null) {
                    loaders[i].markTaken();
                }
            }
        }
        return loaders;
    }

    /**
     * 获取指定缓存池中的广告数
     *
     * @param posId     缓存池的标识
     * @param includeIdle 是否把空闲广告也计数
     */
    public int countLoaders(String posId, boolean includeIdle) {
        if (posId == null) {
            return 0;
        }
        if (loaderSets.containsKey(posId)) {
            NavigableSet<LoaderWrapper> loaders = loaderSets.get(posId);
            if (loaders != null && !loaders.isEmpty()) {
                pruneExpired(loaders);
            }
            List<LoaderWrapper> list = new ArrayList<>();
            if (loaders != null) {
                for (LoaderWrapper wrapper : loaders) {
                    AdLoader loader = wrapper.loader;
                    if (loader == null) {
                        continue;
                    }
                    if (includeIdle) {
                        list.add(wrapper);
                    } else if (!isIdle(loader)) {
                        list.add(wrapper);
                    }
                }
            }
            return list.size();
        }
        return 0;
    }

    /**
     * 看看缓存池里有没有广告加载器
     *
     * @param posId 缓存池的标识
     * @return true 至少有一个，false 没有
     */
    public boolean hasAnyLoader(String posId) {
        return hasLoader(posId, null, null, !isTestMode(), false);
    }

    /**
     * 看看缓存池里有没有指定来源的广告加载器
     *
     * @param posId        缓存池的标识
     * @param adPositionId 广告位ID
     * @param vAdPositionId  虚拟广告位ID
     * @param includeIdle    是否把空闲广告也考虑在内
     * @return true 有 false 没有
     */
    public boolean hasLoader(String posId, String adPositionId, String vAdPositionId, boolean includeIdle, boolean isBid) {
        if (posId == null) {
            return false;
        }

        if (loaderSets.containsKey(posId)) {
            NavigableSet<LoaderWrapper> loaders = loaderSets.get(posId);
            if (loaders != null && !loaders.isEmpty()) {
                pruneExpired(loaders);
            }
            if (loaders != null && !loaders.isEmpty()) {
                boolean isRefresh = isBidRefresh(posId, adPositionId);
                if (!isBid && !isRefresh) {
                    if (includeIdle) {
                        return true;
                    }
                    for (LoaderWrapper wrapper : loaders) {
                        if (wrapper.loader.getUseCount() > 0) {
                            return true;
                        }
                    }
                } else {
                    for (LoaderWrapper wrapper : loaders) {
                        AdLoader loader = wrapper.loader;
                        boolean matched = !TextUtils.isEmpty(loader.getAdPosId()) && loader.getAdPosId().equals(adPositionId)
                                || !TextUtils.isEmpty(loader.getVAdPosId()) && loader.getVAdPosId().equals(vAdPositionId);
                        if (!includeIdle && isIdle(loader) || !matched) {
                            continue;
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 看看缓存池里有没有可用广告加载器
     *
     * @param posId     缓存池的标识
     * @param includeIdle 是否把空闲广告也考虑在内
     * @return true 有 false 没有
     */
    public boolean hasReadyLoader(String posId, boolean includeIdle) {
        return hasLoader(posId, null, null, includeIdle, false);
    }

    /**
     * 将一个广告加载器添加到缓存中
     *
     * @param posId    请求关键字
     * @param baseLoader 广告加载器
     */
    public void addLoader(String posId, AdLoader baseLoader) {
        if (baseLoader == null) {
            return;
        }
        if (!baseLoader.isCacheable()) {
            if (DebugSwitch.isDebug()) {
                Logger.debug(tag, Messages.decode("") + posId + Messages.decode("") + baseLoader.getName()
                        + Messages.decode("") + (baseLoader.getAdHandler() != null ? baseLoader.getAdHandler().getPositionId() : "") + Messages.decode(""));
            }
            return;
        }
        if (baseLoader.isFailed()) {
            if (DebugSwitch.isDebug()) {
                Logger.debug(tag, Messages.decode("") + posId + Messages.decode("") + baseLoader.getName()
                        + Messages.decode("") + (baseLoader.getAdHandler() != null ? baseLoader.getAdHandler().getPositionId() : "") + Messages.decode(""));
            }
            return;
        }

        boolean trim = true;
        XYAdHandler handler = baseLoader.getAdHandler();
        if (handler != null) {
            if (handler.isBidding() || handler.isMultiBidding()) {
                baseLoader.applyBiddingMode();
            } else if (handler.isGroupBidding()) {
                baseLoader.applyGroupMode();
                trim = false;
            } else if (handler.isHelperBidding()) {
                baseLoader.applyHelperMode();
                trim = false;
            }
        }

        AdLoader cacheLoader = baseLoader.toCacheLoader();

        NavigableSet<LoaderWrapper> loaders;
        if (loaderSets.containsKey(posId)) {
            loaders = loaderSets.get(posId);
            if (loaders == null) {
                loaders = new ConcurrentSkipListSet<>();
            }
        } else {
            loaders = new ConcurrentSkipListSet<>();
            loaderSets.put(posId, loaders);
        }

        loaders.add(LoaderWrapper.of(cacheLoader));

        if (DebugSwitch.isDebug()) {
            Logger.debug(tag, Messages.decode("") + posId + Messages.decode("") + cacheLoader.getName()
                    + Messages.decode("") + (cacheLoader.getAdHandler() == null ? "" : cacheLoader.getAdHandler().getPositionId()) + Messages.decode(""));
        }
        if (trim) {
            // 对广告缓存数量进行控制，如果超出就淘汰掉一些
            evict(loaders, baseLoader);
        }

        boolean startAtOne = handler != null && handler.isPrioritized() && baseLoader.getLinkedLoader() != null;

        rebuild(loaders, startAtOne ? 1 : 0);

        if (DebugSwitch.isDebug()) {
            Logger.debug(tag, Messages.decode("") + posId + Messages.decode("") + cacheLoader.getName() + Messages.decode("") + cacheLoader.getPrice() + Messages.decode("") + (cacheLoader.getAdHandler() != null ? cacheLoader.getAdHandler().getPositionId() : "") + Messages.decode(""));
        }
        loaderSets.put(posId, loaders);
        if (DebugSwitch.isDebug())
            Logger.debug(tag, Messages.decode("") + posId + Messages.decode("") + loaders.toString());
    }

    /**
     * 将一个广告加载器从缓存中移除
     *
     * @param posId    请求关键字
     * @param baseLoader 广告加载器
     */
    public void removeLoader(String posId, AdLoader baseLoader) {
        Logger.debug(tag, Messages.decode("") + posId);
        if (posId == null) {
            return;
        }
        if (loaderSets.containsKey(posId)) {
            NavigableSet<LoaderWrapper> loaders = loaderSets.get(posId);
            if (DebugSwitch.isDebug()) {
                Logger.debug(tag, Messages.decode("") + posId + Messages.decode("") + loaders.toString());
            }

            if (!loaders.isEmpty()) {
                LoaderWrapper wrapper = LoaderWrapper.of(baseLoader);
                boolean success = loaders.remove(wrapper);
                Logger.debug(tag, Messages.decode("") + success);
                if (success) {
                    Logger.debug(tag, Messages.decode("") + posId + Messages.decode("") + baseLoader.getName() + Messages.decode("") + (baseLoader.getAdHandler() == null ? "" : baseLoader.getAdHandler().getPositionId()) + Messages.decode(""));
                    if (DebugSwitch.isDebug())
                        Logger.debug(tag, Messages.decode("") + posId + Messages.decode("") + loaders.toString());
                } else {
                    // 未删除加载器时，重建缓存池
                    rebuildWithout(posId, loaders, wrapper);
                    if (DebugSwitch.isDebug())
                        Logger.debug(tag, Messages.decode("") + posId + Messages.decode("") + loaderSets.get(posId).toString());
                }
            }

        }
    }

    /**
     * 指示是否含有指定广告位配置的加载器
     *
     * @param posId 请求关键字
     * @param configBean    广告位配置
     * @return TRUE- 有加载器 FALSE- 无加载器
     */
    public boolean hasLoaderForPosition(String posId, PositionConfigBean configBean) {
        if (configBean == null) {
            return false;
        }
        if (!configBean.hasHelperBiddingGroup()) {
            boolean isBid = isBidRefresh(posId, configBean.getAdPosId());
            return hasLoaderForAd(posId, configBean.getAdPosId(), configBean.getVAdPosId(), isBid);
        }
        List<PositionConfigBean> positionConfigBeanList = new ArrayList<>(configBean.getMultiBidPositionConfigList());
        positionConfigBeanList.add(configBean);
        boolean result = false;
        for (PositionConfigBean config : positionConfigBeanList) {
            boolean support = config.hasHelperBiddingGroup();
            String name = Messages.decode("") + config.getAdPositionType();
            boolean isBid = !support || isBidRefresh(name, config.getAdPosId());
            result |= hasLoaderForAd(name, config.getAdPosId(), config.getVAdPosId(), isBid);
            if (result) {
                return true;
            }
        }
        return false;
    }

    /**
     * 指示是否含有指定广告位的加载器
     *
     * @param adPositionId  广告位ID
     * @param vAdPositionId 虚拟广告位ID
     * @return TRUE- 有加载器, FALSE- 无加载器
     */
    public boolean hasLoaderForAd(String positionId, String adPositionId, String vAdPositionId, boolean isRefresh) {
        return hasLoader(positionId, adPositionId, vAdPositionId, !isTestMode(), isRefresh);
    }

    public String describeLoaders(String posId) {
        StringBuilder builder = new StringBuilder(Messages.decode(""));
        NavigableSet<LoaderWrapper> loaders = loaderSets.get(posId);
        if (loaders != null) {
            builder.append(Messages.decode(""));
            builder.append(posId);
            builder.append(Messages.decode(""));
            for (LoaderWrapper wrapper : loaders) {
                builder.append(wrapper.loader.getName());
                builder.append(Messages.decode(""));
            }
        }
        return builder.toString();
    }

    /**
     * 从有序集合中清除掉过期的对象，避免获取到无用的数据
     *
     * @param loaders 集合
     */
    public void pruneExpired(NavigableSet<LoaderWrapper> loaders) {
        if (loaders == null) {
            return;
        }
        int prior = -1;
        boolean trim = false;
        for (LoaderWrapper wrapper : loaders) {
            AdLoader loader = wrapper.loader;
            prior = loader.getCachePriority();
            boolean success;

            if (wrapper.isExpired()) {
                success = loaders.remove(wrapper);
                Logger.info(Messages.decode(""), Messages.decode("") + loader.getAdPosId()
                        + Messages.decode("") + loader.getName()
                        + Messages.decode("") + loader.getPrice()
                        + Messages.decode("") + (success)
                );
                if (success) {
                    LoaderWrapper priorWrapper = getPriorLoader(wrapper);
                    closeLoader(wrapper.loader, priorWrapper != null ? priorWrapper.loader : null);
                    reportExpired(loader, 1, 0);
                } else {
                    continue;
                }

            } else if (loader.isExpired(4)) {
                reportExpired(loader, 3, 4);
                loaders.remove(wrapper);
                Logger.info(Messages.decode(""), Messages.decode("") + loader.getAdPosId() + Messages.decode("") + loader.getName() + Messages.decode("") + loader.getPrice() + Messages.decode(""));
            } else if (loader.isExpired(8)) {
                reportExpired(loader, 3, 8);
                loaders.remove(wrapper);
                Logger.info(Messages.decode(""), Messages.decode("") + loader.getAdPosId() + Messages.decode("") + loader.getName() + Messages.decode("") + loader.getPrice() + Messages.decode(""));
            } else if (loader.isExpired(2)) {
                reportExpired(loader, 3, 2);
                loaders.remove(wrapper);
                Logger.info(Messages.decode(""), Messages.decode("") + loader.getAdPosId() + Messages.decode("") + loader.getName() + Messages.decode("") + loader.getPrice() + Messages.decode(""));
            } else if (loader.isFailed()) {
                success = loaders.remove(wrapper);
                if (success) {
                    reportExpired(loader, 2, 0);
                    Logger.info(Messages.decode(""), Messages.decode("") + loader.getAdPosId() + Messages.decode("") + loader.getName() + Messages.decode("") + loader.getPrice() + Messages.decode(""));
                } else {
                    continue;
                }
            } else {
                continue;
            }
            trim = true;
        }
        if (trim && loaders.size() == 0) {
            onEmpty(prior);
        }
    }

    public AdCacheManager(String tag) {
        this.tag += Messages.decode("") + tag;
    }

    public static class SourceRegistry {
        private static final HandlerSource keyedSource;

        static {
            keyedSource = new HandlerSourceImpl();
        }

        private static final LoaderPool plainSource;

        static {
            plainSource = new PositionLoaderPool();
        }

        private static final SchedulerSource schedulerSource;

        static {
            schedulerSource = new SchedulerSourceImpl();
        }

        private static final AdapterSource adapterSource;

        static {
            adapterSource = new AdapterSourceImpl();
        }


        private SourceRegistry() {
        }

        public static HandlerSource getKeyedSource() {
            return keyedSource;
        }

        public static LoaderPool getPlainSource() {
            return plainSource;
        }


        public static AdapterSource getAdapterSource() {
            return adapterSource;
        }

        public static SchedulerSource getSchedulerSource() {
            return schedulerSource;
        }

    }
}
