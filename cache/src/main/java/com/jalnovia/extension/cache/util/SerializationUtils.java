/*
 * Serializes remote cache values with JDK object streams. init only checks the configured name,
 * since java is the one supported format; serialize and deserialize convert between an object and
 * its bytes.
 */
package com.jalnovia.extension.cache.util;

import com.jalnovia.extension.cache.ExtensionCacheException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 远程缓存的序列化工具，使用 JDK 序列化
 */
public class SerializationUtils {

    public static final String JAVA = "java";

    /**
     * 选择序列化方式，目前只有 java
     *
     * @param serialization 配置的序列化方式
     */
    public static void init(String serialization) {
        // null or "java" in any case, with surrounding spaces, is accepted; anything else throws.
        if (serialization != null && !JAVA.equalsIgnoreCase(serialization.trim())) {
            throw new ExtensionCacheException("不支持的序列化方式:" + serialization);
        }
    }

    public static byte[] serialize(Object obj) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // An object that is not Serializable fails here with NotSerializableException, an
            // IOException.
            out.writeObject(obj);
        }
        // Read after the try block, so closing the object stream has flushed all its buffered
        // bytes.
        return bytes.toByteArray();
    }

    public static Object deserialize(byte[] bytes) throws IOException {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return in.readObject();
        } catch (ClassNotFoundException e) {
            // A class missing on this node is reported as an IOException, so callers handle one
            // checked type.
            throw new IOException(e);
        }
    }
}
