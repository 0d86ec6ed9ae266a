/*
 * Resolves the cache, the convertor and the attribute handler registered under a component id.
 */
package com.jalnovia.extension.cache.api;

import com.jalnovia.extension.common.component.Component;

/**
 * <p>获取缓存处理组件的接口</p>
 */
public interface IExtensionCacheStoreQuery extends Component {

	public abstract AbstractExtensionCache getCache(String componentId);

	public abstract IExtensionCacheConvertor getConvertor(String componentId);

	public abstract IExtensionCacheAttrHandler getHandler(String componentId);
}
