/*
 * Implements IExtensionCacheCommands by delegating each call. Writes, reads and deletes go to the
 * backend from ExtensionCacheFactory, get goes to ExtensionCacheStore, and hasL2Cache queries
 * ExtensionL2Cache instead of the remote store.
 */
package com.jalnovia.extension.cache.core.adaptor;

import com.jalnovia.extension.cache.api.IExtensionCacheCommands;
import com.jalnovia.extension.cache.core.ExtensionCacheStore;
import com.jalnovia.extension.cache.core.factory.ExtensionCacheFactory;
import com.jalnovia.extension.cache.core.localcache.ExtensionL2Cache;

public class ExtensionCacheCommandsAdaptor implements IExtensionCacheCommands{

	@Override
	public <T> void write(String key, T value) throws Exception {
		ExtensionCacheFactory.getInstance().write(key, value);
	}

	@Override
	public <T> void write(String key, T value, Integer expireTime) throws Exception {
		ExtensionCacheFactory.getInstance().write(key, value,expireTime);
	}

	@Override
	public <T> T readObject(String key) throws Exception {
		return ExtensionCacheFactory.getInstance().readObject(key);
	}


	@Override
	public Object get(String code, String key) throws Exception {
		return ExtensionCacheStore.get(code, key);
	}

	@Override
	public boolean hasL2Cache(String key) throws Exception {
		return ExtensionL2Cache.getInstance().hasKey(key);
	}

	@Override
	public void delete(String key) throws Exception {
		ExtensionCacheFactory.getInstance().delete(key);		
	}

}
