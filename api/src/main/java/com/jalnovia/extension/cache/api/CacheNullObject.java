/*
 * Plain bean with one text field, returned instead of a value so callers can test a miss with
 * instanceof.
 */
package com.jalnovia.extension.cache.api;

/**
 * 缓存未命中时返回的空对象，msg 说明未命中的原因
 */
public class CacheNullObject {

	private String msg;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
