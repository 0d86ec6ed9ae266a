/*
 * Declares the key-value cache operations that ExtensionCacheFactory subclasses implement: string
 * and generic writes, each with an overload that takes an expiry, typed and string reads, an
 * existence check and a delete.
 */
package com.jalnovia.extension.cache.core;

public interface Commands {
	
	public void write(String key,String value) throws Exception ;
	
	public void write(String key,String value , Integer expireTime) throws Exception;
	
	public <T> void write(String key,T value) throws Exception ;
	
	public <T> void write(String key,T value , Integer expireTime) throws Exception;
		
	public <T>T readObject(String key) throws Exception;
	
	public String readString(String key) throws Exception;
	
	public boolean hasKey(String key) throws Exception;
	
	public void delete(String key) throws Exception;
	
}
