/*
 * Groups the string values recognised in ExtensionCache.xml: backend types for the cacheType item,
 * Redis group types for the GroupType parameter, and config item keys.
 */
package com.jalnovia.extension.cache.core.constants;

public interface ExtensionCacheConstants {
	
	public interface cacheType {
		
		public static final String redis = "redis";
		
		public static final String memcached = "memcached";
		
	}
	
	/**
	 * Of these, only cluster and single build a client in RedisPoolManager.
	 */
	public interface RedisGroupType {
		
		public static final String shard = "shard";
		
		public static final String cluster = "cluster";
		
		public static final String single = "single";
		
		public static final String sentinel = "sentinel";
	}
	
	
	public interface ConfigItemKey {
		
		public static final String cacheType = "cacheType";
		
		public static final String cacheGet = "cacheGet";
	}

}
