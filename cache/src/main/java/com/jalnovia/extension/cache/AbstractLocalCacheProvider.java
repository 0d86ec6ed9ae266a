/*
 * Loads per-area local cache settings from a classpath properties file named by the "file" start
 * property and hands each entry to subclasses through saveCacheConfig. Each property name is split
 * at its last dot into an area and an attribute. CacheConfig turns a "cache" attribute into a size
 * and a time to live in seconds. The provider always reports the local level.
 */
package com.jalnovia.extension.cache;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 本地CacheProvider 抽象
 * <p>
 * 提供配置文件加载的抽象方法
 * </p>
 */
public abstract class AbstractLocalCacheProvider implements CacheProvider {
    private static final Log log = LogFactory.getLog(AbstractLocalCacheProvider.class);

    @Override
    public CacheObject.CacheLevel level() {
        return CacheObject.CacheLevel.LEVEL_LOCAL;
    }

    protected class CacheConfig {
        protected long size = 0;
        protected long timeToLive = 0;
        // 默认的编码器不做任何处理
        protected CacheCodec cacheCodec = new DefaultLocalCacheCodec();

        /**
         * Only the "cache" attribute, in any case, changes this config; others return it
         * untouched. One comma part sets size only, two set size plus a suffixed time, three or
         * more change nothing.
         */
        public CacheConfig parse(String area, String propertyName, String area_config) {
            if ("cache".equalsIgnoreCase(propertyName)) {
                String[] cfgs = area_config.split(",");
                if (cfgs.length == 1) {//可能只有缓存大小
                    String sSize = cfgs[0].trim();
                    size = Long.parseLong(sSize);
                } else if (cfgs.length == 2) {//缓存大小,失效时间
                    String sSize = cfgs[0].trim();
                    String sExpire = cfgs[1].trim();
                    size = Long.parseLong(sSize);
                    // The last character picks the unit and the rest must be a long, e.g.
                    // "10000,1h" gives size 10000 and timeToLive 1*3600 = 3600; size is already
                    // set when an unknown unit throws.
                    char unit = Character.toLowerCase(sExpire.charAt(sExpire.length() - 1));
                    timeToLive = Long.parseLong(sExpire.substring(0, sExpire.length() - 1));
                    switch (unit) {
                        case 's':
                            break;
                        case 'm':
                            timeToLive *= 60;
                            break;
                        case 'h':
                            timeToLive *= 60 * 60;
                            break;
                        case 'd':
                            timeToLive *= 60 * 60 * 24;
                            break;
                        default:
                            throw new IllegalArgumentException("无法识别的失效时间单位:" + unit);
                    }
                }

            }
            return this;
        }

        @Override
        public String toString() {
            return String.format("[大小:%d,时间:%d]", size, timeToLive);
        }
    }

    protected ConcurrentHashMap<String, CacheConfig> cacheConfigs = new ConcurrentHashMap<>();

    protected ConcurrentHashMap<String, AbstractLocalCache> areasCaches = new ConcurrentHashMap<>();

    @Override
    public void start(Properties properties) {//都是本地缓存
        //加载area配置文件
        String propertiesFile = properties.getProperty("file");
        if (propertiesFile != null && propertiesFile.trim().length() > 0) {
            // The path resolves through the provider class's class loader; a missing resource
            // becomes an IOException that is only logged, so start returns with nothing loaded.
            try (InputStream in = this.getClass().getClassLoader().getResourceAsStream(propertiesFile)) {
                if (in == null) {
                    throw new IOException("找不到配置文件:" + propertiesFile);
                }
                Properties p1 = new Properties();
                p1.load(in);
                for (String propertyName : p1.stringPropertyNames()) {
                    String s_config = p1.getProperty(propertyName).trim();//可能是个表达式
                    // "area.default.cache" yields area "area.default" and attribute "cache"; a
                    // name without a dot makes substring(0, -1) throw
                    // StringIndexOutOfBoundsException, which the IOException handler does not
                    // catch.
                    String area = propertyName.substring(0, propertyName.lastIndexOf(".")); //缓存区域
                    propertyName = propertyName.substring(propertyName.lastIndexOf(".") + 1);//缓存区域属性
                    saveCacheConfig(area, propertyName, s_config);
                }
            } catch (IOException e) {
                log.error("加载独立配置文件失败area配置信息失败" + propertiesFile + "=" + e);
            }
        }
    }

    /**
     * 由客户端实现如何保存缓存配置信息，本地、远程都可以使用
     *
     * @param area             缓存区域
     * @param cachePropertyKey 缓存配置属性
     * @param value            配置信息
     */
    protected abstract void saveCacheConfig(String area, String cachePropertyKey, String value);

}
