/*
 * Reads the shipped configuration through the ExtensionCacheConfig singleton and checks what it
 * parsed: one single-group Redis server on 6379 with cacheType redis, and the Jedis pool settings
 * built from the cache parameters.
 */
package com.jalnovia.extension.cache.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalnovia.extension.cache.core.config.ExtensionCacheConfig;

import org.junit.Test;

import redis.clients.jedis.JedisPoolConfig;

public class ExtensionCacheConfigTest {

    @Test
    public void onlyEntriesInStateUAreRead() {
        ExtensionCacheConfig config = ExtensionCacheConfig.getInstance();
        assertEquals("single", config.getCacheParamAsString("GroupType"));
        assertEquals(1, config.getServers().size());
        assertEquals(6379, config.getServers().get(0).getPort());
        assertEquals("redis", config.getConfigItem("cacheType"));
    }

    @Test
    public void poolConfigTakesTheCacheParams() {
        JedisPoolConfig pool = ExtensionCacheConfig.getInstance().getJedisPoolConfig();
        // 50, 10 and 3000 ms must equal the pool parameters in the configuration on the test
        // classpath.
        assertEquals(50, pool.getMaxTotal());
        assertEquals(10, pool.getMaxIdle());
        assertEquals(3000, pool.getMaxWaitMillis());
        assertTrue(pool.getTestOnBorrow());
    }
}
