/*
 * Provides the first, local cache level with one Caffeine cache per area, sized and timed from the
 * settings gathered by saveCacheConfig. buildCache picks the area's CacheConfig, falls back to the
 * default area's, and creates a CaffeineCache that keeps keys and values in cacheCodec form and
 * reports only expirations to the listener. areas lists the configured areas, and stop empties and
 * forgets every built cache.
 */
package com.jalnovia.extension.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import com.github.benmanes.caffeine.cache.Caffeine;
import com.github.benmanes.caffeine.cache.RemovalCause;

/**
 * 一级（本地）缓存：Caffeine
 * <p>
 * 区域配置文件由 file 属性指定，每行 area.&lt;区域&gt;.cache=&lt;大小&gt;[,&lt;时间&gt;&lt;s|m|h|d&gt;]；
 * 没有配置的区域使用 default 区域的配置，大小和时间为 0 表示不限
 * </p>
 */
public class CaffeineCacheProvider extends AbstractLocalCacheProvider {

    @Override
    public String name() {
        return "caffeine";
    }

    @Override
    protected void saveCacheConfig(String area, String cachePropertyKey, String value) {
        // "area.default" names the area "default".
        String name = area.startsWith(PREFIX_AREA) ? area.substring(PREFIX_AREA.length()) : area;
        // computeIfAbsent lets several property lines for the same area accumulate into one
        // CacheConfig instead of replacing each other.
        cacheConfigs.computeIfAbsent(name, n -> new CacheConfig()).parse(name, cachePropertyKey, value);
    }

    @Override
    public Cache buildCache(String area, CacheListener cacheListener) {
        // The first call for an area fixes its config and listener; later calls return the same
        // cache whatever listener they pass.
        return areasCaches.computeIfAbsent(area, a -> {
            CacheConfig config = cacheConfigs.get(a);
            if (config == null) {
                // A missing default area falls back to a fresh CacheConfig, so buildCache never
                // gets a null config.
                config = cacheConfigs.getOrDefault(DEFAULT_AREA, new CacheConfig());
            }
            return new CaffeineCache(a, config, cacheListener);
        });
    }

    @Override
    public Collection<ExtensionCacheFacade.Area> areas() {
        List<ExtensionCacheFacade.Area> areas = new ArrayList<>();
        // Only areas with their own config lines are listed; an area built on the default fallback
        // does not appear.
        cacheConfigs.forEach((name, config) -> areas.add(new ExtensionCacheFacade.Area(name, config.size, config.timeToLive)));
        return areas;
    }

    @Override
    public void stop() {
        // invalidateAll removes with cause EXPLICIT, so stopping sends no expiry notices to the
        // listener.
        areasCaches.values().forEach(Cache::clear);
        areasCaches.clear();
    }

    /**
     * Keys and values are stored encoded through cacheCodec and decoded on every read, so Caffeine
     * only ever sees the encoded forms.
     */
    static class CaffeineCache extends AbstractLocalCache {

        private final com.github.benmanes.caffeine.cache.Cache<Object, Object> cache;

        @SuppressWarnings("unchecked")
        CaffeineCache(String area, CacheConfig config, CacheListener cacheListener) {
            super(config.cacheCodec);
            // Maintenance runs on the caller's thread, so a full area evicts at once and an expired
            // entry is reported when it is found.
            Caffeine<Object, Object> builder = Caffeine.newBuilder().executor(Runnable::run);
            // A size or time of zero or less leaves that bound off, which is how 0 means
            // unlimited.
            if (config.size > 0) {
                builder.maximumSize(config.size);
            }
            if (config.timeToLive > 0) {
                // Expiry counts from the last write, so reads do not extend an entry's life.
                builder.expireAfterWrite(config.timeToLive, TimeUnit.SECONDS);
            }
            cache = builder.removalListener((Object key, Object value, RemovalCause cause) -> {
                // Size evictions, replacements and explicit invalidations pass silently; only
                // expiry reaches the listener.
                if (cause == RemovalCause.EXPIRED) {
                    cacheListener.notifyElementExpired(area, (String) cacheCodec.decodeKey(key));
                }
            }).build();
        }

        @SuppressWarnings("unchecked")
        @Override
        public Object get(String key) {
            Object value = cache.getIfPresent(cacheCodec.encodeKey(key));
            return value == null ? null : cacheCodec.decodeValue(value);
        }

        @Override
        public Map<String, Object> get(Collection<String> keys) {
            // Missing keys are left out rather than mapped to null, so an empty map means no hits.
            Map<String, Object> values = new HashMap<>();
            for (String key : keys) {
                Object value = get(key);
                if (value != null) {
                    values.put(key, value);
                }
            }
            return values;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void put(String key, Object value) {
            cache.put(cacheCodec.encodeKey(key), cacheCodec.encodeValue(value));
        }

        @Override
        public void put(Map<String, Object> values) {
            values.forEach(this::put);
        }

        @SuppressWarnings("unchecked")
        @Override
        public Collection<String> keys() {
            // The collected list is a copy, so later changes to the cache do not alter it.
            return cache.asMap().keySet().stream().map(k -> (String) cacheCodec.decodeKey(k)).collect(Collectors.toList());
        }

        @Override
        public void clear() {
            cache.invalidateAll();
        }

        @SuppressWarnings("unchecked")
        @Override
        public void evict(String... keys) {
            for (String key : keys) {
                // Invalidating a key that is not present does nothing.
                cache.invalidate(cacheCodec.encodeKey(key));
            }
        }
    }
}
