/*
 * Unchecked error for cache failures, used to carry Redis and connection errors, subscribe
 * timeouts and unsupported settings to callers.
 */
package com.jalnovia.extension.cache;

/**
 * 扩展缓存运行时异常
 */
public class ExtensionCacheException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ExtensionCacheException(String message) {
        super(message);
    }

    public ExtensionCacheException(Throwable cause) {
        super(cause);
    }

    public ExtensionCacheException(String message, Throwable cause) {
        super(message, cause);
    }
}
