/*
 * Loads one properties file from the classpath and answers the two-level cache settings from it.
 * The L1 and L2 provider names double as prefixes: getLocalCacheProperties and
 * getRemoteCacheProperties return only the lines under that provider's name, with the prefix cut
 * off, and getBroadcastProperties does the same for broadcast.
 */
package com.jalnovia.extension.cache;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 两级缓存配置，从 classpath 上的属性文件读取（如 extension_cache.properties）
 * <p>
 * 每个缓存提供者和广播的配置以各自的名字为前缀，如 caffeine.file=...，读取时去掉前缀
 * </p>
 */
public class ExtensionCacheConfig {

    private final Properties properties;

    private ExtensionCacheConfig(Properties properties) {
        this.properties = properties;
    }

    public static ExtensionCacheConfig config(String file) throws IOException {
        // The file is resolved through the class loader, so it is a classpath resource name, not a
        // file system path.
        try (InputStream in = ExtensionCacheConfig.class.getClassLoader().getResourceAsStream(file)) {
            if (in == null) {
                throw new IOException("找不到配置文件:" + file);
            }
            Properties properties = new Properties();
            properties.load(in);
            return new ExtensionCacheConfig(properties);
        }
    }

    /**
     * Returned untrimmed and possibly null; SerializationUtils.init accepts both.
     */
    public String getSerialization() {
        return properties.getProperty("serialization");
    }

    public String getLocalCacheType() {
        // The property must be present, since trim is called on it directly; the same holds for L2
        // and broadcast.
        return properties.getProperty("L1.provider_class").trim();
    }

    public String getRemoteCacheType() {
        return properties.getProperty("L2.provider_class").trim();
    }

    public String getBroadcast() {
        return properties.getProperty("broadcast").trim();
    }

    public Properties getLocalCacheProperties() {
        return subProperties(getLocalCacheType());
    }

    public Properties getRemoteCacheProperties() {
        return subProperties(getRemoteCacheType());
    }

    public Properties getBroadcastProperties() {
        return subProperties("broadcast");
    }

    /**
     * 以 prefix. 开头的配置，去掉前缀
     */
    private Properties subProperties(String prefix) {
        Properties sub = new Properties();
        String start = prefix + ".";
        for (String name : properties.stringPropertyNames()) {
            if (name.startsWith(start)) {
                // Values are trimmed, names are not; e.g. with L1.provider_class=caffeine, the
                // line caffeine.file=a.properties becomes file=a.properties.
                sub.setProperty(name.substring(start.length()), properties.getProperty(name).trim());
            }
        }
        return sub;
    }
}
