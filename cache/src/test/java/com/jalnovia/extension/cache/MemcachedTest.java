package com.jalnovia.extension.cache;

import static org.junit.Assert.*;

import com.jalnovia.extension.cache.api.CacheNullObject;
import com.jalnovia.extension.cache.api.ExtensionCacheAPI;
import com.jalnovia.extension.cache.core.factory.ExtensionCacheFactory;
import com.jalnovia.extension.cache.core.factory.ExtensionMemCacheFactory;
import com.jalnovia.extension.common.tools.CacheKeyGenUtils;
import java.net.InetSocketAddress;
import java.util.*;
import net.spy.memcached.MemcachedClient;
import org.junit.BeforeClass;
import org.junit.Test;

/** cacheType memcached, 127.0.0.1:11211 (src/test/configs/memcached). */
public class MemcachedTest {

    static ExtensionMemCacheFactory f;

    @BeforeClass
    public static void memcached() throws Exception {
        Servers.memcached(11211);
        // The cast holds only while the configuration selects memcached; any other factory makes
        // it throw ClassCastException.
        f = (ExtensionMemCacheFactory) ExtensionCacheFactory.getInstance();
    }

    @Test
    public void writeReadDeleteOnTheServer() throws Exception {
        ExtensionCacheAPI.write("m1", "v1");
        ExtensionCacheAPI.write("m1.item", new ExtensionCacheAPITest.Item("it"));
        assertEquals("v1", ExtensionCacheAPI.readObject("m1"));
        assertEquals(new ExtensionCacheAPITest.Item("it"), ExtensionCacheAPI.readObject("m1.item"));
        // A separate spymemcached client sees the stored value and its removal, so the API is not
        // only answering from a local copy.
        MemcachedClient other = new MemcachedClient(new InetSocketAddress("127.0.0.1", 11211));
        assertEquals("v1", other.get("m1"));
        ExtensionCacheAPI.delete("m1");
        assertNull(ExtensionCacheAPI.readObject("m1"));
        assertNull(other.get("m1"));
        other.shutdown();
    }

    @Test
    public void writeWithExpiryIsGoneAfterIt() throws Exception {
        ExtensionCacheAPI.write("m2", "v2", 1);
        assertEquals("v2", ExtensionCacheAPI.readObject("m2"));
        // Two seconds outlasts the expiry of 1 given to the write, so the read must miss.
        Thread.sleep(2000);
        assertNull(ExtensionCacheAPI.readObject("m2"));
    }

    @Test
    public void readStringAndHasKey() throws Exception {
        f.write("m3", "s");
        assertEquals("s", f.readString("m3"));
        assertTrue(f.hasKey("m3"));
        f.delete("m3");
        assertFalse(f.hasKey("m3"));
    }

    @Test
    public void readCacheHitAndMiss() throws Exception {
        // The key is built with mixKeyWithSymbol so that readCache("INS", "a") can find it by
        // combining the same two parts.
        ExtensionCacheAPI.write(CacheKeyGenUtils.mixKeyWithSymbol("INS", "a"), "hit");
        assertEquals("hit", ExtensionCacheAPI.readCache("INS", "a"));
        // A miss comes back as a CacheNullObject, not null, so callers can tell a lookup that
        // found nothing apart from a stored value.
        assertTrue(ExtensionCacheAPI.readCache("INS", "none") instanceof CacheNullObject);
    }

    @Test
    public void keysValsAndAllOfAStoredMap() throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("k1", "v1");
        map.put("k2", "v2");
        ExtensionCacheAPI.write("mm", map);
        assertEquals(map, f.getAll("mm"));
        assertEquals(map.keySet(), f.keys("mm"));
        // Values are compared as sets because neither the HashMap nor vals promises an order.
        assertEquals(new HashSet<>(map.values()), new HashSet<>(f.vals("mm")));
        // keys and vals of a key that was never written return null, not an empty collection.
        assertNull(f.keys("mm.none"));
        assertNull(f.vals("mm.none"));
    }
}
