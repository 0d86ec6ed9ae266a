/*
 * Serializable so a stored null can pass through the remote cache's JDK serialization.
 */
package com.jalnovia.extension.cache;

import java.io.Serializable;

/**
 * 空对象占位，{@link CacheObject#getValue()} 读作 null
 */
public class NullObject implements Serializable {

    private static final long serialVersionUID = 1L;

}
