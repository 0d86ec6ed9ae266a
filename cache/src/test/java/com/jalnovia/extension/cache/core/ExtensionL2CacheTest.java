/*
 * Checks two rules of the shared ExtensionL2Cache: a second write to a key that is already present
 * does not replace the value, and an exception stored with a value is thrown by read.
 */
package com.jalnovia.extension.cache.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.jalnovia.extension.cache.core.localcache.ExtensionL2Cache;
import com.jalnovia.extension.common.exception.AIExtensionException;

import org.junit.Test;

public class ExtensionL2CacheTest {

    /**
     * Every test gets the same singleton, so each one deletes its key at the end.
     */
    private final ExtensionL2Cache cache = ExtensionL2Cache.getInstance();

    @Test
    public void firstWriteOfAKeyWins() {
        cache.write("l2.first", "one");
        cache.write("l2.first", "two");
        assertEquals("one", cache.read("l2.first"));
        cache.deleteKey("l2.first");
    }

    @Test
    public void storedExceptionIsRethrownOnRead() {
        AIExtensionException stored = new AIExtensionException("CODE", null, null);
        cache.write("l2.error", "value", stored);
        try {
            cache.read("l2.error");
            fail("the stored exception was not thrown");
        } catch (AIExtensionException e) {
            // assertSame requires the very instance that was stored, not just one of the same
            // type.
            assertSame(stored, e);
        }
        cache.deleteKey("l2.error");
    }
}
