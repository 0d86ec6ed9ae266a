/*
 * Walks the cache API end to end: writes and reads a plain key, writes one with expiry and reads
 * it back through readCache, shows a miss, seeds the L2 cache to query hasL2Cache, then deletes
 * and closes.
 */
package com.jalnovia.extension.cache;

import com.jalnovia.extension.cache.api.ExtensionCacheAPI;
import com.jalnovia.extension.cache.api.IExtensionCacheCommands;
import com.jalnovia.extension.cache.core.localcache.ExtensionL2Cache;
import com.jalnovia.extension.common.config.ExtensionComponent;

/**
 * 示例：按 ExtensionCache.xml 和 extension_cache.properties，经 {@link ExtensionCacheAPI} 写、读、删缓存
 */
public class ExtensionCacheExample {

    public static void main(String[] args) throws Exception {
        ExtensionCacheAPI.write("example:greeting", "hello");
        System.out.println("write example:greeting = hello");
        System.out.println("readObject example:greeting -> " + ExtensionCacheAPI.readObject("example:greeting"));

        ExtensionCacheAPI.write("INS:order:1", "order one", 60);
        System.out.println("write INS:order:1 = order one (60s)");
        // readCache joins its parts into the key "INS:order:1", the same key written just above.
        System.out.println("readCache INS order:1 -> " + ExtensionCacheAPI.readCache("INS", "order", "1"));
        Object miss = ExtensionCacheAPI.readCache("INS", "order", "2");
        // A miss comes back as an object, not null, so getClass can be called on it; the test
        // checks it is a CacheNullObject.
        System.out.println("readCache INS order:2 -> " + miss.getClass().getSimpleName());

        // The L2 cache is seeded directly so hasL2Cache has a key to report true for;
        // example:other is never written and reports false.
        ExtensionL2Cache.getInstance().write("example:greeting", ExtensionCacheAPI.readObject("example:greeting"));
        IExtensionCacheCommands commands = ExtensionComponent.getComponent(IExtensionCacheCommands.class);
        System.out.println("hasL2Cache example:greeting -> " + commands.hasL2Cache("example:greeting"));
        System.out.println("hasL2Cache example:other -> " + commands.hasL2Cache("example:other"));

        ExtensionCacheAPI.delete("example:greeting");
        // After delete, readObject prints null.
        System.out.println("delete example:greeting, readObject -> " + ExtensionCacheAPI.readObject("example:greeting"));
        ExtensionCache.close();
    }
}
