/*
 * Keeps one Curator PathChildrenCache per sub-path under a root node and turns each child change
 * into a refresh or delete of the matching ExtensionL2Cache entry. The cache map is static, so
 * every instance and the static close and closeAll act on the same entries. start adds entries,
 * while close and closeAll take them out and close them. An instance carries only the client and
 * root path taken from the ExtensionZKFactory it was built with.
 */
package com.jalnovia.extension.cache.core.zk;

import com.jalnovia.extension.cache.core.localcache.ExtensionL2Cache;
import com.jalnovia.extension.common.tools.CacheKeyGenUtils;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.cache.PathChildrenCache;
import org.apache.curator.framework.recipes.cache.PathChildrenCacheEvent;
import org.apache.curator.framework.recipes.cache.PathChildrenCacheListener;
import org.apache.curator.utils.CloseableUtils;
import org.apache.curator.utils.ZKPaths;

/**
 * 定制点缓存监听
 */
public class ExtensionZKWatcher {

    private static transient Log log = LogFactory.getLog(ExtensionZKWatcher.class);
    /**
     * zk客户端
     */
    private CuratorFramework client;
    /**
     * 监听的定制点目录根节点
     */
    private String rootPath;
    /**
     * 节点缓存
     * cacheMap is static, so all watcher instances share it. It holds at most one cache per
     * subPath.
     */
    private static ConcurrentMap<String, PathChildrenCache> cacheMap = new ConcurrentHashMap<>();

    /**
     * Client and root path are captured once here, so this instance keeps using whatever the
     * factory returned at construction.
     */
    public ExtensionZKWatcher(ExtensionZKFactory factory) {
        this.client = factory.getZkClient();
        this.rootPath = factory.getRootCatalog();
    }

    // 监听
    private PathChildrenCacheListener getNewCacheListener(final String subPath) {

        // A new listener is made per sub-path so the key it builds is tied to that sub-path.
        return new PathChildrenCacheListener() {
            @Override
            public void childEvent(CuratorFramework client, PathChildrenCacheEvent event) throws Exception {
                // A child <rootPath>/<subPath>/<cacheKey> added or updated refreshes the L2 entry
                // that ExtensionCacheStore.get(subPath, cacheKey) reads; removed, deletes it.
                switch (event.getType()) {
                    // Only the child's node name is used: with root /ext and sub-path T01, a child
                    // /ext/T01/k1 yields k1, which is combined with T01 to form the L2 key.
                    case CHILD_ADDED:
                    case CHILD_UPDATED:
                        ExtensionL2Cache.getInstance().refreshKey(CacheKeyGenUtils.mixKeyWithSymbol(subPath,
                                ZKPaths.getNodeFromPath(event.getData().getPath())));
                        return;
                    case CHILD_REMOVED:
                        ExtensionL2Cache.getInstance().deleteKey(CacheKeyGenUtils.mixKeyWithSymbol(subPath,
                                ZKPaths.getNodeFromPath(event.getData().getPath())));
                        return;
                    // Connection and initialisation events land here and change no cache entry.
                    default:
                        return;
                }
            }
        };
    }

    /**
     * 启动指定客户节点的监听器
     *
     * @param subPath 客户节点号
     */
    public void start(String subPath) {
        // This is only a quick check; the putIfAbsent below is what keeps one cache per sub-path
        // when callers race.
        if (cacheMap.containsKey(subPath)) {
            if (log.isDebugEnabled()) {
                log.debug("【定制点缓存框架】节点<" + subPath + ">监听器已启动，无需重复启动，现在返回!");
            }
            return;
        }
        String monitorNode = rootPath + "/" + subPath;
        // 监听指定节点的子节点
        PathChildrenCache cache = new PathChildrenCache(client, monitorNode, false);
        try {
            // 添加监听器
            cache.getListenable().addListener(this.getNewCacheListener(subPath));
            // The false flag in the constructor keeps child paths but not their data, which is all
            // the listener needs. The listener is attached before start, and BUILD_INITIAL_CACHE
            // primes the current children before start returns.
            cache.start(PathChildrenCache.StartMode.BUILD_INITIAL_CACHE);
            // 添加监视
            // A cache that another thread mapped first for this subPath is kept, and this one closed.
            if (null != cacheMap.putIfAbsent(subPath, cache)) {
                cache.close();
            }
        } catch (Exception e) {
            // A failure before putIfAbsent leaves the map unchanged, so a later start for this
            // sub-path tries again; the error is logged, not thrown.
            CloseableUtils.closeQuietly(cache);
            log.error("【定制点缓存框架】zk节点监听启动失败>" + e);
        }
    }

    /**
     * 关闭指定客户节点所监听的缓存节点
     *
     * @throws IOException 关闭失败
     */
    public static void close(String subPath) throws IOException {
        // Removing before closing frees the sub-path for a new start even when close throws.
        PathChildrenCache cache = cacheMap.remove(subPath);
        if (cache == null) {
            return;
        }
        try {
            cache.close();
        } catch (IOException e) {
            log.error("【定制点缓存框架】zk节点监听关闭失败>" + e);
            throw e;
        }
    }

    /**
     * 关闭所有缓存监听
     *
     * @throws IOException
     */
    public static void closeAll() throws IOException {
        // This is a live view of the concurrent map, so removing entries while iterating raises no
        // ConcurrentModificationException.
        Set<String> keys = cacheMap.keySet();
        for (String key : keys) {
            try {
                cacheMap.remove(key).close();
            } catch (IOException e) {
                log.error("【定制点缓存框架】zk节点监听关闭失败>" + e);
                // Rethrowing ends the loop, so caches after the failing one stay mapped and open.
                throw e;
            }
        }
    }

}
