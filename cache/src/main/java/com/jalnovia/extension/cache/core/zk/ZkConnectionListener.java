/*
 * Reacts to Curator connection-state changes: a CONNECTED state counts down the latch passed in,
 * and LOST asks ExtensionZKFactory to rebuild its connection.
 */
package com.jalnovia.extension.cache.core.zk;

import java.util.concurrent.CountDownLatch;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.state.ConnectionState;
import org.apache.curator.framework.state.ConnectionStateListener;

public class ZkConnectionListener implements ConnectionStateListener {
    private static final Log log = LogFactory.getLog(ZkConnectionListener.class);
    private CountDownLatch count;
    public ZkConnectionListener(CountDownLatch count) {
        this.count = count;
    }
    /**
     * Only CONNECTED and LOST are handled; SUSPENDED and RECONNECTED pass through with no effect.
     */
    @Override
    public void stateChanged(CuratorFramework client, ConnectionState newState) {
        // 连接成功
        if (newState == ConnectionState.CONNECTED) {
            if (log.isDebugEnabled()) {
                log.debug("【定制点缓存框架】ZK客户端连接服务成功...");
            }
            // 计数器减一
            if (count.getCount() > 0) {
                // The count check makes repeat CONNECTED events harmless; with a latch of one, the
                // first connect drops it to zero and releases any thread waiting on it.
                count.countDown();
            }
        } else if (newState == ConnectionState.LOST) {
            // 连接丢失
            if (log.isDebugEnabled()) {
                log.debug("【定制点缓存框架】ZK客户端和服务断开，准备重启连接...");
            }
            // 重启zk连接
            ExtensionZKFactory.getInstance().reinit();
            if (log.isDebugEnabled()) {
                log.debug("【定制点缓存框架】ZK客户端和服务端连接完毕");
            }
        }
    }

}
