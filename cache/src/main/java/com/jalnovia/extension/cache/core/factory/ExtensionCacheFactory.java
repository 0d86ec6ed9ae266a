/*
 * Chooses the cache backend once, during class initialisation, from the cacheType config item:
 * redis selects ExtensionRedisCacheFactory and memcached selects ExtensionMemCacheFactory.
 */
package com.jalnovia.extension.cache.core.factory;

import com.jalnovia.extension.cache.core.Commands;
import com.jalnovia.extension.cache.core.config.ExtensionCacheConfig;
import com.jalnovia.extension.cache.core.constants.ExtensionCacheConstants;

public abstract class ExtensionCacheFactory implements Commands{
	
	public static ExtensionCacheFactory instance = null;
	
	static {
		ExtensionCacheConfig config = ExtensionCacheConfig.getInstance();
		String cacheType = config.getConfigItem(ExtensionCacheConstants.ConfigItemKey.cacheType);
		// Any other value, or no cacheType at all, leaves instance null, and shown callers such as
		// ExtensionCacheStore then fail with NullPointerException.
		if (ExtensionCacheConstants.cacheType.redis.equals(cacheType)) {
			instance = new ExtensionRedisCacheFactory();
		} else if (ExtensionCacheConstants.cacheType.memcached.equals(cacheType)) {
			instance = new ExtensionMemCacheFactory();
		} 
	}
	
	protected ExtensionCacheFactory() {
		
	}
	
	public static final ExtensionCacheFactory getInstance() {
		return instance;
	}

}
