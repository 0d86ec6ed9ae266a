package com.jalnovia.extension.cache;

/**
 * 二级（远程）缓存
 */
public interface RemoteCache extends Cache {

    /**
     * 带失效时间写入
     *
     * @param key                 缓存key
     * @param value               缓存值
     * @param timeToLiveInSeconds 失效时间（秒）
     */
    void put(String key, Object value, long timeToLiveInSeconds);

}
