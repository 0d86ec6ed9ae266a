package com.jalnovia.extension.cache.api;

import com.jalnovia.extension.common.component.Component;

/**
 * <p>缓存属性处理的扩展点</p>
 */
public interface IExtensionCacheAttrHandler extends Component {
	/**
	 * @param pattern 业务参数实体类
	 * @throws Exception 例如格式非法
	 */
	public abstract void handle(Object pattern) throws Exception;
}
