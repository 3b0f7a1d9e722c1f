package unnamed;

import androidx.annotation.Nullable;

import com.xiang.yun.major.adcore.ad.data.PositionConfigBean;
import com.xiang.yun.major.adcore.ad.loader.AdLoader;
import com.xiang.yun.major.adcore.core.XYAdHandler;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;

public final class PositionLoaderPool
        extends AdCacheManager implements LoaderPool {

    private boolean enabled;

    public PositionLoaderPool() {
        tag = tag + Messages.decode("");
    }

    private AdLoader[] takePositionLoaders(String key, @Nullable AdLoader adLoader, boolean consume) {
        return takeLoaders(AdLoaderBuilder.Builder.create(key).checkValid(true).adType(null).adSource(null).compareLoader(adLoader).consume(consume).checkExpire(true).build());
    }

    // Moves successful loaders at or above the configured threshold into the shared pool.
    @Override
    public void pruneLoaders(String key, LoaderPool registry) {
        Set<LoaderWrapper> loaders = registry.getPositionSet(key);
        if (loaders == null || loaders.isEmpty()) {
            Logger.warn(this.tag, Messages.decode("") + key + Messages.decode(""));
            return;
        }
        Set<LoaderWrapper> removed = new HashSet<>();
        if (ConfigSwitch.isEnabled()) {
            Double threshold = ConfigSwitch.getThreshold();
            if (threshold != null) {
                double minEcpm = threshold;
                Logger.debug(this.tag, Messages.decode("") + minEcpm);
                for (LoaderWrapper loaderWrapper : loaders) {
                    AdLoader adLoader = loaderWrapper.loader;
                    int cacheKey = adLoader.getCacheKey();
                    if (adLoader.isLoaded() && adLoader.getEcpm() >= minEcpm) {
                        Logger.debug(this.tag, adLoader.getSourceName() + Messages.decode("") + adLoader.getEcpm() + Messages.decode("") + minEcpm);
                        AdCacheManager.getLoaderFactory().cacheLoader(String.valueOf(cacheKey), loaderWrapper.loader);
                        removed.add(loaderWrapper);
                        continue;
                    }
                    if (!adLoader.isLoaded()) {
                        Logger.debug(this.tag, Messages.decode("") + adLoader.getLoaderId() + Messages.decode("") + adLoader.getSourceName() + Messages.decode(""));
                    }
                }
                if (!removed.isEmpty() && !loaders.removeAll(removed)) {
                    for (LoaderWrapper loaderWrapper : removed) {
                        loaders.remove(loaderWrapper);
                    }
                }
                Logger.debug(this.tag, Messages.decode("") + loaders.size() + Messages.decode(""));
            } else {
                Logger.debug(this.tag, Messages.decode(""));
            }
        } else {
            Logger.debug(this.tag, Messages.decode(""));
        }
        putLoaders(key, loaders, removed);
    }

    @Override
    public boolean hasAnyLoader(String key) {
        return super.hasAnyLoader(key);
    }

    @Override
    public AdLoader getLoader(String key, @Nullable AdLoader adLoader, boolean consume, boolean checkExpire) {
        return takeLoader(AdLoaderBuilder.Builder.create(key).checkValid(true).compareLoader(adLoader).consume(consume).checkExpire(checkExpire).build());
    }

    @Override
    public AdLoader getPositionLoader(PositionConfigBean positionConfigBean, @Nullable AdLoader adLoader, boolean consume, boolean checkExpire) {
        AdLoader loader = getLoader(XYAdHandler.getAdBizKey(positionConfigBean), adLoader, consume, checkExpire);
        if (loader != null) {
            Logger.debug(this.tag, Messages.decode("") + positionConfigBean.getAdPosId() + Messages.decode("") + loader.getSourceName() + Messages.decode("") + loader.getEcpm());
        } else {
            Logger.debug(this.tag, Messages.decode("") + positionConfigBean.getAdPosId() + Messages.decode(""));
        }
        if (positionConfigBean.hasHelperBiddingGroup()) {
            Logger.debug(this.tag, Messages.decode(""));
            AdLoader biddingLoader = null;
            for (PositionConfigBean biddingBean : positionConfigBean.getMultiBidPositionConfigList()) {
                AdLoader candidate = getLoader(XYAdHandler.getAdBizKey(biddingBean), adLoader, consume, checkExpire);
                if (candidate != null && (biddingLoader == null || biddingLoader.getEcpm() < candidate.getEcpm())) {
                    biddingLoader = candidate;
                }
            }
            if (biddingLoader != null) {
                if (loader == null || loader.getEcpm() < biddingLoader.getEcpm()) {
                    Logger.debug(this.tag, Messages.decode("") + biddingLoader.getLoaderId() + Messages.decode("") + biddingLoader.getSourceName() + Messages.decode("") + biddingLoader.getEcpm() + Messages.decode(""));
                    loader = biddingLoader;
                } else {
                    Logger.debug(this.tag, Messages.decode("") + biddingLoader.getSourceName() + Messages.decode("") + biddingLoader.getEcpm() + Messages.decode("") + loader.getSourceName() + Messages.decode("") + loader.getEcpm() + Messages.decode(""));
                }
            } else {
                Logger.debug(this.tag, Messages.decode("") + positionConfigBean.getAdPosId() + Messages.decode(""));
            }
        }
        return loader;
    }

    @Override
    public void addLoader2(String key, AdLoader adLoader) {
        addLoader(key, adLoader);
    }

    @Override
    public void clearLoaders2(String key) {
        clearLoaders(key);
    }

    @Override
    public AdLoader[] getPositionLoaders(PositionConfigBean positionConfigBean, @Nullable AdLoader adLoader, boolean consume) {
        AdLoader[] loaders = takePositionLoaders(XYAdHandler.getAdBizKey(positionConfigBean), adLoader, consume);
        if (loaders[0] != null) {
            Logger.debug(this.tag, Messages.decode("") + positionConfigBean.getAdPosId() + Messages.decode("") + loaders[0].getSourceName() + Messages.decode("") + loaders[0].getEcpm());
        } else {
            Logger.debug(this.tag, Messages.decode("") + positionConfigBean.getAdPosId() + Messages.decode(""));
        }
        if (positionConfigBean.hasHelperBiddingGroup()) {
            Logger.debug(this.tag, Messages.decode(""));
            AdLoader biddingLoader = null;
            AdLoader secondLoader = loaders[1];
            for (PositionConfigBean biddingBean : positionConfigBean.getMultiBidPositionConfigList()) {
                AdLoader[] biddingLoaders = takePositionLoaders(XYAdHandler.getAdBizKey(biddingBean), adLoader, consume);
                if (biddingLoaders[0] != null && (biddingLoader == null || biddingLoader.getEcpm() < biddingLoaders[0].getEcpm())) {
                    biddingLoader = biddingLoaders[0];
                }
                if (biddingLoaders[1] != null && (secondLoader == null || secondLoader.getEcpm() < biddingLoaders[1].getEcpm())) {
                    secondLoader = biddingLoaders[1];
                }
            }
            if (biddingLoader != null) {
                if (loaders[0] == null || loaders[0].getEcpm() < biddingLoader.getEcpm()) {
                    loaders[0] = biddingLoader;
                    Logger.debug(this.tag, Messages.decode("") + biddingLoader.getLoaderId() + Messages.decode("") + biddingLoader.getSourceName() + Messages.decode("") + biddingLoader.getEcpm() + Messages.decode(""));
                } else {
                    Logger.debug(this.tag, Messages.decode("") + biddingLoader.getSourceName() + Messages.decode("") + biddingLoader.getEcpm() + Messages.decode("") + loaders[0].getSourceName() + Messages.decode("") + loaders[0].getEcpm() + Messages.decode(""));
                }
            } else {
                Logger.debug(this.tag, Messages.decode("") + positionConfigBean.getAdPosId() + Messages.decode(""));
            }
            if (secondLoader != null && (loaders[1] == null || loaders[1].getEcpm() < secondLoader.getEcpm())) {
                loaders[1] = secondLoader;
            }
        }
        return loaders;
    }

    @Override
    public void cacheLoader(String key, AdLoader adLoader) {
        addLoader2(key, adLoader);
    }

    @Override
    public void removeLoader(String key, AdLoader adLoader) {
        super.removeLoader(key, adLoader);
    }

    @Override
    public Collection<? extends SortedSet<LoaderWrapper>> getAllPositionSets() {
        return getAllLoaderSets();
    }

    @Override
    public Set<LoaderWrapper> getPositionSet(String key) {
        return getLoaders(key);
    }

    @Override
    public Set<LoaderWrapper> getFilteredPositionSet(String key, boolean prune) {
        return getLoaders(key, prune);
    }

    @Override
    public AdLoader findLoader(String key, String sourceKey, int type) {
        return super.findLoader(key, sourceKey, type);
    }

    public PositionLoaderPool(String name) {
        super(name);
    }

    public PositionLoaderPool(String name, boolean enabled) {
        super(name);
        this.enabled = enabled;
    }
}
