package com.jalnovia.extension.cache;

import java.util.Properties;

/**
 * 缓存同步（广播）策略：通知其它节点清除一级缓存
 */
public interface BroadcastPolicy {

    /**
     * 连接广播通道
     *
     * @param props  广播配置
     * @param holder 缓存提供者
     */
    void connect(Properties props, CacheProviderHolder holder);

    /**
     * 通知其它节点清除一级缓存中的key
     *
     * @param area 缓存区域
     * @param keys 缓存key
     */
    void sendEvictCmd(String area, String... keys);

    /**
     * 断开广播通道
     */
    void disconnect();
}
