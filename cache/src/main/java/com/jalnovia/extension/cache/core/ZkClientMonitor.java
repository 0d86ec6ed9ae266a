/*
 * Declares starting a monitor for an identity code and refreshing it.
 */
package com.jalnovia.extension.cache.core;

public interface ZkClientMonitor {
	
	public void startMonitor(String identityCode) throws Exception;
	
	public void refreshMonitor() throws Exception;

}
