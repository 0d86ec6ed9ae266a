/*
 * Hands out one shared implementation per interface, found through the JDK ServiceLoader on first
 * request and cached in a concurrent map. When no implementation is registered it returns null and
 * caches nothing, so each later call repeats the lookup.
 */
package com.jalnovia.extension.common.config;

import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 组件注册表：按接口从 META-INF/services 取得其实现，每个接口一个实例，没有注册时返回 null
 */
public class ExtensionComponent {

	private static final Map<Class<?>, Object> components = new ConcurrentHashMap<Class<?>, Object>();

	@SuppressWarnings("unchecked")
	public static <T> T getComponent(Class<T> type) {
		Object component = components.get(type);
		if (null == component) {
			Iterator<T> it = ServiceLoader.load(type).iterator();
			if (!it.hasNext()) {
				return null;
			}
			// putIfAbsent keeps whichever instance another thread stored first, and the re-read
			// returns that one, so every caller gets the same object.
			components.putIfAbsent(type, it.next());
			component = components.get(type);
		}
		return (T) component;
	}
}
