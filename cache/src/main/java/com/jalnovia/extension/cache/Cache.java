/*
 * Defines the basic cache contract: single and batch get and put, existence checks, key listing,
 * clearing, and evicting one or more keys.
 */
package com.jalnovia.extension.cache;

import java.util.Collection;
import java.util.Map;

public interface Cache {

    String DEFAULT_AREA = "DEFAULT_";

    Object get(String key);


    public Map<String, Object> get(Collection<String> keys);

    boolean exists(String key);

    void put(String key, Object value);

    void put(Map<String, Object> value);


    Collection<String> keys();

    void clear();

    void evict(String... keys);

}
