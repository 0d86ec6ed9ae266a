package com.jalnovia.extension.common.exception.modules;

/**
 * 扩展缓存模块的错误编码
 */
public interface ExceptionExtensionCache {

	/**
	 * 二级缓存刷新时从一级缓存服务器读取失败
	 */
	public static final String ExtensionCache_200000 = "ExtensionCache_200000";
}
