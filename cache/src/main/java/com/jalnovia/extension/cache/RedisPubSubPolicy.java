/*
 * Broadcasts local-cache evictions between nodes over Redis publish/subscribe. connect starts a
 * daemon thread that borrows a pooled connection and blocks in subscribe, and waits for
 * onSubscribe before returning. sendEvictCmd publishes this node's id, the area and the keys as
 * lines; onMessage skips messages carrying this node's own id and evicts the rest from the local
 * cache. disconnect unsubscribes, which ends the blocking call and gives its connection back.
 */
package com.jalnovia.extension.cache;

import com.jalnovia.extension.cache.core.factory.RedisPoolManager;

import java.util.Arrays;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisPubSub;

/**
 * Redis 发布/订阅广播：在 ExtensionCache.xml 配置的 Redis 上，经 {@link RedisPoolManager} 的连接
 * <p>
 * 消息按行：发送节点、区域、key...；收到其它节点的消息时，从本节点一级缓存清除这些 key。
 * 配置 channel 为频道名，默认 extension_cache
 * </p>
 */
public class RedisPubSubPolicy extends JedisPubSub implements BroadcastPolicy {

    private static final Log log = LogFactory.getLog(RedisPubSubPolicy.class);

    /**
     * A random id per instance lets onMessage tell this node's own messages from others.
     */
    private final String node = UUID.randomUUID().toString();

    /**
     * connect waits on this, so once it returns this node already receives other nodes' evictions.
     */
    private final CountDownLatch subscribed = new CountDownLatch(1);

    private String channel;

    private CacheProviderHolder holder;

    @Override
    public void connect(Properties props, CacheProviderHolder holder) {
        this.holder = holder;
        this.channel = props.getProperty("channel", "extension_cache");
        Thread thread = new Thread(this::listen, "extension-cache-broadcast");
        // As a daemon, the blocked subscriber thread does not keep the JVM running.
        thread.setDaemon(true);
        thread.start();
        try {
            // On timeout connect throws, but the listener thread is left running and may still
            // subscribe later.
            if (!subscribed.await(10, TimeUnit.SECONDS)) {
                throw new ExtensionCacheException("订阅频道超时:" + channel);
            }
        } catch (InterruptedException e) {
            throw new ExtensionCacheException(e);
        }
    }

    private void listen() {
        try {
            // subscribe blocks this thread for the life of the subscription and holds one pooled
            // connection until unsubscribe.
            JedisCacheProvider.JedisCache.call(cmd -> {
                if (cmd instanceof JedisCluster) {
                    ((JedisCluster) cmd).subscribe(this, channel);
                } else {
                    ((Jedis) cmd).subscribe(this, channel);
                }
                return null;
            });
        } catch (ExtensionCacheException e) {
            // A failure is logged and the thread ends; there is no resubscribe.
            log.error("缓存广播订阅中断>>" + e);
        }
    }

    @Override
    public void onSubscribe(String channel, int subscribedChannels) {
        subscribed.countDown();
    }

    @Override
    public void onMessage(String channel, String message) {
        // E.g. "n1\nusers\nk1\nk2" evicts k1 and k2 from area users unless n1 is this node; a
        // message with no keys ends in "\n", which split drops, leaving nothing to evict.
        String[] lines = message.split("\n");
        if (!node.equals(lines[0])) {
            holder.getLocalCache(lines[1]).evict(Arrays.copyOfRange(lines, 2, lines.length));
        }
    }

    @Override
    public void sendEvictCmd(String area, String... keys) {
        String message = node + "\n" + area + "\n" + String.join("\n", keys);
        JedisCacheProvider.JedisCache.call(cmd -> cmd instanceof JedisCluster
                ? ((JedisCluster) cmd).publish(channel, message) : ((Jedis) cmd).publish(channel, message));
    }

    @Override
    public void disconnect() {
        if (isSubscribed()) {
            // unsubscribe ends the blocking subscribe, so listen's call returns and gives its
            // connection back.
            unsubscribe();
        }
    }
}
