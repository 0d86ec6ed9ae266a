package com.jalnovia.extension.cache;

import java.util.Properties;

/**
 * 缓存同步策略选择
 */
public class BroadcastPolicyFactory {

    /**
     * @param holder    缓存提供者
     * @param broadcast 广播类名
     * @param props     同步器配置信息
     * @return 缓存同步接口
     */
    public static final BroadcastPolicy init(CacheProviderHolder holder, String broadcast, Properties props) {
        return instance(broadcast, props, holder);
    }

    /**
     * 实例化广播同步器
     *
     * @param classname 类名
     * @param props     同步器配置信息
     * @param holder    缓存提供者
     * @return 缓存同步器
     */
    private static final BroadcastPolicy instance(String classname, Properties props, CacheProviderHolder holder) {
        try {
            // The class needs an accessible no-argument constructor.
            BroadcastPolicy broadcastPolicy = (BroadcastPolicy) Class.forName(classname).newInstance();
            // The policy is connected before it is returned. Any failure in either step surfaces
            // as ExtensionCacheException.
            broadcastPolicy.connect(props, holder);
            return broadcastPolicy;
        } catch (Exception e) {
            throw new ExtensionCacheException("订阅类实例化失败. class = " + classname, e);
        }
    }
}
