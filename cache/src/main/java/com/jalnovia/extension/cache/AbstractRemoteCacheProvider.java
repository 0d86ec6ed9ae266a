/*
 * Base for remote cache providers: it reports the remote level, offers no configured areas, and
 * keeps per-area maps of caches and codecs for subclasses to fill and read.
 */
package com.jalnovia.extension.cache;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 远程CacheProvider 抽象
 */
public abstract class AbstractRemoteCacheProvider implements CacheProvider {

    @Override
    public CacheObject.CacheLevel level() {
        // CacheProviderHolder accepts this provider only in the remote slot.
        return CacheObject.CacheLevel.LEVEL_REMOTE;
    }


    protected ConcurrentHashMap<String, RemoteCache> areasCaches = new ConcurrentHashMap<>();

    protected ConcurrentHashMap<String, CacheCodec> cacheCodecs = new ConcurrentHashMap<>();

    /**
     * 区域的编码器，默认原样（key 即存储的 key）
     */
    protected CacheCodec cacheCodec(String area) {
        // computeIfAbsent on the concurrent map makes at most one codec per area, so every later
        // lookup for that area returns the same instance.
        return cacheCodecs.computeIfAbsent(area, a -> new AbstractCacheCodec<Object, Object>() {
        });
    }

    /**
     * 远程缓存没有区域配置
     */
    @Override
    public Collection<ExtensionCacheFacade.Area> areas() {
        return Collections.emptyList();
    }
}
