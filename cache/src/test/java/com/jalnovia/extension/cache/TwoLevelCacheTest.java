/*
 * Exercises the two-level cache built from property files: a caffeine level one over a jedis or
 * lettuce level two, on a local Redis at 6379. Facades are built with ExtensionCacheBuilder.init,
 * used, and closed. A CacheProviderHolder is built directly to check area bounds and expiry
 * notices. Two facades from the same file stand in for two nodes, to show that a set on one evicts
 * the other's level-one copy.
 */
package com.jalnovia.extension.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Level 1 caffeine and level 2 jedis or lettuce, on Redis 127.0.0.1:6379.
 */
public class TwoLevelCacheTest {

    @BeforeClass
    public static void redis() throws Exception {
        Servers.redis(6379);
    }

    /**
     * Builds a fresh facade from the named file on each call, so two calls give two independent
     * instances.
     */
    private static ExtensionCacheFacade facade(String file) throws Exception {
        return ExtensionCacheBuilder.init(ExtensionCacheConfig.config(file)).getExtensionCacheFacade();
    }

    @Test
    public void caffeineOverJedisSetsAndGets() throws Exception {
        ExtensionCacheFacade facade = facade("caffeine_jedis.properties");
        facade.set(null, "two.k", "v", 0);
        assertEquals("v", facade.get(null, "two.k"));
        facade.close();
    }

    @Test
    public void areaFileBoundsSizeAndTimeToLive() throws Exception {
        List<String> expired = new ArrayList<>();
        CacheProviderHolder holder = CacheProviderHolder.createCacheProviderHolder(
                ExtensionCacheConfig.config("caffeine_jedis.properties"), new CacheListener() {
                    @Override
                    public void notifyElementExpired(String area, String key) {
                        expired.add(area + "/" + key);
                    }
                });
        LocalCache small = holder.getLocalCache("small");
        small.put("a", 1);
        small.put("b", 2);
        small.put("c", 3);
        // The "small" area holds at most 2 entries, so three puts leave two keys.
        assertEquals(2, small.keys().size());

        LocalCache shortLived = holder.getLocalCache("short");
        shortLived.put("s", "x");
        assertEquals("x", shortLived.get("s"));
        // 1.5 seconds outlasts the one-second time to live of the "short" area.
        Thread.sleep(1500);
        assertNull(shortLived.get("s"));
        assertEquals("[short/s]", expired.toString());

        StringBuilder areas = new StringBuilder();
        // Areas are sorted by name so the string is stable, and each is written as name, size,
        // '/', time to live.
        holder.areas().stream().sorted((x, y) -> x.getName().compareTo(y.getName()))
                .forEach(a -> areas.append(a.getName()).append(a.getSize()).append('/').append(a.getTimeToLive()).append(' '));
        // For example, "small2/0" is area small with size 2 and time to live 0, and "default" is
        // an area the file does not name.
        assertEquals("default1000/0 short100/1 small2/0 ", areas.toString());
        holder.shutdown();
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownTimeUnitFailsTheStart() throws Exception {
        // A time unit the builder cannot parse makes init throw IllegalArgumentException.
        facade("bad_unit.properties");
    }

    @Test
    public void lettuceSetsGetsAndExpires() throws Exception {
        ExtensionCacheFacade facade = facade("lettuce.properties");
        facade.set(null, "lettuce.k", "v", 0);
        facade.set(null, "lettuce.e", "e", 1);
        assertEquals("v", facade.get(null, "lettuce.k"));
        assertEquals("e", facade.get(null, "lettuce.e"));
        // Two seconds outlasts the expiry of 1 on "lettuce.e", while "lettuce.k" was set with 0.
        Thread.sleep(2000);
        assertNull(facade.get(null, "lettuce.e"));
        facade.close();
    }

    @Test
    public void setOnOneNodeEvictsTheOtherNodesLevelOne() throws Exception {
        ExtensionCacheFacade a = facade("caffeine_jedis.properties");
        ExtensionCacheFacade b = facade("caffeine_jedis.properties");
        a.set(null, "two.shared", "old", 0);
        assertEquals("old", a.get(null, "two.shared"));
        // This read loads "old" into b's level one, so b could serve a stale value until it is
        // evicted.
        assertEquals("old", b.get(null, "two.shared"));
        a.set(null, "two.shared", "new", 0);
        // Polls up to 50 × 20 ms, about one second, for a's broadcast to evict b's copy so b
        // reloads "new".
        for (int i = 0; i < 50 && !"new".equals(b.get(null, "two.shared")); i++) {
            Thread.sleep(20);
        }
        assertEquals("new", b.get(null, "two.shared"));
        a.close();
        b.close();
    }
}
