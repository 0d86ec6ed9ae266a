/*
 * Declares the node operations: register a path with or without string data, delete it, and
 * register or delete a sub-node beneath a path. Every method may throw Exception, and each mode
 * variant adds a SyncMode as its last argument.
 */
package com.jalnovia.extension.cache.core;

import com.jalnovia.extension.common.constants.SyncMode;

/**
 * Each operation has a SyncMode overload.
 */
public interface ZkCommands {
	
	public void register(String path,String data) throws Exception;
	
	public void register(String path) throws Exception;
	
	public void delete(String path) throws Exception;
	
	/**
	 * registerSubNode(a, b) and deleteSubNode(a, b) both address <zkCatalog>/<a>/<b>.
	 */
	public void registerSubNode(String newNode,String path,String data) throws Exception;
	
	public void registerSubNode(String newNode,String path) throws Exception;
	
	/**
	 * Unlike registerSubNode, this method takes the path first and the new node second.
	 */
	public void deleteSubNode(String path , String newNode) throws Exception;
	
	public void register(String path,String data,SyncMode mode) throws Exception;
	
	public void register(String path,SyncMode mode) throws Exception;
	
	public void delete(String path , SyncMode mode) throws Exception;
	
	public void registerSubNode(String newNode,String path,String data,SyncMode mode) throws Exception;
	
	public void registerSubNode(String newNode,String path,SyncMode mode) throws Exception;
	
	public void deleteSubNode(String path , String newNode,SyncMode mode) throws Exception;


}
