/*
 * Static entry point to the cache: each method forwards to one IExtensionCacheCommands component
 * that is looked up once, when the class initialises.
 */
package com.jalnovia.extension.cache.api;

import com.jalnovia.extension.common.config.ExtensionComponent;
import com.jalnovia.extension.common.tools.CacheKeyGenUtils;

public class ExtensionCacheAPI{

	/**
	 * Resolved during static initialisation, so that component must be obtainable before this
	 * class is first used.
	 */
	private static IExtensionCacheCommands commandsSV = 
			ExtensionComponent.getComponent(IExtensionCacheCommands.class);

	public static <T> void write(String key,T value) throws Exception{
		commandsSV.write(key, value);
	}

	public static <T> void write(String key,T value,Integer expireTime) throws Exception{
		commandsSV.write(key, value, expireTime);
	}

	public static <T> T readObject(String key) throws Exception{
		return commandsSV.readObject(key);
	}

	/**
	 * The key parts are merged into one key, which is then looked up under the given cache
	 * instance code.
	 */
	public static Object readCache(String cacheInsCode,String...cacheKeys) throws Exception{
		return commandsSV.get(cacheInsCode, CacheKeyGenUtils.mixKeyWithSymbol(cacheKeys));
	}
	
	public static void delete(String key) throws Exception{
		commandsSV.delete(key);
	}

}
