/*
 * Declares a cache source whose store method yields its contents as a map.
 */
package com.jalnovia.extension.cache.api;

import com.jalnovia.extension.common.exception.AIExtensionException;

import java.util.Map;

public interface AbstractExtensionCache {

	public Map store() throws AIExtensionException;

}
