package com.jalnovia.extension.cache;

/**
 * 缓存监听器
 * <p>
 * 缓存变更后触发操作
 * </p>
 */
public interface CacheListener {

    /**
     * 如果是不支持设置超时时间的缓存，此接口不会被触发到
     *
     * @param area key所属区域
     * @param key  缓存key
     */
    default void notifyElementExpired(String area,
                                      String key) {
    }

}
