/*
 * Reads a cached value by instance code and key and never returns null. A hit returns the stored
 * object. A miss returns a CacheNullObject carrying the same message that is logged as an error.
 */
package com.jalnovia.extension.cache.core;

import com.jalnovia.extension.cache.api.CacheNullObject;
import com.jalnovia.extension.cache.api.IExtensionCacheStoreQuery;
import com.jalnovia.extension.cache.core.factory.ExtensionCacheFactory;
import com.jalnovia.extension.common.config.ExtensionComponent;
import com.jalnovia.extension.common.tools.CacheKeyGenUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExtensionCacheStore {
	
	private static final Log log = LogFactory.getLog(ExtensionCacheStore.class);
	
	private static IExtensionCacheStoreQuery cache_store = ExtensionComponent.getComponent(IExtensionCacheStoreQuery.class);
	
	public static final Object get(String code , String key) throws Exception {
		// The code and key are merged by CacheKeyGenUtils into the single key that is actually
		// looked up.
		String newKey = CacheKeyGenUtils.mixKeyWithSymbol(code,key);
		// The backend was chosen once by ExtensionCacheFactory at class load; this returns that
		// shared instance.
		Commands commands = ExtensionCacheFactory.getInstance();
		Object obj = commands.readObject(newKey);
		if (null != obj) {
			return obj;
		}
		// 缓存未命中时返回空对象，并附带错误信息
		String erroMsg = "根据缓存实例编码[" + code + "]和缓存key[" + key
				+ "]，从内存服务器上读取的缓存信息为空，返回空对象!";
		log.error(erroMsg);
		CacheNullObject nullObject = new CacheNullObject();
		nullObject.setMsg(erroMsg);
		return nullObject;
	}
}
