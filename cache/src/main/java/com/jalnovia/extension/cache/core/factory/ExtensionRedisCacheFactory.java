/*
 * Redis backend: writes and reads go through the ExtensionCacheFacade, with null as the facade's
 * first argument. hasKey and delete instead take a connection from RedisPoolManager and release it
 * afterwards.
 */
package com.jalnovia.extension.cache.core.factory;

import com.jalnovia.extension.cache.ExtensionCache;
import com.jalnovia.extension.cache.ExtensionCacheFacade;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import redis.clients.jedis.JedisCommands;

public class ExtensionRedisCacheFactory extends ExtensionCacheFactory{

	private static transient Log log = LogFactory.getLog(ExtensionRedisCacheFactory.class);
	
	ExtensionCacheFacade ecf = ExtensionCache.getExtensionCacheFacade();
	
	@Override
	public void write(String key, String value,Integer expireTime) throws Exception {
		// A null expireTime is sent to the facade as 0.
		ecf.set(null, key, value, expireTime == null ? 0 : expireTime.intValue());
	}
	
	@Override
	public void write(String key, String value) throws Exception {
		this.write(key, value, null);
	}

	@Override
	public <T> void write(String key, T value) throws Exception {
		this.write(key, value, null);
	}

	@Override
	public <T> void write(String key, T value, Integer expireTime) throws Exception {
		ecf.set(null, key, value, expireTime == null ? 0 : expireTime.intValue());
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T readObject(String key) throws Exception {
		// The cast is unchecked, so a type mismatch surfaces as ClassCastException where the
		// caller assigns the result.
		return (T)ecf.get(null,key);
	}

	@Override
	public String readString(String key) throws Exception {
		// A stored value that is not a String throws ClassCastException; a null result passes
		// through.
		return (String)this.readObject(key);
	}

	@Override
	public boolean hasKey(String key) throws Exception {
		JedisCommands cmd = null;
    	try {
    		cmd = RedisPoolManager.getNewConnection();
			return cmd.exists(key);
		} finally {
			// The connection is released even when exists throws; in cluster mode the release
			// leaves the shared client open.
			if(null != cmd) {
				RedisPoolManager.releaseConnection(cmd);
        	}
		}
		
	}


	@Override
	public void delete(String key) throws Exception {
		JedisCommands cmd = null;
		try {
			cmd = RedisPoolManager.getNewConnection();
			cmd.del(key);
		}finally {
			if(null != cmd) {
				RedisPoolManager.releaseConnection(cmd);
        	}
		}
	}

}
