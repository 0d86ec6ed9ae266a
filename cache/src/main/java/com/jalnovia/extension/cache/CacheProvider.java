package com.jalnovia.extension.cache;

import java.util.Collection;
import java.util.Properties;

/**
 * 缓存提供者，是一个缓存起点
 */
public interface CacheProvider {

    /**
     * 区域配置前缀
     */
    public final static String PREFIX_AREA = "area.";

    /**
     * 默认缓存区域
     */
    static final String DEFAULT_AREA = "default";


    /**
     * 获得缓存提供者名称
     *
     * @return 缓存提供者名称
     */
    public abstract String name();

    /**
     * 获得缓存提供者的级别，远程，本地
     *
     * @return 缓存提供者级别
     */
    public abstract CacheObject.CacheLevel level();


    /**
     * 是否是{@link CacheObject.CacheLevel}相应级别
     *
     * @param level 级别
     * @return 是否相同
     */
    public default boolean isLevel(CacheObject.CacheLevel level) {
        return level() == level;
    }

    /**
     * 缓存提供者在启动了之后，应该提供此接口,Properties 是所有配置
     *
     * @param properties 所有配置信息，比如对于jedis 有
     *                   area.default.cache=10000,1h
     *                   area.default.vakue.codec=com.jalnovia.extension.cache.JdkCodec
     *                   这一类自定义的一定记住要使用自己定义的的前缀
     *                   area.xx.cache
     *                   area.xx.codec
     */
    public abstract void start(Properties properties);

    /**
     * 构造缓存客户端
     *
     * @param area          区域
     * @param cacheListener 缓存监听器
     * @return 缓存
     */
    default Cache buildCache(String area, CacheListener cacheListener) {
        // Callers that cast this result receive null unless the provider overrides it.
        return null;
    }

    /**
     * 构造缓存客户端，如果不是本地缓存，此方法的超时时间无效
     *
     * @param area                区域
     * @param timeToLiveInSeconds 缓存失效时间
     * @param cacheListener       缓存监听器
     * @return 缓存
     */
    default Cache buildCache(String area, long timeToLiveInSeconds, CacheListener cacheListener) {
        // Ignores the TTL by default and delegates to the overload without it.
        return buildCache(area, cacheListener);
    }

    /**
     * @return 获取所有区域
     */
    public abstract Collection<ExtensionCacheFacade.Area> areas();

    default void removeCache(String region) {
    }

    /**
     * shutdown时调用
     */
    public abstract void stop();


}
