/*
 * Holds the process-wide ZooKeeper client for the cache framework and routes register and delete
 * calls to a fresh ExtensionZKCommands bound to that client and the configured root catalog.
 * Settings are read once from ExtensionCacheConfig when the singleton is built. With zk turned
 * off, no client is created and execute and reinit return at once. In SYNC mode a call runs on the
 * caller's thread, so its errors reach the caller; in ASYNC mode it runs on a new thread, where
 * errors are only logged.
 */
package com.jalnovia.extension.cache.core.zk;

import com.jalnovia.extension.cache.core.ZkCommands;
import com.jalnovia.extension.cache.core.config.ExtensionCacheConfig;
import com.jalnovia.extension.common.constants.SyncMode;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.ExponentialBackoffRetry;

/**
 * <p>Title ExtensionCache</p>
 * <p>Description 定制点zookeeper集群同步</p>
 */
public class ExtensionZKFactory implements ZkCommands{
    private final static Log log = LogFactory.getLog(ExtensionZKFactory.class);
    /**
     * Built during class initialization, so the first getInstance call can block while init waits
     * for the connection.
     */
    private static final ExtensionZKFactory _instance = new ExtensionZKFactory();
    private boolean isZK = false;
    private String zkServers = null;
    private String rootCatalog = null;
    /**
     * Volatile so that a client swapped in by reinit is seen by other threads. execute reads it
     * once per call, so a commands object made just before a swap keeps the old client.
     */
    private volatile CuratorFramework zkClient = null;

	// isZK关闭时不连接zk，下面的方法都直接返回
	private ExtensionZKFactory() {
		ExtensionCacheConfig config = ExtensionCacheConfig.getInstance();
		this.isZK = config.isZk();
		this.zkServers = config.getZkServers();
		this.rootCatalog = config.getZkCatalog();
		if (this.isZK) {
			this.zkClient = this.init();
		}
	}

	// 创建zk客户端，等待连接成功后注册定制点缓存框架根节点
	private CuratorFramework init() {
		CountDownLatch count = new CountDownLatch(1);
		// The retry policy sleeps 1000 ms at base, backs off exponentially, and retries at most 3
		// times. The listener is given the latch, and the wait below ends when the latch counts
		// down or when the client's connection timeout passes.
		CuratorFramework client = CuratorFrameworkFactory.newClient(this.zkServers, new ExponentialBackoffRetry(1000, 3));
		client.getConnectionStateListenable().addListener(new ZkConnectionListener(count));
		client.start();
		try {
			// A timeout is only logged: registerRoot is still attempted, and the client is
			// returned even when connecting or registering the root fails.
			if (!count.await(client.getZookeeperClient().getConnectionTimeoutMs(), TimeUnit.MILLISECONDS)) {
				log.error("【定制点缓存框架】ZK客户端连接服务" + this.zkServers + "超时");
			}
			new ExtensionZKCommands(client, this.rootCatalog).registerRoot();
		} catch (Exception e) {
			log.error("【定制点缓存框架】注册定制点zk根节点" + this.rootCatalog + "失败>" + e);
		}
		return client;
	}

	// SYNC当前线程立即执行，ASYNC另起线程执行；isZK关闭时什么都不做
	private void execute(String name, String path, String value, SyncMode mode) throws Exception {
		if (!this.isZK) {
			return;
		}
		ExtensionZKCommands commands = new ExtensionZKCommands(this.zkClient, this.rootCatalog);
		if (SyncMode.ASYNC == mode) {
			// The overload is chosen by whether value is null, and run() later invokes it on the
			// new thread. getMethod finds only public methods, which these are.
			Method method = null == value ? ExtensionZKCommands.class.getMethod(name, String.class)
					: ExtensionZKCommands.class.getMethod(name, String.class, String.class);
			commands.setMethod(method, path, value);
			// Each ASYNC call gets its own new thread, and the caller returns before the node is
			// written.
			new Thread(commands).start();
		} else if ("delete".equals(name)) {
			commands.delete(path);
		} else if (null == value) {
			commands.register(path);
		} else {
			commands.register(path, value);
		}
	}

	/**
	 * Without a SyncMode a call is SYNC. A sub node is <zkCatalog>/<first>/<second>, for
	 * registerSubNode and deleteSubNode alike.
	 */
	@Override
	public void register(String path, String value) throws Exception {
		this.register(path, value, SyncMode.SYNC);
	}

	@Override
	public void register(String path) throws Exception {
		this.register(path, SyncMode.SYNC);
	}

	@Override
	public void delete(String path) throws Exception {
		this.delete(path, SyncMode.SYNC);
	}
	
	@Override
	public void registerSubNode(String newNode, String path, String value) throws Exception{
		this.registerSubNode(newNode, path, value, SyncMode.SYNC);
	}
	
	@Override
	public void registerSubNode(String newNode, String path) throws Exception{
		this.registerSubNode(newNode, path, SyncMode.SYNC);
	}
	
	@Override
	public void deleteSubNode(String newNode, String path) throws Exception{
		this.deleteSubNode(newNode, path, SyncMode.SYNC);
	}

	@Override
	public void register(String path, String value, SyncMode mode) throws Exception{
		this.execute("register", path, value, mode);
	}

	@Override
	public void register(String path, SyncMode mode) throws Exception{
		this.execute("register", path, null, mode);
	}
	
	@Override
	public void delete(String path, SyncMode mode) throws Exception {
		this.execute("delete", path, null, mode);
	}
	
	@Override
	public void registerSubNode(String newNode, String path, String value,SyncMode mode) throws Exception {
		this.register(newNode + "/" + path, value, mode);
	}

	@Override
	public void registerSubNode(String newNode, String path, SyncMode mode) throws Exception {
		this.register(newNode + "/" + path, mode);
	}

	@Override
	public void deleteSubNode(String newNode, String path, SyncMode mode) throws Exception {
		this.delete(newNode + "/" + path, mode);
	}

	/**
	 * Null when isZK is off.
	 */
	public CuratorFramework getZkClient() {
		return this.zkClient;
	}
	
	public String getRootCatalog() {
		return this.rootCatalog;
	}

	// 重建zk客户端并重启已有的节点监听，最后关闭旧客户端
	public void reinit() {
		if (!this.isZK) {
			return;
		}
		// The old client is kept so it can be closed only after the monitors restart on the new
		// one. A failed restart is logged, and the old client is closed anyway.
		CuratorFramework old = this.zkClient;
		this.zkClient = this.init();
		try {
			ExtensionZKMonitorFactory.getInstance().reStartMonitor();
		} catch (Exception e) {
			log.error("【定制点缓存框架】ZK节点监听重启失败>" + e);
		}
		old.close();
	}


	public static ExtensionZKFactory getInstance() {
		return _instance;
	}

    
    
}
