package com.jalnovia.extension.cache.core.factory;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Selected when cacheType is memcached. Writes and deletes do nothing, reads return null and
 * hasKey returns false, so every lookup is a miss.
 */
public class ExtensionMemCacheFactory extends ExtensionCacheFactory{

	@Override
	public void write(String key, String value) {
		
	}

	@Override
	public void write(String key, String value, Integer expireTime) {
		
	}

	@Override
	public <T> void write(String key, T value) throws Exception {
		
	}

	@Override
	public <T> void write(String key, T value, Integer expireTime) throws Exception {
		
	}

	@Override
	public <T> T readObject(String key) throws Exception {
		return null;
	}

	@Override
	public String readString(String key) throws Exception {
		return null;
	}
	
	public Set<String> keys(String key) throws Exception{
		return null;
	}
	
	public List<String> vals(String key) throws Exception{
		return null;
	}
	
	public Map<String,String> getAll(String key) throws Exception{
		return null;
	}

	@Override
	public boolean hasKey(String key) throws Exception {
		return false;
	}

	@Override
	public void delete(String key) throws Exception {
		
	}

}
