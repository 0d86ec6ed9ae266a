/*
 * Builds the cache facade lazily from an ExtensionCacheConfig. init only stores the config, and
 * the first getExtensionCacheFacade call selects the serialization, creates the provider holder,
 * builds the broadcast policy from that holder and wraps both in the facade. Later calls return
 * that same facade until close discards it.
 */
package com.jalnovia.extension.cache;

import com.jalnovia.extension.cache.util.SerializationUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 扩展缓存构建器
 * <p>
 * 从配置文件中读取配置，构造cache
 * </p>
 */
public class ExtensionCacheBuilder {

    private static final Log log = LogFactory.getLog(ExtensionCacheBuilder.class);

    private ExtensionCacheConfig ecc;

    private AtomicBoolean created = new AtomicBoolean(false);

    private ExtensionCacheFacade extensionCacheFacade;

    private CacheProviderHolder holder;

    private BroadcastPolicy broadcastPolicy;

    private ExtensionCacheBuilder(ExtensionCacheConfig ecc) {
        this.ecc = ecc;
    }

    /**
     * Only stores the config; nothing is built here.
     */
    public static ExtensionCacheBuilder init(ExtensionCacheConfig cacheConfig) {
        return new ExtensionCacheBuilder(cacheConfig);
    }

    public synchronized ExtensionCacheFacade getExtensionCacheFacade() {
        if (created.compareAndSet(false, true)) {
            initFromConfig(ecc);
        }
        return extensionCacheFacade;
    }


    /**
     * The broadcast policy is built from the holder, so the holder must be created before it.
     */
    private void initFromConfig(ExtensionCacheConfig config) {
        //1.使用哪种序列化方式
        SerializationUtils.init(config.getSerialization());
        //2.一级、二级缓存提供者
        holder = CacheProviderHolder.createCacheProviderHolder(config, new CacheListener() {
        });
        //3.广播同步
        broadcastPolicy = BroadcastPolicyFactory.init(holder, config.getBroadcast(), config.getBroadcastProperties());
        // The facade gets the same holder that the broadcast policy was built on, so both act on
        // one set of providers.
        extensionCacheFacade = new ExtensionCacheFacade(holder, broadcastPolicy);
    }

    /**
     * Afterwards getExtensionCacheFacade returns null.
     */
    public void close() {
        extensionCacheFacade.close();
        extensionCacheFacade = null;
    }
}
