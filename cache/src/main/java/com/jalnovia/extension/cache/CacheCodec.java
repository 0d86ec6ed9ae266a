package com.jalnovia.extension.cache;

/**
 * Key Value 编解码器
 *
 * @param <K> 缓存使用的key 类型
 * @param <V> 缓存使用的value 类型
 * @param <P> 缓存的key编码解码类型，如果是jvm缓存，则等于K，如果是非jvm，和MapKey保持一致
 * @param <Q> 缓存的value编码解码类型，如果是jvm缓存，则等于V，如果是非jvm，和MapValue保持一致
 */
public interface CacheCodec<K, V, P, Q> {

    /**
     * 编码
     *
     * @param k 要编码的key
     * @return 编码后的key
     */
    public P encodeKey(K k);


    /**
     * 编码
     *
     * @param v 要编码的Value
     * @return 编码后的Value
     */
    public Q encodeValue(V v);


    /**
     * 解码
     *
     * @param p 要解码的key
     * @return 解码后的key
     */
    public K decodeKey(P p);


    /**
     * 解码
     *
     * @param q 要解码的value
     * @return 解码后的value
     */
    public V decodeValue(Q q);

}
