/*
 * Identity codec that CacheConfig uses by default: every method returns its argument unchanged
 * and, when debug logging is enabled, logs that the default codec is in use.
 */
package com.jalnovia.extension.cache;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 默认的本地缓存编码器
 * <p>
 * 不做任何处理
 * </p>
 */
public class DefaultLocalCacheCodec implements CacheCodec<Object, Object, Object, Object> {

    private static final Log LOG = LogFactory.getLog(DefaultLocalCacheCodec.class);

    @Override
    public Object encodeKey(Object k) {
        // The level check skips the debug call on each encode or decode when debug is off.
        if (LOG.isDebugEnabled()) {
            LOG.debug("使用默认DefaultLocalCacheCodec器");
        }
        return k;
    }

    @Override
    public Object encodeValue(Object v) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("使用默认DefaultLocalCacheCodec器");
        }
        return v;
    }


    @Override
    public Object decodeKey(Object p) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("使用默认DefaultLocalCacheCodec器");
        }
        return p;
    }

    @Override
    public Object decodeValue(Object q) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("使用默认DefaultLocalCacheCodec器");
        }
        return q;
    }


}
