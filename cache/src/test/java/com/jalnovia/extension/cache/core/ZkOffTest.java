/*
 * With isZK off, checks that registerNode, registerSubNode and startMonitor each return without
 * error and that the factory never builds a ZooKeeper client.
 */
package com.jalnovia.extension.cache.core;

import static org.junit.Assert.assertNull;

import com.jalnovia.extension.cache.api.IExtensionZkCommands;
import com.jalnovia.extension.cache.core.zk.ExtensionZKFactory;
import com.jalnovia.extension.common.config.ExtensionComponent;
import com.jalnovia.extension.common.constants.SyncMode;

import org.junit.Test;

/** isZK off (the shipped config): the calls return and no client is built. */
public class ZkOffTest {

    @Test
    public void callsReturnAndConnectNothing() throws Exception {
        IExtensionZkCommands zk = ExtensionComponent.getComponent(IExtensionZkCommands.class);
        zk.registerNode("APP1", SyncMode.SYNC);
        zk.registerSubNode("INS1", "KEY1", SyncMode.ASYNC);
        zk.startMonitor("INS1");
        // A null client shows that none of the three calls before it connected to ZooKeeper.
        assertNull(ExtensionZKFactory.getInstance().getZkClient());
    }
}
