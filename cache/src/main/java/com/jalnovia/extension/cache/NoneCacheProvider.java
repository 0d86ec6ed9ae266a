/*
 * Switches a cache level off: every area gets the same NoneCache, which forgets all writes and
 * misses on every read. Because NoneCache is both a LocalCache and a RemoteCache, it can fill
 * either level, and with it the facade's get simply falls through to the other level.
 */
package com.jalnovia.extension.cache;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;

/**
 * 空缓存提供者：缓存什么也不保存，可放在一级或二级，用来关闭那一级
 */
public class NoneCacheProvider implements CacheProvider {

    /**
     * One instance serves every area, since it holds no state.
     */
    private static final NoneCache CACHE = new NoneCache();

    @Override
    public String name() {
        return "none";
    }

    @Override
    public CacheObject.CacheLevel level() {
        return CacheObject.CacheLevel.LEVEL_NONE;
    }

    @Override
    public void start(Properties properties) {
    }

    @Override
    public Cache buildCache(String area, CacheListener cacheListener) {
        return CACHE;
    }

    @Override
    public Collection<ExtensionCacheFacade.Area> areas() {
        // Reports no areas, as nothing is configured or stored.
        return Collections.emptyList();
    }

    @Override
    public void stop() {
    }

    static class NoneCache implements LocalCache, RemoteCache {

        @Override
        public Object get(String key) {
            // Always a miss, so the facade falls through to the other level or returns null.
            return null;
        }

        @Override
        public Map<String, Object> get(Collection<String> keys) {
            return Collections.emptyMap();
        }

        /**
         * Every key reports absent.
         */
        @Override
        public boolean exists(String key) {
            return false;
        }

        @Override
        public void put(String key, Object value) {
        }

        @Override
        public void put(String key, Object value, long timeToLiveInSeconds) {
        }

        @Override
        public void put(Map<String, Object> value) {
        }

        @Override
        public Collection<String> keys() {
            return Collections.emptyList();
        }

        @Override
        public void clear() {
        }

        @Override
        public void evict(String... keys) {
        }
    }
}
