/*
 * Registers an application node and per-key sub-nodes under a sync mode, and starts monitoring for
 * one cache instance code.
 */
package com.jalnovia.extension.cache.api;

import com.jalnovia.extension.common.component.Component;
import com.jalnovia.extension.common.constants.SyncMode;

public interface IExtensionZkCommands extends Component {

	public void registerNode(String appId, SyncMode syncMode)
			throws Exception;
	
	public void registerSubNode(String insCode,String cacheKey, SyncMode syncMode)
			throws Exception;

	public void startMonitor(String insCode) throws Exception;
	
}
