/*
 * Turns cache calls into byte-level calls that subclasses implement: on write the key is encoded
 * with the codec and the value is encoded, then serialized with SerializationUtils; on read the
 * stored bytes are deserialized, then decoded. Batch reads and writes use the collection and map
 * byte methods. Serialization IOExceptions are rethrown unchecked as RuntimeException.
 */
package com.jalnovia.extension.cache;

import com.jalnovia.extension.cache.util.SerializationUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * {@link RemoteCache} 抽象类，子类只需要实现
 * {@link #doExists(String)} {@link #getBytes(String)} {@link #getBytes(Collection)}
 * {@link #setBytes(String, byte[])} {@link #setBytes(Map)}即可
 */
public abstract class AbstractRemoteCache implements RemoteCache {

    /**
     * Used by every operation; it must produce String keys, since each encoded key is cast to
     * String.
     */
    private final CacheCodec cacheCodec;

    public AbstractRemoteCache(CacheCodec cacheCodec) {
        this.cacheCodec = cacheCodec;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean exists(String key) {
        return doExists((String) cacheCodec.encodeKey(key));
    }

    /**
     * 交给子类实现，执行key是否存在
     *
     * @param key 缓存key
     * @return key是否存在
     */
    protected abstract boolean doExists(String key);


    /**
     * These forward to the two-argument setBytes and discard the time to live; subclasses override
     * them to honour it.
     */
    public void setBytes(String key, byte[] bytes, long timeToLiveInSeconds) {
        setBytes(key, bytes);//默认不支持失效时间
    }

    public void setBytes(Map<String, byte[]> bytes, long timeToLiveInSeconds) {
        setBytes(bytes);//默认不支持失效时间
    }

    /**
     * 交给子类实现，获取key对应的字节数组对象
     *
     * @param key 缓存key
     * @return 序列化后的对象
     */
    abstract byte[] getBytes(String key);


    /**
     * 交给子类实现，批量获取key对应的字节数组对象
     *
     * @param keys key集合
     * @return 批量查询结果
     */
    abstract List<byte[]> getBytes(Collection<String> keys);

    /**
     * 交给子类实现，保存字节数组字段
     *
     * @param key   缓存key
     * @param bytes 要保存的字节数组
     */
    abstract void setBytes(String key, byte[] bytes);

    /**
     * 交给子类实现，批量保存字节数组字段
     *
     * @param map 待保存的key与字节数组
     */
    abstract void setBytes(Map<String, byte[]> map);


    @SuppressWarnings("unchecked")
    @Override
    public void put(String key, Object value) {
        try {
            // Encoding runs before serialization, so the codec's value output must be serializable
            // by SerializationUtils.
            setBytes((String) cacheCodec.encodeKey(key), SerializationUtils.serialize(cacheCodec.encodeValue(value)));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void put(String key, Object value, long timeToLiveInSeconds) {
        try {
            setBytes((String) cacheCodec.encodeKey(key), SerializationUtils.serialize(cacheCodec.encodeValue(value)), timeToLiveInSeconds);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void put(Map<String, Object> values) {
        // Every entry is serialized before setBytes runs, so one failing value stores nothing from
        // the batch.
        Map<String, byte[]> bytes = new HashMap<>();
        try {
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                bytes.put((String) cacheCodec.encodeKey(entry.getKey()), SerializationUtils.serialize(cacheCodec.encodeValue(entry.getValue())));
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        setBytes(bytes);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object get(String key) {
        return decode(getBytes((String) cacheCodec.encodeKey(key)));
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Object> get(Collection<String> keys) {
        List<String> encodedKeys = new ArrayList<>();
        for (String key : keys) {
            encodedKeys.add((String) cacheCodec.encodeKey(key));
        }
        // The subclass returns the values in the order of the keys, null for a missing one.
        Iterator<byte[]> values = getBytes(encodedKeys).iterator();
        Map<String, Object> result = new HashMap<>();
        for (String key : keys) {
            Object value = decode(values.next());
            // Missing entries are left out instead of mapped to null, so the result can be smaller
            // than keys.
            if (value != null) {
                result.put(key, value);
            }
        }
        return result;
    }

    /**
     * Deserializes, then decodes; a missing value stays null.
     */
    @SuppressWarnings("unchecked")
    private Object decode(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            return cacheCodec.decodeValue(SerializationUtils.deserialize(bytes));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

}
