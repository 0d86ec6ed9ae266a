/*
 * Implements the factory's write, read, existence and delete operations on one MemcachedClient
 * built in the constructor from the configured servers. Writes turn a null expiry into 0, which
 * memcached treats as no expiry, and wait for the server's answer. Reads return whatever the
 * client yields, cast unchecked to the caller's type.
 */
package com.jalnovia.extension.cache.core.factory;

import com.jalnovia.extension.cache.core.config.ExtensionCacheConfig;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.spy.memcached.ConnectionFactoryBuilder;
import net.spy.memcached.MemcachedClient;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Selected when cacheType is memcached: one spymemcached client on the servers of
 * ExtensionCache.xml. keys, vals and getAll read a Map<String,String> stored under the key.
 */
public class ExtensionMemCacheFactory extends ExtensionCacheFactory{

	private static transient Log log = LogFactory.getLog(ExtensionMemCacheFactory.class);

	private MemcachedClient client;

	public ExtensionMemCacheFactory() {
		List<InetSocketAddress> addrs = new ArrayList<InetSocketAddress>();
		for (Server server : ExtensionCacheConfig.getInstance().getServers()) {
			addrs.add(new InetSocketAddress(server.getIp(), server.getPort()));
		}
		try {
			// 守护线程，不阻止 JVM 退出
			client = new MemcachedClient(new ConnectionFactoryBuilder().setDaemon(true).build(), addrs);
		} catch (IOException ex) {
			log.error("memcached客户端初始化异常", ex);
			// A failed client setup aborts construction with an unchecked exception, so no factory
			// exists without a client.
			throw new RuntimeException(ex);
		}
	}

	@Override
	public void write(String key, String value) {
		this.write(key, value, null);
	}

	@Override
	public void write(String key, String value, Integer expireTime) {
		// getStatus 等待服务器应答（此签名不抛受检异常）
		client.set(key, null == expireTime ? 0 : expireTime.intValue(), value).getStatus();
	}

	@Override
	public <T> void write(String key, T value) throws Exception {
		this.write(key, value, null);
	}

	@Override
	public <T> void write(String key, T value, Integer expireTime) throws Exception {
		// Unlike the String overload, get() passes interruption and execution failures on to the
		// caller as exceptions.
		client.set(key, null == expireTime ? 0 : expireTime.intValue(), value).get();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T readObject(String key) throws Exception {
		return (T)client.get(key);
	}

	@Override
	public String readString(String key) throws Exception {
		return (String)this.readObject(key);
	}
	
	public Set<String> keys(String key) throws Exception{
		Map<String,String> map = this.getAll(key);
		// A missing entry gives null rather than an empty set, and a stored value that is not a
		// Map fails with ClassCastException.
		return null == map ? null : map.keySet();
	}
	
	public List<String> vals(String key) throws Exception{
		Map<String,String> map = this.getAll(key);
		return null == map ? null : new ArrayList<String>(map.values());
	}
	
	public Map<String,String> getAll(String key) throws Exception{
		return this.readObject(key);
	}

	@Override
	public boolean hasKey(String key) throws Exception {
		// Presence is tested by fetching the full value, so this costs a complete read.
		return null != client.get(key);
	}

	@Override
	public void delete(String key) throws Exception {
		// Blocks until the server answers the delete.
		client.delete(key).get();
	}

}
