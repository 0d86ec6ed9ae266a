/*
 * Base for local caches that keeps the codec for subclasses and defines existence as a non-null
 * read.
 */
package com.jalnovia.extension.cache;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * {@link LocalCache}实现抽象
 */
public abstract class AbstractLocalCache implements LocalCache {

    private static final Log log = LogFactory.getLog(AbstractLocalCache.class);

    protected final CacheCodec cacheCodec;

    @Override
    public boolean exists(String key) {
        // A key whose value get returns as null counts as absent.
        return get(key) != null;
    }

    public AbstractLocalCache(CacheCodec cacheCodec) {
        this.cacheCodec = cacheCodec;
    }

}
