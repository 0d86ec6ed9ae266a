/*
 * Starts three Redis cluster masters on ports 7001 to 7003, joins them into one cluster and waits
 * until each one reports it is healthy. The tests then run the cache API on that cluster, with the
 * configuration in configs/cluster.
 */
package com.jalnovia.extension.cache;

import static org.junit.Assert.*;

import com.jalnovia.extension.cache.api.ExtensionCacheAPI;
import com.jalnovia.extension.cache.core.factory.ExtensionCacheFactory;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.Jedis;

/**
 * configs/cluster: three masters on 7001-7003, RebuildPoolOnError true, checks every second.
 */
public class RedisClusterTest {

    @BeforeClass
    public static void cluster() throws Exception {
        for (int port = 7001; port <= 7003; port++) {
            // A nodes file left over from an earlier run would bring back the old cluster
            // identity, and the create step below needs empty nodes.
            new File(System.getProperty("java.io.tmpdir"), "nodes-" + port + ".conf").delete();
            Servers.redis(port, "--cluster-enabled", "yes", "--cluster-config-file", "nodes-" + port + ".conf");
        }
        Servers.cli("--cluster", "create", "127.0.0.1:7001", "127.0.0.1:7002", "127.0.0.1:7003",
                "--cluster-replicas", "0", "--cluster-yes");
        for (int port = 7001; port <= 7003; port++) {
            // Each node is polled up to 100 times at 100 ms, about ten seconds, until it reports
            // cluster_state:ok.
            for (int i = 0; i < 100 && !Servers.cli("-p", "" + port, "cluster", "info").contains("cluster_state:ok"); i++) {
                Thread.sleep(100);
            }
        }
    }

    @Test
    public void writeReadDeleteOnEveryMaster() throws Exception {
        String[] keys = {"b", "c", "a"}; // slots 3300, 7365, 15495: on 7001, 7002, 7003
        // The second round writes again after the delete, so a key can be stored again once it has
        // been removed.
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < keys.length; i++) {
                ExtensionCacheAPI.write(keys[i], "v" + round);
                assertEquals("v" + round, ExtensionCacheAPI.readObject(keys[i]));
                assertTrue(ExtensionCacheFactory.getInstance().hasKey(keys[i]));
                // Port 7001 + i is the master that owns keys[i]'s slot, so a direct exists proves
                // the write was routed there.
                try (Jedis master = new Jedis("127.0.0.1", 7001 + i)) {
                    assertTrue(master.exists(keys[i]));
                }
                ExtensionCacheAPI.delete(keys[i]);
                assertFalse(ExtensionCacheFactory.getInstance().hasKey(keys[i]));
                assertNull(ExtensionCacheAPI.readObject(keys[i]));
            }
        }
    }

    @Test
    public void clusterCheckerWritesItsTestKey() throws Exception {
        ExtensionCacheAPI.delete("AILK_REDIS_CONNECT_TEST");
        // 1.5 seconds covers one full cycle of the one-second checker, which should have written
        // its test key again.
        Thread.sleep(1500);
        assertTrue(ExtensionCacheFactory.getInstance().hasKey("AILK_REDIS_CONNECT_TEST"));
    }
}
