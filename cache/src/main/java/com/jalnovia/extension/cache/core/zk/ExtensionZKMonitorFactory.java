/*
 * Keeps one process-wide registry of tenant codes whose ZooKeeper child nodes are watched. Whether
 * watching is on at all is read once from ExtensionCacheConfig when the class loads. When it is
 * on, the static block builds one ExtensionZKWatcher over ExtensionZKFactory's client.
 * startMonitor passes each new code to that watcher and records it in monitorSet, reStartMonitor
 * closes every watcher cache and restarts the recorded codes on a fresh watcher, and
 * refreshMonitor closes the recorded codes and forgets them. When watching is off, every public
 * method returns at once and watcher stays null.
 */
package com.jalnovia.extension.cache.core.zk;

import com.jalnovia.extension.cache.core.ZkClientMonitor;
import com.jalnovia.extension.cache.core.config.ExtensionCacheConfig;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExtensionZKMonitorFactory implements ZkClientMonitor {
    private static final Log log = LogFactory.getLog(ExtensionZKMonitorFactory.class);
    /**
     * Fixed at class load; every public method checks it first because watcher is only built when
     * it is true.
     */
    private static boolean isZK = false;
    /**
     * Only logged here; the watcher takes its root path from ExtensionZKFactory instead.
     */
    private static String zkRootCatalog = null;
    private static ExtensionZKMonitorFactory _instance = null;
    private static ExtensionZKWatcher watcher = null;
    // 定制zk节点监听列表
    private static Set<String> monitorSet = new CopyOnWriteArraySet<>();

    static {
        _instance = new ExtensionZKMonitorFactory();
        ExtensionCacheConfig config = ExtensionCacheConfig.getInstance();
        isZK = config.isZk();
        zkRootCatalog = config.getZkCatalog();
        if (isZK) {
            if (log.isDebugEnabled()) {
                log.debug("【定制点缓存框架】ZK定制点监控允许开启！");
                log.debug("【定制点缓存框架】ZK定制点待监控的目录根节点为>>" + zkRootCatalog);
            }
            initMonitor();
        } else {
            if (log.isDebugEnabled()) {
                log.debug("【定制点缓存框架】不使用zk服务，相关服务和客户端监控程序不启动！");
            }
        }
    }

    private ExtensionZKMonitorFactory() {
    }

    public final static ExtensionZKMonitorFactory getInstance() {
        return _instance;
    }

    private static void initMonitor() {
        watcher = new ExtensionZKWatcher(ExtensionZKFactory.getInstance());
    }

    public void reStartMonitor() throws Exception {
        if (!isZK) {
            return;
        }
        if (log.isDebugEnabled()) {
            log.debug("【定制点缓存框架】检查本地是否有已启动ZK监听...");
        }
        // With nothing recorded there is nothing to restart, so the watcher and the shared cache
        // map are left untouched.
        if (monitorSet.size() <= 0) {
            if (log.isDebugEnabled()) {
                log.debug("【定制点缓存框架】本地不存在已启动ZK监听，无需重启!");
            }
            return;
        }
        if (log.isDebugEnabled()) {
            log.debug("【定制点缓存框架】检查到本地存在ZK监听，先关闭所有监听...");
        }
        // This empties the watcher's shared cache map, which the start calls below rely on.
        ExtensionZKWatcher.closeAll();
        if (log.isDebugEnabled()) {
            log.debug("【定制点缓存框架】监听关闭成功!");
            log.debug("【定制点缓存框架】检查到本地存在ZK监听，准备重启监听...");
        }
        // The set is copy-on-write, so this iterator walks a snapshot; re-adding a code already
        // present leaves the set unchanged, so each recorded tenant is restarted once.
        Iterator<String> it = monitorSet.iterator();
        String tenantCode = null;
         //重新初始化
        initMonitor();
        while (it.hasNext()) {
            tenantCode = it.next();
            if (log.isDebugEnabled()) {
                log.debug("【定制点缓存框架】准备重启身份识别" + tenantCode + "监听...");
            }
            // closeAll removed every mapped cache, so start builds a new one for each code instead
            // of returning early on the already-started check.
            watcher.start(tenantCode);
            monitorSet.add(tenantCode);
            if (log.isDebugEnabled()) {
                log.debug("【定制点缓存框架】身份识别" + tenantCode + "监听重启完毕!");
            }
        }
    }

    @Override
    public void startMonitor(String tenantCode) throws Exception {
        if (!isZK) {
            return;
        }
        if (log.isDebugEnabled()) {
            log.debug("【定制点缓存框架】检查当前身份识别" + tenantCode + "是否已加入监听...");
        }
        // A recorded code returns before reaching the watcher, so repeated calls for the same
        // tenant open no second cache.
        if (monitorSet.contains(tenantCode)) {
            if (log.isDebugEnabled()) {
                log.debug("【定制点缓存框架】检查到当前身份识别" + tenantCode + "已加入监听，无需启动新的监听器，准备返回!");
            }
            return;
        }
        if (log.isDebugEnabled()) {
            log.debug("【定制点缓存框架】检查当前身份识别" + tenantCode + "未加入监听，准备启动新的节点监听器...");
        }
        watcher.start(tenantCode);
        monitorSet.add(tenantCode);
        if (log.isDebugEnabled()) {
            log.debug("【定制点缓存框架】当前身份识别" + tenantCode + "监听启动完毕!");
        }
    }
	@Override
	public void refreshMonitor() throws Exception {
        if (isZK) {
            // Only caches for recorded codes are closed; clearing the set afterwards lets a later
            // startMonitor start them again.
            for (String key : monitorSet) {
                //关闭定制点节点监听
                ExtensionZKWatcher.close(key);
            }
            monitorSet.clear();
        }
	}
}
