/*
 * Identity codec base for string-keyed caches: keys pass through unchanged and values are only
 * cast between V and Q, so subclasses override just the directions needing real conversion.
 */
package com.jalnovia.extension.cache;

/**
 * Codec 的抽象实现
 * <p>
 * 默认的一些扩展方法
 * </p>
 *
 * @param <V> 值类型
 * @param <Q> 编码后的值类型
 */
public abstract class AbstractCacheCodec<V, Q> implements CacheCodec<String, V, String, Q> {

    @SuppressWarnings("unchecked")
    @Override
    public String encodeKey(String k) {
        return k;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Q encodeValue(V v) {
        return (Q) v;
    }


    @SuppressWarnings("unchecked")
    @Override
    public String decodeKey(String p) {
        return p;
    }

    @SuppressWarnings("unchecked")
    @Override
    public V decodeValue(Q q) {
        return (V) q;
    }


}
