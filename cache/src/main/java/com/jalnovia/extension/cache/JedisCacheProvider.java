/*
 * Serves the second, remote level from Redis through connections borrowed from RedisPoolManager
 * for each command. Values reach JedisCache as bytes from the base class and are stored as Base64
 * text, since JedisCommands only handles strings. One JedisCache is built per area, but all of
 * them use the same Redis key space.
 */
package com.jalnovia.extension.cache;

import com.jalnovia.extension.cache.core.factory.RedisPoolManager;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Function;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisCommands;

/**
 * 二级缓存：ExtensionCache.xml 配置的 Redis（single 或 cluster），连接取自 {@link RedisPoolManager}
 * <p>
 * JedisCommands 只支持文本，字节以 Base64 文本保存；所有区域共用 Redis 的 key 空间，key 即编码器的 key
 * </p>
 */
public class JedisCacheProvider extends AbstractRemoteCacheProvider {

    @Override
    public String name() {
        return "jedis";
    }

    @Override
    public void start(Properties properties) {
        // The pool is RedisPoolManager's, configured in ExtensionCache.xml.
    }

    @Override
    public Cache buildCache(String area, CacheListener cacheListener) {
        // The listener is not passed on, so Redis expiry is never reported from this level.
        return areasCaches.computeIfAbsent(area, a -> new JedisCache(cacheCodec(a)));
    }

    @Override
    public void stop() {
        // Only the area caches are forgotten; the pool belongs to RedisPoolManager and stays open.
        areasCaches.clear();
    }

    static class JedisCache extends AbstractRemoteCache {

        JedisCache(CacheCodec cacheCodec) {
            super(cacheCodec);
        }

        /**
         * Borrows a connection from RedisPoolManager and always gives it back.
         */
        static <R> R call(Function<JedisCommands, R> command) {
            JedisCommands cmd = null;
            try {
                cmd = RedisPoolManager.getNewConnection();
                return command.apply(cmd);
            } catch (ExtensionCacheException e) {
                throw e;
            } catch (Exception e) {
                throw new ExtensionCacheException(e);
            } finally {
                // The connection is given back only if one was obtained; a failure in
                // getNewConnection leaves nothing to release.
                if (null != cmd) {
                    try {
                        RedisPoolManager.releaseConnection(cmd);
                    } catch (Exception e) {
                        // A release failure throws from finally, which replaces the command's
                        // result or any earlier exception.
                        throw new ExtensionCacheException(e);
                    }
                }
            }
        }

        private static byte[] decode(String text) {
            // A missing key comes back as null text and stays null, so a miss reaches the base
            // class as null bytes.
            return text == null ? null : Base64.getDecoder().decode(text);
        }

        private static String encode(byte[] bytes) {
            // Base64 turns any bytes into text, e.g. the bytes 0, 1, 2 become "AAEC".
            return Base64.getEncoder().encodeToString(bytes);
        }

        @Override
        protected boolean doExists(String key) {
            return call(cmd -> cmd.exists(key));
        }

        @Override
        byte[] getBytes(String key) {
            return decode(call(cmd -> cmd.get(key)));
        }

        @Override
        List<byte[]> getBytes(Collection<String> keys) {
            // One GET per key, so n keys cost n round trips; misses stay in the list as null, in
            // key order.
            List<byte[]> values = new ArrayList<>();
            for (String key : keys) {
                values.add(getBytes(key));
            }
            return values;
        }

        @Override
        void setBytes(String key, byte[] bytes) {
            call(cmd -> cmd.set(key, encode(bytes)));
        }

        @Override
        public void setBytes(String key, byte[] bytes, long timeToLiveInSeconds) {
            // setex sets the value and its expiry in seconds in one command.
            call(cmd -> cmd.setex(key, (int) timeToLiveInSeconds, encode(bytes)));
        }

        @Override
        void setBytes(Map<String, byte[]> map) {
            // Each entry is a separate SET with no expiry.
            map.forEach(this::setBytes);
        }

        @Override
        public Collection<String> keys() {
            // KEYS * returns every key in the Redis database, not just this area's, because areas
            // share the key space.
            return call(cmd -> cmd instanceof JedisCluster ? ((JedisCluster) cmd).keys("*") : ((Jedis) cmd).keys("*"));
        }

        @Override
        public void clear() {
            // Clearing one area therefore deletes every key in the shared key space.
            evict(keys().toArray(new String[0]));
        }

        @Override
        public void evict(String... keys) {
            for (String key : keys) {
                // Each key is deleted by its own DEL on its own borrowed connection.
                call(cmd -> cmd.del(key));
            }
        }
    }
}
