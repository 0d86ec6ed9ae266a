/*
 * Lazily creates one process-wide ExtensionCacheBuilder from a properties config and returns its
 * facade. The first call to either getter decides the config file; later calls reuse the same
 * builder whatever file they name.
 */
package com.jalnovia.extension.cache;

import java.io.IOException;

/**
 * 扩展缓存对象
 * <p>
 * 默认从配置文件{@link ExtensionCache#CONFIG_FILE}中读取配置，初始化{@link ExtensionCacheBuilder}
 * 返回默认的{@link ExtensionCacheFacade}实现
 * <b>注意：在关闭Extension Cache，一定要调用{@link ExtensionCache#close()}方法</b>
 * </p>
 */
public class ExtensionCache {
    private static final String CONFIG_FILE = "extension_cache.properties";

    /**
     * volatile so threads that skip the lock in build see a fully assigned builder.
     */
    private static volatile ExtensionCacheBuilder BUILDER;

    /**
     * 读取默认的配置文件，创建{@link ExtensionCacheFacade}
     *
     * @return 缓存实现
     */
    public static ExtensionCacheFacade getExtensionCacheFacade() {
        build(null);
        return BUILDER.getExtensionCacheFacade();
    }

    /**
     * 读取配置文件，创建{@link ExtensionCacheFacade}
     *
     * @param configFile 配置文件路径
     * @return 缓存实现
     */
    public static ExtensionCacheFacade getExtensionCacheFacade(String configFile) {
        build(configFile);
        return BUILDER.getExtensionCacheFacade();
    }

    /**
     * 延迟初始化
     *
     * @param configFile 配置文件路径
     */
    private static void build(String configFile) {
        // Double-checked locking: the outer check avoids locking once built, the inner one stops a
        // thread that waited on the lock from building a second time.
        if (BUILDER == null) {//第一次调用，配置并初始化
            synchronized (ExtensionCache.class) {
                if (BUILDER == null) {//第二次确认
                    try {
                        // A null or empty path falls back to extension_cache.properties.
                        if (configFile == null || "".equalsIgnoreCase(configFile)) {
                            configFile = CONFIG_FILE;
                        }
                        ExtensionCacheConfig ecc = ExtensionCacheConfig.config(configFile);
                        BUILDER = ExtensionCacheBuilder.init(ecc);
                    } catch (IOException e) {
                        throw new RuntimeException("Extension Cache 配置失败");
                    }
                }
            }
        }
    }

    public static void close(){
        BUILDER.close();
    }

}
