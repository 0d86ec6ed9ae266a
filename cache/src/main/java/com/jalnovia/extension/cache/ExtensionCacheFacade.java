/*
 * Reads check the area's local cache, then the remote one, copying a remote hit into the local
 * level. Writes go to both levels and then ask the broadcast policy to evict the key elsewhere.
 * close stops the broadcast before shutting the providers down.
 */
package com.jalnovia.extension.cache;

/**
 * 两级缓存门面：读先读一级（本地），未命中再读二级（远程）并回填一级；写两级，并广播让其它节点清除一级
 */
public class ExtensionCacheFacade {

    private final CacheProviderHolder holder;

    private final BroadcastPolicy broadcastPolicy;

    public ExtensionCacheFacade(CacheProviderHolder holder, BroadcastPolicy broadcastPolicy) {
        this.holder = holder;
        this.broadcastPolicy = broadcastPolicy;
    }

    /**
     * @param area 缓存区域，null 为默认区域
     * @param key  缓存key
     * @return 缓存值，未命中为 null
     */
    public Object get(String area, String key) {
        // A null area means the default area, in both get and set.
        area = area == null ? CacheProvider.DEFAULT_AREA : area;
        LocalCache local = holder.getLocalCache(area);
        Object value = local.get(key);
        if (value == null) {
            // A remote hit is copied into local, so this node's next get for the key skips the
            // remote.
            value = holder.getRemoteCache(area).get(key);
            if (value != null) {
                local.put(key, value);
            }
        }
        return value;
    }

    /**
     * @param ttlSeconds 二级缓存失效时间（秒），0 或负数为不失效
     */
    public void set(String area, String key, Object value, int ttlSeconds) {
        area = area == null ? CacheProvider.DEFAULT_AREA : area;
        // The local copy ignores ttlSeconds, so it follows the area's own local limits and can
        // outlive the remote entry.
        holder.getLocalCache(area).put(key, value);
        RemoteCache remote = holder.getRemoteCache(area);
        if (ttlSeconds > 0) {
            remote.put(key, value, ttlSeconds);
        } else {
            remote.put(key, value);
        }
        // Broadcasting after both writes lets nodes that drop their local copy reload the new
        // remote value.
        broadcastPolicy.sendEvictCmd(area, key);
    }

    public void close() {
        // Broadcast stops before the caches shut down, so no eviction message is handled against a
        // stopped holder.
        broadcastPolicy.disconnect();
        holder.shutdown();
    }

    /**
     * 缓存区域：名称、大小、失效时间（秒），0 为不限
     */
    public static class Area {

        private final String name;

        private final long size;

        private final long timeToLive;

        public Area(String name, long size, long timeToLive) {
            this.name = name;
            this.size = size;
            this.timeToLive = timeToLive;
        }

        public String getName() {
            return name;
        }

        public long getSize() {
            return size;
        }

        public long getTimeToLive() {
            return timeToLive;
        }

        @Override
        public String toString() {
            // E.g. Area("users", 1000, 300) prints as users[大小:1000,时间:300].
            return String.format("%s[大小:%d,时间:%d]", name, size, timeToLive);
        }
    }
}
