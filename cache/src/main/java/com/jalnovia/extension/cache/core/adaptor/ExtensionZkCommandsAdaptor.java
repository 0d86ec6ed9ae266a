/*
 * Implements IExtensionZkCommands by forwarding node registration to the ExtensionZKFactory
 * instance and monitor start-up to the ExtensionZKMonitorFactory instance, passing every argument
 * through unchanged.
 */
package com.jalnovia.extension.cache.core.adaptor;

import com.jalnovia.extension.cache.api.IExtensionZkCommands;
import com.jalnovia.extension.cache.core.zk.ExtensionZKFactory;
import com.jalnovia.extension.cache.core.zk.ExtensionZKMonitorFactory;
import com.jalnovia.extension.common.constants.SyncMode;

public class ExtensionZkCommandsAdaptor implements IExtensionZkCommands{
	
	/**
	 * 注册一个 zk节点
	 * 
	 */
	@Override
	public void registerNode(String path, SyncMode mode) throws Exception {
		ExtensionZKFactory.getInstance().register(path,mode);
	}

	/**
	 * 在已存在的节点下，注册子节点
	 * 
	 */
	@Override
	public void registerSubNode(String newNode, String path,SyncMode mode) throws Exception {
		ExtensionZKFactory.getInstance().registerSubNode(newNode, path,mode);
	}
	
	@Override
	public void startMonitor(String identityCode) throws Exception {
		
		// The identity code is handed as-is to the monitor factory; no node is registered by this
		// call.
		ExtensionZKMonitorFactory.getInstance().startMonitor(identityCode);
		
	}

}
