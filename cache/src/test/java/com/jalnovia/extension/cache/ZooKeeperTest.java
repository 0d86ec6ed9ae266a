/*
 * Runs the ZooKeeper command component and the L2 cache against an in-process ZooKeeper on 21810
 * and Redis on 6379, with isZK switched on. Node data is read straight through the factory's
 * Curator client under its root catalog. Registering a sub-node under a monitored instance makes
 * the L2 cache reload that key from the cache, and deleting the sub-node drops it. Asynchronous
 * effects are waited for by polling.
 */
package com.jalnovia.extension.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalnovia.extension.cache.api.ExtensionCacheAPI;
import com.jalnovia.extension.cache.api.IExtensionZkCommands;
import com.jalnovia.extension.cache.core.localcache.ExtensionL2Cache;
import com.jalnovia.extension.cache.core.zk.ExtensionZKFactory;
import com.jalnovia.extension.cache.core.zk.ZkConnectionListener;
import com.jalnovia.extension.common.config.ExtensionComponent;
import com.jalnovia.extension.common.constants.SyncMode;
import com.jalnovia.extension.common.exception.AIExtensionException;
import com.jalnovia.extension.common.tools.CacheKeyGenUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.imps.CuratorFrameworkState;
import org.apache.curator.framework.state.ConnectionState;
import org.apache.curator.test.TestingServer;
import org.junit.BeforeClass;
import org.junit.Test;

/** isZK on (configs/zk): ZooKeeper from curator-test on 21810, Redis on 6379. */
public class ZooKeeperTest {

    static IExtensionZkCommands zk;
    static ExtensionZKFactory factory;
    /**
     * The one L2 singleton that the monitoring code refreshes, so the tests see its updates
     * directly.
     */
    static final ExtensionL2Cache l2 = ExtensionL2Cache.getInstance();

    @BeforeClass
    public static void servers() throws Exception {
        // The second argument starts the server right away.
        new TestingServer(21810, true);
        Servers.redis(6379);
        zk = ExtensionComponent.getComponent(IExtensionZkCommands.class);
        factory = ExtensionZKFactory.getInstance();
    }

    /**
     * Checks the condition up to 100 times at 50 ms, about five seconds, then asserts it one last
     * time so a timeout fails the test.
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    static String node(String path) throws Exception {
        CuratorFramework client = factory.getZkClient();
        String full = factory.getRootCatalog() + path;
        // Returns null when the node is missing, else its data decoded with the platform charset.
        return client.checkExists().forPath(full) == null ? null : new String(client.getData().forPath(full));
    }

    @Test
    public void registerNodeBumpsAndAsyncSubNodeFollows() throws Exception {
        zk.registerNode("APP1", SyncMode.SYNC);
        // Each registerNode raises the node's counter, 1 then 2, on a node this run created.
        assertEquals("1", node("/APP1"));
        zk.registerNode("APP1", SyncMode.SYNC);
        assertEquals("2", node("/APP1"));
        zk.registerSubNode("INS0", "KEY0", SyncMode.ASYNC);
        // ASYNC registration returns before the node exists, so the test polls for it.
        await(() -> node("/INS0/KEY0") != null);
    }

    @Test
    public void subNodeRefreshesL2ThroughConvertorAndDeleteDropsIt() throws Exception {
        zk.startMonitor("INS1");
        String key = CacheKeyGenUtils.mixKeyWithSymbol("INS1", "KEY1");
        // The L2 entry is given a convertor that prefixes "c:" to whatever raw value is loaded.
        l2.write(key, "old", raw -> "c:" + raw);
        // Redis now holds "new" while the L2 cache still holds "old".
        ExtensionCacheAPI.write(key, "new");
        zk.registerSubNode("INS1", "KEY1", SyncMode.SYNC);
        // The sub-node event makes the L2 cache reread Redis and pass the value through the stored
        // convertor: "new" becomes "c:new".
        await(() -> "c:new".equals(l2.read(key)));
        factory.deleteSubNode("INS1", "KEY1");
        await(() -> !l2.hasKey(key));
        ExtensionCacheAPI.delete(key);
    }

    @Test
    public void lostRebuildsClientAndMonitors() throws Exception {
        zk.startMonitor("INS1");
        CuratorFramework old = factory.getZkClient();
        // A LOST event, delivered by hand, must stop the old client, build a new one and restore
        // the INS1 monitor.
        new ZkConnectionListener(new CountDownLatch(0)).stateChanged(old, ConnectionState.LOST);
        assertNotSame(old, factory.getZkClient());
        assertEquals(CuratorFrameworkState.STOPPED, old.getState());
        String key = CacheKeyGenUtils.mixKeyWithSymbol("INS1", "KEY2");
        l2.write(key, "old");
        ExtensionCacheAPI.write(key, "new");
        zk.registerSubNode("INS1", "KEY2", SyncMode.SYNC);
        // Without a convertor the refreshed value is the raw "new", and it arrives through the
        // rebuilt client.
        await(() -> "new".equals(l2.read(key)));
        ExtensionCacheAPI.delete(key);
    }

    @Test
    public void failingConvertorKeepsTheOldValue() throws Exception {
        l2.write("zk.bad", "old", raw -> { throw new IllegalStateException(); });
        ExtensionCacheAPI.write("zk.bad", "new");
        try {
            // A throwing convertor makes refreshKey raise AIExtensionException, and the earlier
            // value stays in place.
            l2.refreshKey("zk.bad");
            fail();
        } catch (AIExtensionException e) {
            assertEquals("old", l2.read("zk.bad"));
        }
        ExtensionCacheAPI.delete("zk.bad");
    }
}
