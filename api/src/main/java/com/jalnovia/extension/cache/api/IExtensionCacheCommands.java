/*
 * Cache operations: key-value writes with an optional expiry, typed reads and deletes, plus
 * lookups and a second-level cache check scoped by instance code.
 */
package com.jalnovia.extension.cache.api;

import com.jalnovia.extension.common.component.Component;

public interface IExtensionCacheCommands extends Component {

	public <T> void write(String key,T value) throws Exception;

	public <T> void write(String key,T value,Integer expireTime) throws Exception;

	public <T> T readObject(String key) throws Exception;

	public Object get(String cacheInsCode,String cacheKey) throws Exception;

	public boolean hasL2Cache(String cacheInsCode) throws Exception;

	public void delete(String key) throws Exception;

}
