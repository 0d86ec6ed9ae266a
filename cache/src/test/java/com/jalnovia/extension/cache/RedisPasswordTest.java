/*
 * Runs the Redis pool manager against a password-protected Redis on 6391. It covers authentication
 * with the right and wrong passwords, the checker rebuilding the pool after an outage, and the
 * static shard probe. Tests share the server, and each test that changes the password or stops the
 * server puts it back in a finally block. Private RedisPoolManager state is read by reflection.
 */
package com.jalnovia.extension.cache;

import static org.junit.Assert.*;

import com.jalnovia.extension.cache.api.ExtensionCacheAPI;
import com.jalnovia.extension.cache.core.config.ExtensionCacheConfig;
import com.jalnovia.extension.cache.core.factory.RedisPoolManager;
import com.jalnovia.extension.cache.core.factory.RedisServerChecker;
import com.jalnovia.extension.cache.core.factory.Server;
import com.jalnovia.extension.cache.core.factory.SingleRedisServerChecker;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.Jedis;

/**
 * configs/password: single Redis on 6391, requirepass "secret" RC2-encrypted, RebuildPoolOnError
 * true, checks every second.
 */
public class RedisPasswordTest {

    /**
     * Kept so tests can stop and restart the same server process.
     */
    static Servers redis;

    @BeforeClass
    public static void redis() throws Exception {
        redis = Servers.redis(6391, "--requirepass", "secret");
    }

    /**
     * Reads a private static field of RedisPoolManager; get(null) works only because the field is
     * static.
     */
    static Object field(String name) throws Exception {
        Field f = RedisPoolManager.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    public void passwordRightAndWrong() throws Exception {
        ExtensionCacheAPI.write("pw.k", "v");
        assertEquals("v", ExtensionCacheAPI.readObject("pw.k"));
        ExtensionCacheAPI.delete("pw.k");
        assertNull(ExtensionCacheAPI.readObject("pw.k"));
        // The pool's new connections now authenticate with a wrong password.
        Servers.cli("-p", "6391", "-a", "secret", "config", "set", "requirepass", "other");
        // Killing the normal clients drops the pooled connections, so the next calls must open new
        // ones and authenticate with the old password.
        Servers.cli("-p", "6391", "-a", "other", "client", "kill", "type", "normal");
        try {
            assertThrows(Exception.class, () -> ExtensionCacheAPI.write("pw.k", "v"));
            assertThrows(Exception.class, () -> ExtensionCacheAPI.readObject("pw.k"));
            assertThrows(Exception.class, () -> ExtensionCacheAPI.delete("pw.k"));
        } finally {
            // The password goes back to "secret" even if an assertion fails, otherwise later tests
            // could not connect.
            Servers.cli("-p", "6391", "-a", "other", "config", "set", "requirepass", "secret");
        }
    }

    @Test
    public void checkerRebuildsPoolWhileServerIsDown() throws Exception {
        // A connection is borrowed and returned first so the pool exists before its reference is
        // captured.
        RedisPoolManager.releaseConnection(RedisPoolManager.getNewConnection());
        assertTrue(field("redisCheck") instanceof SingleRedisServerChecker);
        Object pool = field("pool");
        redis.stop();
        // The outage lasts longer than the one-second check interval, so the checker notices it
        // and replaces the pool.
        Thread.sleep(1500);
        redis.start();
        // A different pool object proves that the rebuild happened, and the ping below shows the
        // new pool works after the restart.
        assertNotSame(pool, field("pool"));
        Jedis jedis = (Jedis) RedisPoolManager.getNewConnection();
        assertEquals("PONG", jedis.ping());
        RedisPoolManager.releaseConnection(jedis);
    }

    @Test
    public void shardProbe() throws Exception {
        Server server = ExtensionCacheConfig.getInstance().getServers().get(0);
        assertTrue(RedisServerChecker.testShardConnection(server));
        // An empty password fails against a server that requires one.
        assertFalse(RedisServerChecker.testShardConnection(new Server("127.0.0.1", 6391, "")));
        redis.stop();
        try {
            assertFalse(RedisServerChecker.testShardConnection(server));
        } finally {
            redis.start();
        }
    }
}
