/*
 * Carries a cached value with the area, key and level it came from; getValue hides placeholder
 * values while originalObject returns whatever was stored.
 */
package com.jalnovia.extension.cache;

public class CacheObject {

    private String area;

    private String key;

    private Object value;

    private CacheLevel level;


    /**
     * Builds an entry with a null value, which getValue reports as null.
     */
    public CacheObject(String area, String key, CacheLevel level) {
        this(area, key, null, level);
    }

    public CacheObject(String area, String key, Object value, CacheLevel level) {
        this.area = area;
        this.key = key;
        this.level = level;
        this.value = value;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setKey(String key) {
        this.key = key;
    }


    public void setValue(Object value) {
        this.value = value;
    }

    public CacheLevel getLevel() {
        return level;
    }

    public void setLevel(CacheLevel level) {
        this.level = level;
    }

    public Object originalObject() {
        return value;
    }

    /**
     * 获取缓存值
     *
     * @return 缓存值，空对象时返回null
     */
    public Object getValue() {
        // Classes are compared exactly: a stored NullObject or plain new Object() reads as null,
        // but an instance of a NullObject subclass is returned as is.
        return value == null || value.getClass().equals(NullObject.class) || value.getClass().equals(Object.class) ? null : value;
    }

    public enum CacheLevel {
        /**
         * CacheProvider.level() returns one of these, and CacheProviderHolder checks it when
         * wiring providers.
         */
        LEVEL_LOCAL((byte) 0x02, "本地缓存对象"), LEVEL_REMOTE((byte) 0x01, "远程缓存对象"),

        LEVEL_OUTER((byte) 0x03, "外部数据"),
        LEVEL_NONE((byte) 0x04, "空Cache实现");
        private byte level;
        private String desc;

        private CacheLevel(byte level, String desc) {
            this.level = level;
            this.desc = desc;
        }

        public byte getLevel() {
            return level;
        }

        public void setLevel(byte level) {
            this.level = level;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }

}
