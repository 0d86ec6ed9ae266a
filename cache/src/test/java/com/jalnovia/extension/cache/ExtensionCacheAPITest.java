/*
 * Runs the public cache API against a Redis server that Servers.redis(6379) sets up once for the
 * class. The tests cover writing, reading and deleting, expiry, readCache hits and CacheNullObject
 * misses, and refreshing the L2 cache from the store. All tests share one store, so each uses its
 * own keys, mostly prefixed "api.".
 */
package com.jalnovia.extension.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalnovia.extension.cache.api.CacheNullObject;
import com.jalnovia.extension.cache.api.ExtensionCacheAPI;
import com.jalnovia.extension.cache.api.IExtensionCacheCommands;
import com.jalnovia.extension.cache.core.factory.ExtensionCacheFactory;
import com.jalnovia.extension.cache.core.localcache.ExtensionL2Cache;
import com.jalnovia.extension.common.config.ExtensionComponent;
import com.jalnovia.extension.common.tools.CacheKeyGenUtils;

import java.io.Serializable;
import java.util.Objects;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * cacheType redis, single Redis on 127.0.0.1:6379 (the shipped ExtensionCache.xml and
 * extension_cache.properties).
 */
public class ExtensionCacheAPITest {

    /**
     * Serializable with value equality, so a copy read back from the remote store compares equal
     * to a fresh Item.
     */
    static class Item implements Serializable {
        final String name;
        Item(String name) { this.name = name; }
        @Override public boolean equals(Object o) { return o instanceof Item && Objects.equals(name, ((Item) o).name); }
        @Override public int hashCode() { return Objects.hashCode(name); }
    }

    @BeforeClass
    public static void redis() throws Exception {
        Servers.redis(6379);
    }

    @Test
    public void writeReadDelete() throws Exception {
        ExtensionCacheAPI.write("api.k1", "v1");
        ExtensionCacheAPI.write("api.item", new Item("it"));
        // Written through ExtensionCacheFactory, then read through ExtensionCacheAPI, so both
        // paths must reach the same cache.
        ExtensionCacheFactory.getInstance().write("api.s", "s");
        assertEquals("v1", ExtensionCacheAPI.readObject("api.k1"));
        assertEquals(new Item("it"), ExtensionCacheAPI.readObject("api.item"));
        assertEquals("s", ExtensionCacheAPI.readObject("api.s"));
        ExtensionCacheAPI.delete("api.k1");
        assertNull(ExtensionCacheAPI.readObject("api.k1"));
    }

    @Test
    public void writeWithExpiryIsGoneAfterIt() throws Exception {
        ExtensionCacheAPI.write("api.k2", "v2", 1);
        assertEquals("v2", ExtensionCacheAPI.readObject("api.k2"));
        // Expiry is one second; sleeping two gives it margin before checking that the key is gone.
        Thread.sleep(2000);
        assertNull(ExtensionCacheAPI.readObject("api.k2"));
    }

    @Test
    public void readCacheHitAndMiss() throws Exception {
        // Writes key "INS:a:b", which readCache builds from the same three parts.
        ExtensionCacheAPI.write(CacheKeyGenUtils.mixKeyWithSymbol("INS", "a", "b"), "hit");
        assertEquals("hit", ExtensionCacheAPI.readCache("INS", "a", "b"));
        Object miss = ExtensionCacheAPI.readCache("INS", "no-such-key");
        assertTrue(miss instanceof CacheNullObject);
        String msg = ((CacheNullObject) miss).getMsg();
        // The miss text must name both parts in brackets; msg is passed as the assertion message
        // so a failure shows it.
        assertTrue(msg, msg.contains("[INS]") && msg.contains("[no-such-key]"));
    }

    @Test
    public void l2CacheRefreshesFromTheStoreAndKnowsItsKeys() throws Exception {
        IExtensionCacheCommands commands = ExtensionComponent.getComponent(IExtensionCacheCommands.class);
        // L2 is seeded with "old" before the store gets "new", so only refreshKey can make the
        // read return "new".
        ExtensionL2Cache.getInstance().write("api.l2", "old");
        ExtensionCacheAPI.write("api.l2", "new");
        ExtensionL2Cache.getInstance().refreshKey("api.l2");
        assertEquals("new", ExtensionL2Cache.getInstance().read("api.l2"));
        assertTrue(commands.hasL2Cache("api.l2"));
        // api.unknown is never written to L2, so hasL2Cache reports false.
        assertFalse(commands.hasL2Cache("api.unknown"));
    }
}
