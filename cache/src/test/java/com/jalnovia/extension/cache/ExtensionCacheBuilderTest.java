/*
 * Checks that ExtensionCacheBuilder.init refuses two faulty property files: each test expects
 * ExtensionCacheException while the facade is built.
 */
package com.jalnovia.extension.cache;

import org.junit.BeforeClass;
import org.junit.Test;

public class ExtensionCacheBuilderTest {

    @BeforeClass
    public static void redis() throws Exception {
        // Redis on 6379 is started once for the class, before either configuration is tried.
        Servers.redis(6379);
    }

    @Test(expected = ExtensionCacheException.class)
    public void unknownBroadcastClassFailsTheStart() throws Exception {
        ExtensionCacheBuilder.init(ExtensionCacheConfig.config("bad_broadcast.properties")).getExtensionCacheFacade();
    }

    @Test(expected = ExtensionCacheException.class)
    public void remoteProviderInTheLocalSlotIsRefused() throws Exception {
        ExtensionCacheBuilder.init(ExtensionCacheConfig.config("remote_as_local.properties")).getExtensionCacheFacade();
    }
}
