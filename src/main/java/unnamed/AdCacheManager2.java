package unnamed;

import android.os.SystemClock;

import androidx.annotation.WorkerThread;

import com.xiang.yun.major.adcore.ad.loader.AdLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

public class AdCacheManager2 {
    private static final String TAG = Messages.decode("");
    public static final int MILLIS_PER_MINUTE = 1000 * 60;
    public static final int MILLIS_PER_SECOND = 1000;
    public static final int DEFAULT_MAX_AGE_MINUTES = 10;
    private final Filter filter;
    private final Source source;
    private final AdCacheListener listener;

    public AdCacheManager2(AdCacheListener listener) {
        this.listener = listener;
        Filter agefilter = new AgeFilter(null);
        Filter thresholdfilter = new ThresholdFilter(agefilter);
        this.filter = new AvailableFilter(thresholdfilter);
        Source one = new SecondarySource();
        Source alt = new SchedulerSource();
        this.source = new CompositeSource(one, alt);
    }

    @WorkerThread
    public void fetch(final int pid, final AdCallback callback) {
        HashMap<Integer, LoaderWrapper> availables = this.source.select(this.filter, false);
        final LoaderWrapper lw = availables.get(pid);
        if (lw == null) {
            String msg = Messages.decode("")+pid+Messages.decode("");
            Logger.log(TAG, msg);
            MainThreadPoster.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(null);
                }
            });
        } else {
            MainThreadPoster.post(new Runnable() {
                @Override
                public void run() {
                    AdResult result = new AdResult(lw.loader.getCacheKey(),lw.loader.getEcpm(),lw.loader);
                    callback.onResult(result);
                }
            });
        }
    }


    @WorkerThread
    public void refresh() {
        HashMap<Integer, LoaderWrapper> availables = this.source.select(this.filter, true);
        if (listener != null) {
            if (availables == null) {
                availables = new HashMap<>();
            }
            listener.onCacheUpdated(availables);
        }
    }

    public static void logCache(HashMap<Integer,LoaderWrapper> map) {
        logLoaders(map);
    }

    private static void logLoaders(HashMap<Integer, LoaderWrapper> map) {
        String  item = "";
        if (map.size() > 0) {
            Set<Integer> keys = map.keySet();
            Iterator<Integer> iterator = keys.iterator();
            while (iterator.hasNext()) {
                Integer appId = iterator.next();
                LoaderWrapper lw = map.get(appId);
                AdLoader loader = lw !=null ? lw.loader : null;
                if (loader != null) {
                    String s = Messages.decode("");
                    if (loader.isBiddingMode()) {
                        s =Messages.decode("");
                    } else if (loader.isGroupMode()){
                        s = Messages.decode("");
                    }
                    item = Messages.decode("")+s+Messages.decode("")+appId+Messages.decode("")+loader.getLoaderId()+Messages.decode("")+loader.getSourceName()+Messages.decode("")+loader.getEcpm();
                    Logger.log(TAG,item);
                }
            }
        } else {
            item = Messages.decode("");
            Logger.log(TAG,item);
        }
    }

    public interface Source {
        HashMap<Integer, LoaderWrapper> select(Filter filter, boolean clearing);
    }


    public static final class CompositeSource implements Source {
        private final List<Source> sources;

        private CompositeSource(Source... sources) {
            this.sources = Arrays.asList(sources);
        }

        @Override
        public HashMap<Integer, LoaderWrapper> select(Filter filter, boolean clearing) {
            HashMap<Integer, LoaderWrapper> all = new HashMap<Integer, LoaderWrapper>();
            for (Source source : this.sources) {
                HashMap<Integer, LoaderWrapper> select = source.select(filter, clearing);
                if (select != null) {
                    Iterator<Map.Entry<Integer, LoaderWrapper>> iterator = select.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<Integer, LoaderWrapper> next = iterator.next();
                        putBetter(all, next.getKey(), next.getValue(), clearing);
                    }
                }
            }
            if (clearing) {
                removeMarked(all);
            }
            logCache(all);
            return all;
        }


        private void putBetter(HashMap<Integer, LoaderWrapper> result, Integer key, LoaderWrapper item, boolean clearing) {
            if (!result.containsKey(key)) {
                result.put(key, item);
            } else {
                LoaderWrapper loaderwrapper = result.get(key);
                double previousHigh = loaderwrapper != null && loaderwrapper.loader !=null ? loaderwrapper.loader.getEcpm() : 0;
                int diff = Double.compare(item.loader.getEcpm(), previousHigh);
                if (diff > 0) {
                    result.put(key, item);
                } else if (diff == 0) {
                    if (clearing) {
                        if (loaderwrapper.isMarked() || item.isMarked()) {
                            loaderwrapper.setMarked(true);
                        }
                    } else {
                        if (loaderwrapper.getTimestamp() < item.getTimestamp()) {
                            //replace with newer
                            result.put(key, item);
                        }

                    }
                }
                // leave as is otherwise
            }
        }

        private void removeMarked(HashMap<Integer, LoaderWrapper> result) {
            if (result != null && result.size() > 0) {
                List<Integer> dirtyAppIds = new ArrayList<Integer>();
                Set<Map.Entry<Integer, LoaderWrapper>> entries = result.entrySet();
                Iterator<Map.Entry<Integer, LoaderWrapper>> iterator = entries.iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, LoaderWrapper> next = iterator.next();
                    LoaderWrapper wrapper = next.getValue();
                    if (wrapper.isMarked()) {
                        dirtyAppIds.add(next.getKey());
                    }
                }
                if (dirtyAppIds.size() > 0) {
                    for (Integer key : dirtyAppIds) {
                        LoaderWrapper removed = result.remove(key);
                        if (removed != null) {
                            AdLoader loader = removed.loader;
                            String s = Messages.decode("");
                            if (loader.isBiddingMode()) {
                                s = Messages.decode("");
                            } else if (loader.isGroupMode()){
                                s = Messages.decode("");
                            }
                            String msg = Messages.decode("")+s+Messages.decode("")+key+Messages.decode("")+loader.getLoaderId()+Messages.decode("")+loader.getSourceName()+ Messages.decode("")+loader.getEcpm()+Messages.decode("");
                            Logger.log(Messages.decode(""),msg);
                        }
                    }
                }
            }
        }
    }

    public static final class SecondarySource implements Source {
       private SecondarySource() {
        }

        @Override
        public HashMap<Integer, LoaderWrapper> select(Filter filter, boolean clearing) {
            Collection<? extends SortedSet<LoaderWrapper>> set = AdCacheManager.getLoaderFactory().getAllPositionSets();
            if (set.size() == 0) {
                Logger.log(Messages.decode(""),Messages.decode(""));
            }
            HashMap<Integer, LoaderWrapper> availables = new HashMap<Integer, LoaderWrapper>();
            Iterator<? extends SortedSet<LoaderWrapper>> skiterator = set.iterator();
            while (skiterator.hasNext()) {
                SortedSet<LoaderWrapper> loaders = skiterator.next();
                Iterator<LoaderWrapper> iterator = loaders.iterator();
                LoaderWrapper itwrapper = null;
                while (iterator.hasNext()) {
                    itwrapper = iterator.next();
                    if (filter.accept(itwrapper)) {
                        AdLoader loader = itwrapper.loader;
                        int appId = loader.getCacheKey();
                        if (clearing) {
                            if (itwrapper.isMarked()) {
                                Logger.log(Messages.decode(""),Messages.decode("")+loader.getCacheKey()+Messages.decode("")+loader.getSourceName()+ Messages.decode("")+loader.getEcpm()+ Messages.decode(""));
                                availables.put(appId, itwrapper);
                                break;
                            }
                        }
                        if (availables.get(appId) == null) {
                            availables.put(appId, itwrapper);
                            Logger.log(Messages.decode(""),Messages.decode("")+loader.getCacheKey()+Messages.decode("")+loader.getSourceName()+Messages.decode("")+loader.getEcpm());
                        }
                        // only the first accepted loader of each group is considered
                        break;
                    }
                }
            }

            if (availables.size() > 0) {
                Set<Integer> keys = availables.keySet();
                Iterator<Integer> iterator = keys.iterator();
                while (iterator.hasNext()) {
                    Integer appId = iterator.next();
                    LoaderWrapper lw = availables.get(appId);
                    AdLoader loader = lw !=null ? lw.loader : null;
                    if (loader != null) {
                        String msg = Messages.decode("")+ appId+Messages.decode("")+loader.getSourceName()+Messages.decode("")+loader.getEcpm();
                        Logger.log(Messages.decode(""),msg);
                    }

                }
            } else {
                Logger.log(Messages.decode(""),Messages.decode(""));
            }
            return availables;
        }
    }

    public static final class SchedulerSource implements Source {
      private SchedulerSource() {
        }

        @Override
        public HashMap<Integer, LoaderWrapper> select(Filter filter, boolean clearing) {
            Collection<? extends SortedSet<LoaderWrapper>> set = AdCacheManager.getSchedulerFactory().getAllLoaderSets();
            if (set.size() == 0) {
                Logger.log(Messages.decode(""),Messages.decode(""));
            }
            HashMap<Integer, LoaderWrapper> availables = new HashMap<Integer, LoaderWrapper>();
            Iterator<? extends SortedSet<LoaderWrapper>> skiterator = set.iterator();
            while (skiterator.hasNext()) {
                SortedSet<LoaderWrapper> loaders = skiterator.next();
                Iterator<LoaderWrapper> iterator = loaders.iterator();
                LoaderWrapper itwrapper = null;
                while (iterator.hasNext()) {
                    itwrapper = iterator.next();
                    if (filter.accept(itwrapper)) {
                        AdLoader loader = itwrapper.loader;
                        int appId = loader.getCacheKey();
                        if (clearing) {
                            if (itwrapper.isMarked()) {
                                Logger.log(Messages.decode(""),Messages.decode("")
                                        +loader.getCacheKey()+Messages.decode("")+loader.getSourceName()+ Messages.decode("")+loader.getEcpm()+ Messages.decode(""));
                                availables.put(appId, itwrapper);
                                break;
                            }
                        }
                        if (availables.get(appId) == null) {
                            availables.put(appId, itwrapper);
                            Logger.log(Messages.decode(""),Messages.decode("")+loader.getCacheKey()+Messages.decode("")+loader.getSourceName()+ Messages.decode("")+loader.getEcpm());
                        }
                        // only the first accepted loader of each group is considered
                        break;
                    }
                }
            }

            if (availables.size() > 0) {
                Set<Integer> keys = availables.keySet();
                Iterator<Integer> iterator = keys.iterator();
                while (iterator.hasNext()) {
                    Integer appId = iterator.next();
                    LoaderWrapper lw = availables.get(appId);
                    AdLoader loader = lw != null ? lw.loader : null;
                    if (loader != null) {
                        String msg = Messages.decode("")+ appId+ Messages.decode("")
                                +loader.getSourceName()+Messages.decode("")
                                +loader.getEcpm();
                        Logger.log(Messages.decode(""),msg);
                    }
                }
            } else {
                Logger.log(Messages.decode(""),Messages.decode(""));
            }
            return availables;
        }
    }


    public static abstract class BaseFilter implements Filter {
        public Filter next;

        public BaseFilter(Filter next) {
            this.next = next;
        }

        public AdConfigs.CacheConfig getConfig() {
            return ConfigManager.current() != null ? ConfigManager.current().cacheConfig : null;
        }

    }

    public interface Filter {
        boolean accept(LoaderWrapper item);

    }

    public static final class AgeFilter extends BaseFilter {
        public AgeFilter(Filter next) {
            super(next);
        }

        @Override
        public boolean accept(LoaderWrapper item) {
            boolean pass = this.next == null || this.next.accept(item);
            if (pass) {
                int maxMinutes = getConfig() != null ? getConfig().maxAgeMinutes : DEFAULT_MAX_AGE_MINUTES;
                long createdAt = item.getTimestamp();

                long thisAge = SystemClock.elapsedRealtime() - createdAt;
                int appId = item.loader.getCacheKey();
                String name = item.loader.getSourceName();
                if (item.isExpired()) {
                    String msg = Messages.decode("") + appId + Messages.decode("") + name+Messages.decode("")+(thisAge / MILLIS_PER_SECOND)+Messages.decode("");
                    Logger.log(Messages.decode(""),msg);
                    pass = false;

                } else {
                    pass = thisAge < (maxMinutes * (long) MILLIS_PER_MINUTE);
                    String msg = Messages.decode("") + appId + Messages.decode("") + name + Messages.decode("")+(thisAge / MILLIS_PER_SECOND)+ Messages.decode("")+maxMinutes+ Messages.decode("")+(pass ? Messages.decode("") : Messages.decode(""));
                    Logger.log(Messages.decode(""),msg);
                }
            }
            return pass;
        }
    }

    public static final class ThresholdFilter extends BaseFilter {
        public ThresholdFilter(Filter next) {
            super(next);
        }

        @Override
        public boolean accept(LoaderWrapper item) {
            boolean pass = this.next == null || this.next.accept(item);
            if (pass) {
                int appId = item.loader.getCacheKey();
                double ecpm = item.loader.getEcpm();
                List<AdConfigs.Threshold> configs =
                getConfig() != null ? getConfig().thresholds : null;
                boolean found = false;
                if (configs != null) {
                    Iterator<AdConfigs.Threshold> configiterator = configs.iterator();
                    while (configiterator.hasNext()) {
                        AdConfigs.Threshold config = configiterator.next();
                        if (appId == config.appId) {
                            pass = ecpm >= config.minValue;
                            String msg = Messages.decode("") + appId + Messages.decode("")+item.loader.getSourceName()+ Messages.decode("")+ecpm+ Messages.decode("")+config.minValue+Messages.decode("") + (pass ? Messages.decode("") : Messages.decode(""));
                            Logger.log(Messages.decode(""),msg);
                            found = true;
                            break;
                        }
                    }
                }
                // no threshold configured for this id: reject
                if (!found) {
                    Logger.log(Messages.decode(""),Messages.decode("")+appId+Messages.decode("")+item.loader.getSourceName()+ Messages.decode("")+ecpm+Messages.decode(""));
                    pass = false;
                }
            }
            return pass;
        }
    }


    public static final class AvailableFilter extends BaseFilter {
        public AvailableFilter(Filter next) {
            super(next);
        }

        @Override
        public boolean accept(LoaderWrapper item) {
            boolean pass = this.next == null || this.next.accept(item);

            if (pass) {
                int appId = item.loader.getCacheKey();
                String name = item.loader.getSourceName();
                boolean available = !item.loader.isDelivered();
                pass = available;
                String msg = Messages.decode("")+appId+ Messages.decode("") +name+Messages.decode("")+available+Messages.decode("")+(pass ? Messages.decode("") : Messages.decode(""));
                Logger.log(Messages.decode(""),msg);

            }
            return pass;

        }


    }

}
