/*
 * Holds a single process-wide in-memory map from key to a holder with a value, an optional stored
 * exception and an optional convertor. write stores a holder only when the key is absent, so the
 * first write for a key wins. read returns the held value or rethrows the stored exception.
 * refreshKey reloads the value from the first-level cache obtained through ExtensionCacheFactory.
 * deleteKey removes the entry, which lets a later write store a fresh holder.
 */
package com.jalnovia.extension.cache.core.localcache;

import com.jalnovia.extension.cache.api.IExtensionCacheConvertor;
import com.jalnovia.extension.cache.core.Commands;
import com.jalnovia.extension.cache.core.factory.ExtensionCacheFactory;
import com.jalnovia.extension.common.exception.AIExtensionException;
import com.jalnovia.extension.common.exception.AIExtensionExceptionUtils;
import com.jalnovia.extension.common.exception.modules.ExceptionExtensionCache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Title ExtensionCache
 * </p>
 * <p>
 * Description 系统本地内存二级缓存，将一级缓存服务器的key和value以内存方式缓存一份,来适应高并发业务,对外系统内部时直接调用
 * </p>
 */
public class ExtensionL2Cache {
	private final static Log log = LogFactory.getLog(ExtensionL2Cache.class);

	// 单例模式
	private static final ExtensionL2Cache _instance = new ExtensionL2Cache();

	private ExtensionL2Cache() {
	}

	public static ExtensionL2Cache getInstance() {
		return _instance;
	}

	// 本地二级缓存
	private final static ConcurrentMap<String, CacheHolder> L2Cache = new ConcurrentHashMap<String, CacheHolder>();

	public void write(String key, Object value) {
		this.write(key, value, null, null);
	}

	public void write(String key, Object value,IExtensionCacheConvertor convertor) {
		this.write(key, value, null, convertor);
	}

	public void write(String key, Object value, AIExtensionException e) {
		this.write(key, value, e, null);
	}

	public void write(String key, Object value, AIExtensionException e, IExtensionCacheConvertor convertor) {
		CacheHolder holder = new CacheHolder();
		holder.setValue(value);
		holder.setException(e);
		holder.setConvertor(convertor);
		// Existing entries are never overwritten. For example, after write("a",1) and then
		// write("a",2), read("a") returns 1 until deleteKey("a") is called.
		L2Cache.putIfAbsent(key, holder);
	}

	public Object read(String key) {
		CacheHolder holder = L2Cache.get(key);
		// A null result can mean either a missing key or a stored null value. hasKey tells the two
		// apart.
		if (null == holder)
			return null;
		if (null != holder.getException()) {
			// A failure recorded at write time is rethrown on every read until the key is deleted.
			throw holder.getException();
		}
		return holder.getValue();
	}

	public boolean hasKey(String key) {
		return L2Cache.containsKey(key);
	}

	/**
	 * Does nothing for a missing key and rethrows a stored exception without reloading. The holder
	 * is updated in place, so its exception and convertor stay; the value read passes through the
	 * convertor when there is one.
	 */
	public void refreshKey(String key) {
		CacheHolder holder = L2Cache.get(key);
		if (null == holder) {
			return;
		}
		if (null != holder.getException()) {
			throw holder.getException();
		}
		Commands commands = ExtensionCacheFactory.getInstance();
		Object value = null;
		try {
			value = commands.readObject(key);
			if (null != holder.getConvertor()) {
				value = holder.getConvertor().convert(value);
			}
			// The value is replaced only after the read and any conversion succeed. If either
			// fails, the holder keeps its previous value.
			holder.setValue(value);
		} catch (Exception e) {
			log.error("二级缓存刷新过程:重新从一级缓存服务器获取key[" + key + "]的值出现异常>>" + e);
			Map<String, String> exceMap = new HashMap<String, String>();
			// The key goes into the map under KEY so that the raised cache error can report which
			// entry failed to refresh.
			exceMap.put("KEY", key);
			AIExtensionExceptionUtils.throwException(ExceptionExtensionCache.ExtensionCache_200000,exceMap, e);
		}
	}
	
	public void deleteKey(String key) {
		L2Cache.remove(key);
	}

	/**
	 * A non-null exception marks the entry as a cached failure rather than a value.
	 */
	private class CacheHolder {
		private AIExtensionException exception;
		private Object value;
		private IExtensionCacheConvertor convertor;

		public AIExtensionException getException() {
			return exception;
		}

		public void setException(AIExtensionException exception) {
			this.exception = exception;
		}

		public Object getValue() {
			return value;
		}

		public void setValue(Object value) {
			this.value = value;
		}

		public IExtensionCacheConvertor getConvertor() {
			return convertor;
		}

		public void setConvertor(IExtensionCacheConvertor convertor) {
			this.convertor = convertor;
		}
	}
}
