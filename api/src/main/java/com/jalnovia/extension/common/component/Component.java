package com.jalnovia.extension.common.component;

/**
 * 扩展组件标记接口，每个 IExtension* 接口都继承它
 */
public interface Component {

}
