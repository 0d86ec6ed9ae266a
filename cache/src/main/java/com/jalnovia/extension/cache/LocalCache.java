package com.jalnovia.extension.cache;

/**
 * 一级（本地）缓存
 */
public interface LocalCache extends Cache {

}
