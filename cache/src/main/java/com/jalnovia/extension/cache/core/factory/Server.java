/*
 * Holds one cache server's ip, port and password, set only through the constructor.
 */
package com.jalnovia.extension.cache.core.factory;

/**
 * ExtensionCache.xml 中配置的一台缓存服务器
 */
public class Server {

	private String ip;

	private int port;

	private String requirepass;

	public Server() {
	}

	public Server(String ip, Integer port, String requirepass) {
		this.ip = ip;
		// A null port fails here on unboxing.
		this.port = port;
		this.requirepass = requirepass;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public String getRequirepass() {
		return requirepass;
	}
}
