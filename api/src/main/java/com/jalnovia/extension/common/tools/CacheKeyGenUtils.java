/*
 * Builds cache keys by joining their parts with a colon; a null part becomes the text null.
 */
package com.jalnovia.extension.common.tools;

/**
 * 缓存key生成工具
 */
public class CacheKeyGenUtils {

	public static final String SYMBOL = ":";

	/**
	 * 用分隔符把各部分连接成一个key，例如 ("INS","a") 得到 "INS:a"
	 */
	public static String mixKeyWithSymbol(String... keys) {
		return String.join(SYMBOL, keys);
	}
}
