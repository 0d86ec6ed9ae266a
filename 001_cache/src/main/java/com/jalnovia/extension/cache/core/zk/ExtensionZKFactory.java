package com.jalnovia.extension.cache.core.zk;

import com.jalnovia.extension.cache.core.ZkCommands;
import com.jalnovia.extension.common.constants.SyncMode;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.curator.framework.CuratorFramework;

/**
 * <p>Title ExtensionCache</p>
 * <p>Description 定制点zookeeper集群同步</p>
 */
public class ExtensionZKFactory implements ZkCommands{
    private final static Log log = LogFactory.getLog(ExtensionZKFactory.class);
    
	/**
	 * Every ZkCommands method here returns at once without touching ZooKeeper, whatever path,
	 * value or SyncMode is passed.
	 */
	@Override
	public void register(String path, String value) throws Exception {
	}

	@Override
	public void register(String path) throws Exception {
	}

	@Override
	public void delete(String path) throws Exception {
	}
	
	@Override
	public void registerSubNode(String newNode, String path, String value) throws Exception{
	}
	
	@Override
	public void registerSubNode(String newNode, String path) throws Exception{
	}
	
	@Override
	public void deleteSubNode(String newNode, String path) throws Exception{
	}

	@Override
	public void register(String path, String value, SyncMode mode) throws Exception{
	}

	@Override
	public void register(String path, SyncMode mode) throws Exception{
	}
	
	@Override
	public void delete(String path, SyncMode mode) throws Exception {
	}
	
	@Override
	public void registerSubNode(String newNode, String path, String value,SyncMode mode) throws Exception {
	}

	@Override
	public void registerSubNode(String newNode, String path, SyncMode mode) throws Exception {
	}

	@Override
	public void deleteSubNode(String newNode, String path, SyncMode mode) throws Exception {
	}

	/**
	 * Returns null, as getRootCatalog and getInstance do, so callers get no client, catalog or
	 * instance from this class.
	 */
	public CuratorFramework getZkClient() {
		return null;
	}
	
	public String getRootCatalog() {
		return null;
	}

	public void reinit() {
	}


	/**
	 * Returns null on every call, so a caller must check the result before use.
	 */
	public static ExtensionZKFactory getInstance() {
		return null;
	}

    
    
}
