/*
 * Turns a raw cached value into another object form.
 */
package com.jalnovia.extension.cache.api;

import com.jalnovia.extension.common.component.Component;

public interface IExtensionCacheConvertor extends Component {
	public Object convert(Object rawValue) throws Exception;
}
