/*
 * Serves the second, remote level from Redis through a single Lettuce connection opened by start
 * and closed by stop. Every area's LettuceCache issues synchronous commands on that one
 * connection, storing keys as UTF-8 text and values as raw bytes, with no shared key prefix per
 * area.
 */
package com.jalnovia.extension.cache;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import io.lettuce.core.RedisClient;
import io.lettuce.core.RedisURI;
import io.lettuce.core.api.StatefulRedisConnection;
import io.lettuce.core.api.sync.RedisCommands;
import io.lettuce.core.codec.ByteArrayCodec;
import io.lettuce.core.codec.RedisCodec;
import io.lettuce.core.codec.StringCodec;

/**
 * 二级（远程）缓存：Lettuce 连接的 Redis，配置 host、port、password、database
 */
public class LettuceCacheProvider extends AbstractRemoteCacheProvider {

    private RedisClient client;

    private StatefulRedisConnection<String, byte[]> connection;

    @Override
    public String name() {
        return "lettuce";
    }

    @Override
    public void start(Properties properties) {
        RedisURI.Builder uri = RedisURI.Builder.redis(properties.getProperty("host", "127.0.0.1"),
                Integer.parseInt(properties.getProperty("port", "6379")))
                .withDatabase(Integer.parseInt(properties.getProperty("database", "0")));
        String password = properties.getProperty("password");
        // An empty password is treated like none, so no AUTH is sent.
        if (password != null && password.length() > 0) {
            uri.withPassword(password.toCharArray());
        }
        client = RedisClient.create(uri.build());
        // Keys travel as UTF-8 strings and values as raw bytes, so no Base64 step is needed.
        connection = client.connect(RedisCodec.of(StringCodec.UTF8, ByteArrayCodec.INSTANCE));
    }

    @Override
    public Cache buildCache(String area, CacheListener cacheListener) {
        // start must run before buildCache, since the connection is created there.
        return areasCaches.computeIfAbsent(area, a -> new LettuceCache(cacheCodec(a), connection.sync()));
    }

    @Override
    public void stop() {
        areasCaches.clear();
        // Caches are forgotten first, then the connection is closed, then the client shuts down
        // its resources.
        connection.close();
        client.shutdown();
    }

    static class LettuceCache extends AbstractRemoteCache {

        private final RedisCommands<String, byte[]> commands;

        LettuceCache(CacheCodec cacheCodec, RedisCommands<String, byte[]> commands) {
            super(cacheCodec);
            this.commands = commands;
        }

        @Override
        protected boolean doExists(String key) {
            // EXISTS returns how many of the given keys exist, so more than zero means present.
            return commands.exists(key) > 0;
        }

        @Override
        byte[] getBytes(String key) {
            return commands.get(key);
        }

        @Override
        List<byte[]> getBytes(Collection<String> keys) {
            // MGET fetches all keys in one round trip; getValueOrElse turns each miss into null,
            // keeping positions aligned with the keys.
            return commands.mget(keys.toArray(new String[0])).stream()
                    .map(kv -> kv.getValueOrElse(null)).collect(Collectors.toList());
        }

        @Override
        void setBytes(String key, byte[] bytes) {
            commands.set(key, bytes);
        }

        @Override
        public void setBytes(String key, byte[] bytes, long timeToLiveInSeconds) {
            commands.setex(key, timeToLiveInSeconds, bytes);
        }

        @Override
        void setBytes(Map<String, byte[]> map) {
            // MSET writes all entries in one command, with no expiry.
            commands.mset(map);
        }

        @Override
        public Collection<String> keys() {
            // KEYS * covers the whole database, including keys written by other areas.
            return commands.keys("*");
        }

        @Override
        public void clear() {
            evict(keys().toArray(new String[0]));
        }

        @Override
        public void evict(String... keys) {
            // DEL needs at least one key, so an empty list, e.g. from clear on an empty database,
            // makes no call.
            if (keys.length > 0) {
                commands.del(keys);
            }
        }
    }
}
