/*
 * Wraps one Curator client to create, update and delete persistent ZooKeeper nodes under a root
 * catalog, all with open ACLs. Each public register or delete takes a path relative to
 * zkRootCatalog and first checks whether the node exists. It then creates the node with any
 * missing parents, overwrites its data, adds one to its numeric value, or removes it. For a
 * background call, setMethod stores one of these public methods with its arguments, and run()
 * invokes it by reflection on the same instance.
 */
package com.jalnovia.extension.cache.core.zk;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.curator.framework.CuratorFramework;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.data.Stat;

/**
 * <p>
 * Title ExtensionCache
 * </p>
 * <p>
 * Description 定制点缓存框架和zk交互，异步注册，删除，刷新指定节点
 * </p>
 */
public class ExtensionZKCommands implements Runnable {
	private static final Log log = LogFactory.getLog(ExtensionZKCommands.class);
	private CuratorFramework client;
	private String zkRootCatalog;
	
	/**
	 * Filled only by setMethod and read only by run(), so setMethod has to be called before the
	 * instance is handed to a thread.
	 */
	private Method method;
	private String path;
	private String value;
	
	/**
	 * 初始化定制点zk注册框架，绑定zk客户端和定制点缓存框架根节点
	 * @param client
	 * @param zkRootCatalog 定制点缓存框架在zk根节点
	 */
	public ExtensionZKCommands(CuratorFramework client, String zkRootCatalog) {
		this.client = client;
		this.zkRootCatalog = zkRootCatalog;
	}
	
	/**
	 * Sets the call that run() makes; an empty value selects the one-argument overload.
	 */
	public void setMethod(Method method,String path,String value){
		this.method = method;
		this.path = path;
		this.value = value;
	}
	
	/**
	 * 定制点zk注册
	 * 在zookeeper上面注册Extension-Cache根节点:$ZK_ROOT_CATALOG
	 */
	public void registerRoot() throws Exception {
		// 检查定制点zk根节点是否存在，不存在则新增
		Stat stat = this.client.checkExists().forPath(this.zkRootCatalog);
		if (null == stat) {
			this.createNode(this.zkRootCatalog, "中台定制点根节点");
		}
	}
	
	/**
	 * 创建不存在的zk节点和其父节点
	 * @param nodePath 新节点路径
	 * @param value 新节点值
	 * @throws Exception
	 */
	private void createNode(String nodePath,String value) throws Exception{
		// The recursion climbs one slash at a time: for "/a/b/c" the parent "/a/b" is checked,
		// then "/a", where a lastIndexOf of 0 marks a top-level node that is created directly.
		// Each missing parent is created with the same value as the requested node.
		if (log.isDebugEnabled()) {
			log.debug("【定制点缓存框架】准备创建定制点zk节点"+nodePath);
		}
		//1、获取最后一个斜杠的位置索引
		int lastSlantingIndex = nodePath.lastIndexOf("/");
		//2、如果要创建的是根节点，则利用curator创建节点(节点无父类)，完成后返回
		if(0 ==lastSlantingIndex){
			if (log.isDebugEnabled()) {
				log.debug("【定制点缓存框架】准备注册定制点zk根节点"+nodePath);
			}
			// A top-level node takes the value exactly as given; the empty-to-"1" substitution
			// below applies only to deeper nodes.
			this.client.create()
			.withMode(CreateMode.PERSISTENT)
			.withACL(ZooDefs.Ids.OPEN_ACL_UNSAFE)
			.forPath(nodePath, value.getBytes());
			if (log.isDebugEnabled()) {
				log.debug("【定制点缓存框架】定制点zk根节点"+nodePath+"注册完毕");
			}
			return;
		} 
		if (log.isDebugEnabled()) {
			log.debug("【定制点缓存框架】定制点zk节点"+nodePath+"不存在，先检查并创建父类节点...");
		}
		//3、如果要创建的不是根节点，那么先截取父类节点，判断父类节点是否存在，不存在则调用自身创建父类节点
		String pNode = nodePath.substring(0,lastSlantingIndex);
		Stat stat = this.client.checkExists().forPath(pNode);
		// Parents are created before the child because ZooKeeper rejects a create whose parent
		// node does not exist.
		if (null == stat) {
			this.createNode(pNode,value);
		}
		//4、自身节点用父类节点的值初始化
		if(StringUtils.isEmpty(value)){
			// "1" is also the starting count that register(path) increments from.
			value = "1";
		}
		// PERSISTENT keeps the node after this client's session ends, and OPEN_ACL_UNSAFE gives
		// every client full access to it.
		this.client.create()
				.withMode(CreateMode.PERSISTENT)
				.withACL(ZooDefs.Ids.OPEN_ACL_UNSAFE)
				.forPath(nodePath, value.getBytes());
		if (log.isDebugEnabled()) {
			log.debug("【定制点缓存框架】定制点zk节点"+nodePath+"注册完毕");
		}
	}
	
