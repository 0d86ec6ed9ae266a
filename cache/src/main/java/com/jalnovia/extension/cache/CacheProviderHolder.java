/*
 * Wires a local and a remote CacheProvider from an ExtensionCacheConfig and hands out per-area
 * caches built by them. The factory method creates, checks and starts the local provider before
 * the remote one, and one CacheListener is passed to every cache built. Area listing comes only
 * from the local provider, and shutdown stops local then remote.
 */
package com.jalnovia.extension.cache;

import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CacheProviderHolder {
    private static final Log log = LogFactory.getLog(CacheProviderHolder.class);
    private CacheProvider localCacheProvider;

    private CacheProvider remoteCacheProvider;

    private CacheListener cacheListener;


    /**
     * Private so holders come only from createCacheProviderHolder, which sets every field.
     */
    private CacheProviderHolder() {

    }

    public static CacheProviderHolder createCacheProviderHolder(ExtensionCacheConfig ecc, CacheListener cacheListener) {
        CacheProviderHolder holder = new CacheProviderHolder();
        holder.cacheListener = cacheListener;
        holder.localCacheProvider = newCacheProvider(ecc.getLocalCacheType());
        // A provider at LEVEL_NONE passes either check, so "none" fits the local or remote slot;
        // any other mismatched level throws before start is called.
        if (!holder.localCacheProvider.isLevel(CacheObject.CacheLevel.LEVEL_LOCAL)
                && !holder.localCacheProvider.isLevel(CacheObject.CacheLevel.LEVEL_NONE)) {
            throw new ExtensionCacheException(holder.localCacheProvider.getClass().getName() + "不是本地缓存");
        }
        holder.localCacheProvider.start(ecc.getLocalCacheProperties());
        holder.remoteCacheProvider = newCacheProvider(ecc.getRemoteCacheType());
        if (!holder.remoteCacheProvider.isLevel(CacheObject.CacheLevel.LEVEL_REMOTE)
                && !holder.remoteCacheProvider.isLevel(CacheObject.CacheLevel.LEVEL_NONE)) {
            throw new ExtensionCacheException(holder.remoteCacheProvider.getClass().getName() + "不是远程缓存");
        }
        holder.remoteCacheProvider.start(ecc.getRemoteCacheProperties());
        return holder;
    }

    private static CacheProvider newCacheProvider(String cacheType) {
        String className = "";
        // Known aliases match case-insensitively, e.g. "Jedis" selects JedisCacheProvider;
        // anything else is used unchanged as a fully qualified class name, which needs a public
        // no-argument constructor.
        switch (cacheType.toLowerCase()) {
            case "caffeine":
                className = "com.jalnovia.extension.cache.CaffeineCacheProvider";
                break;
            case "lettuce":
                 className = "com.jalnovia.extension.cache.LettuceCacheProvider";
                break;
            case "jedis":
                className = "com.jalnovia.extension.cache.JedisCacheProvider";
                break;
            case "none":
                className = "com.jalnovia.extension.cache.NoneCacheProvider";
                break;
            default:
                className = cacheType;
        }
        try {
            return (CacheProvider) Class.forName(className).newInstance();
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            throw new ExtensionCacheException(e);
        }
    }

    public LocalCache getLocalCache(String area) {
        // The provider's result is cast, so a Cache that is not a LocalCache throws
        // ClassCastException here; a null result passes through.
        return (LocalCache) localCacheProvider.buildCache(area, cacheListener);
    }

    public LocalCache getLocalCache(String area, long timeToLiveSeconds) {
        return (LocalCache) localCacheProvider.buildCache(area, timeToLiveSeconds, cacheListener);
    }


    public RemoteCache getRemoteCache(String area) {
        return (RemoteCache) remoteCacheProvider.buildCache(area, cacheListener);
    }


    public CacheProvider getLocalCacheProvider() {
        return localCacheProvider;
    }

    public CacheProvider getRemoteCacheProvider() {
        return remoteCacheProvider;
    }

    public CacheListener getCacheListener() {
        return cacheListener;
    }


    public Collection<ExtensionCacheFacade.Area> areas() {
        return localCacheProvider.areas();
    }

    public void shutdown() {
        localCacheProvider.stop();
        remoteCacheProvider.stop();
    }

}
