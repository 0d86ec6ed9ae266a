package com.jalnovia.extension.cache;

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
}