	/**
	 * 在zookeeper上面注册或者刷新子节点：Extension-Cache下新增节点$fullpath,节点初始化value值
	 * @param path 注册的节点路径
	 */
	public void register(String path,String value) throws Exception {
		// An empty path or value is logged and ignored, not thrown. The path is relative to the
		// root catalog, so "x" becomes zkRootCatalog + "/x".
		if(StringUtils.isEmpty(path)||StringUtils.isEmpty(value)){
			log.error("【定制点缓存框架】注册节点入参path和value都不能为空");
			return;
		}
		//1、拼接zk完整节点全路径(相对Extension-Cache根节点)
		String newPath = this.zkRootCatalog + "/" +path;
		Stat stat = this.client.checkExists().forPath(newPath);
		if (null == stat) {
			this.createNode(newPath,value);
		} else {//覆盖更新节点
			// setData without a version replaces the data whatever its current version is.
			this.client.setData().forPath(newPath, value.getBytes());
		}
	}
	
	/**
	 * 在zookeeper上面注册或者刷新子节点：Extension-Cache下新增节点$fullpath
	 * @param path 注册的节点路径
	 */
	public void register(String path) throws Exception {
		if(StringUtils.isEmpty(path)){
			log.error("【定制点缓存框架】注册节点入参path不能为空");
			return;
		}
		//1、拼接zk完整节点全路径(相对Extension-Cache根节点)
		String newPath = this.zkRootCatalog + "/" +path;
		if (log.isDebugEnabled()) {
			log.debug("【定制点缓存框架】准备注册或修改节点"+newPath+"...");
		}
		Stat stat = this.client.checkExists().forPath(newPath);
		if (null == stat) {
			this.createNode(newPath, "1");
		} else {
			String value = new String(this.client.getData().forPath(newPath));
			if (log.isDebugEnabled()) {
				log.debug("【定制点缓存框架】节点"+newPath+"已经存在，准备刷新节点...");
				log.debug("【定制点缓存框架】节点"+newPath+"刷新前的值为"+value);
			}
			// The node's data is read as a decimal integer and written back plus one, so "3"
			// becomes "4". Data that is not an integer makes Integer.valueOf throw
			// NumberFormatException out of this method.
			Integer valueInt = Integer.valueOf(value) + 1;
			this.client.setData().forPath(newPath, String.valueOf(valueInt).getBytes());
			if (log.isDebugEnabled()) {
				log.debug("【定制点缓存框架】节点"+newPath+"刷新完毕，更新后的值为"+valueInt);
			}
		}
	}

	//删除不用的节点
	public void delete(String path) throws Exception {
		if(StringUtils.isEmpty(path)){
			log.error("【定制点缓存框架】注册节点入参path不能为空");
			return;
		}
		//1、拼接zk完整节点全路径(相对Extension-Cache根节点)
		String newPath = this.zkRootCatalog + "/" +path;
		Stat stat = this.client.checkExists().forPath(newPath);
		if (null != stat) {
			// A plain delete() throws if the node still has children, so a parent with sub nodes
			// left cannot be removed this way.
			this.client.delete().forPath(newPath);
		}
	}

	//异步执行操作
	@Override
	public void run() {
		// An exception thrown by the invoked method arrives wrapped in InvocationTargetException
		// and is only logged here. The thread that started this task never sees it.
		String name = this.method.getName();
		try {
			if(StringUtils.isEmpty(this.value)){
				this.method.invoke(this, this.path);
			}else{
				this.method.invoke(this, this.path, this.value);
			}
		} catch (IllegalAccessException e) {
			log.error("【定制点缓存框架】异步执行方法["+name+"]操作zk路径["+this.path+"]失败>"+e);
		} catch (IllegalArgumentException e) {
			log.error("【定制点缓存框架】异步执行方法["+name+"]操作zk路径["+this.path+"]失败>"+e);
		} catch (InvocationTargetException e) {
			log.error("【定制点缓存框架】异步执行方法["+name+"]操作zk路径["+this.path+"]失败>"+e);
		}
	}

}
