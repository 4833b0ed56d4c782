/*
 * Exercises LruCache2 with strings whose size in bytes is their length, and with a releaser that
 * records each value when its last reference closes. Evictions therefore show up in the released
 * list. An entry is held while a caller keeps a reference from put or get, and idle once all such
 * references are closed; eviction picks idle entries, least recently used first. putIdle and has
 * open and close references so that each entry's state is clear.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.internal.util.Predicate;
import com.facebook.common.internal.Supplier;
import com.facebook.common.references.CloseableReference;
import com.facebook.common.references.ResourceReleaser;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.cache.ValueDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** LruCache2 evicts the least recently released entries, counts sizes and removes by predicate. */
@RunWith(RobolectricTestRunner.class)
public class LruCache2Test {
    /**
     * Values appear here in the order the cache frees them, and only once no reference to them
     * remains.
     */
    private final List<String> released = new ArrayList<>();
    private final ResourceReleaser<String> releaser = new ResourceReleaser<String>() {
        @Override
        public void release(String value) {
            released.add(value);
        }
    };

    /** Values are sized by their length; at most 100 bytes and 10 entries, 2 idle ones, 50 bytes each. */
    private LruCache2<String, String> cache() {
        // An n-character string costs n bytes.
        return new LruCache2<>(new ValueDescriptor<String>() {
            @Override
            public int getSizeInBytes(String value) {
                return value.length();
            }
        }, null, new Supplier<MemoryCacheParams>() {
            @Override
            public MemoryCacheParams get() {
                // In order: 100 bytes and 10 entries in total, 30 bytes and 2 entries for idle
                // ones, 50 bytes per entry. The 30 is the idle byte cap that the comment above
                // leaves out.
                return new MemoryCacheParams(100, 10, 30, 2, 50);
            }
        });
    }

    /** Puts the value and releases the caller's references, so the entry becomes idle. */
    private void putIdle(LruCache2<String, String> cache, String key, String value) {
        CloseableReference<String> ref = CloseableReference.of(value, releaser);
        // put returns the cache's own reference, or null if it refuses the value; closing it and
        // then the caller's reference leaves the entry idle. closeSafely accepts null.
        CloseableReference.closeSafely(cache.put(key, ref));
        ref.close();
    }

    private boolean has(LruCache2<String, String> cache, String key) {
        // get hands out a new reference and counts as a use for LRU order; closing it at once
        // returns the entry to idle.
        CloseableReference<String> ref = cache.get(key);
        CloseableReference.closeSafely(ref);
        return ref != null;
    }

    @Test
    public void leastRecentlyUsedIdleEntryIsEvictedFirst() {
        LruCache2<String, String> cache = cache();
        // The two 10-character entries take 20 of the 30 idle bytes and both idle slots.
        putIdle(cache, "a", "aaaaaaaaaa");
        putIdle(cache, "b", "bbbbbbbbbb");
        // reading a makes b the least recently used
        assertTrue(has(cache, "a"));
        // c would make a third idle entry, one more than the two allowed, so the least recent one,
        // b, is evicted and released.
        putIdle(cache, "c", "cccccccccc");
        assertFalse(has(cache, "b"));
        assertEquals(1, released.size());
        assertEquals("bbbbbbbbbb", released.get(0));
        assertTrue(has(cache, "c"));
        assertTrue(has(cache, "a"));
    }

    @Test
    public void sizesOfHeldEntriesLimitWhatFits() {
        LruCache2<String, String> cache = cache();
        // 51 characters exceed the 50-byte per-entry cap, so put refuses the value and returns
        // null.
        CloseableReference<String> big = CloseableReference.of(new String(new char[51]), releaser);
        assertNull(cache.put("big", big));
        // The references x and y stay open, so both entries count as held: 80 bytes.
        CloseableReference<String> x = cache.put("x", CloseableReference.of(new String(new char[40]), releaser));
        CloseableReference<String> y = cache.put("y", CloseableReference.of(new String(new char[40]), releaser));
        assertNotNull(x);
        assertNotNull(y);
        // 80 bytes are held, so 30 more do not fit in 100
        assertNull(cache.put("z", CloseableReference.of(new String(new char[30]), releaser)));
        // Closing x makes it idle, and at 40 bytes it is over the 30-byte idle cap, so the cache
        // drops it.
        x.close();
        // x idle no longer counts against the held size, but the idle ones may only take 30 bytes
        assertFalse(has(cache, "x"));
        // Only y's 40 bytes are still held, so a 30-byte value now fits.
        assertNotNull(cache.put("z", CloseableReference.of(new String(new char[30]), releaser)));
        // Closing the remaining references lets their values go to the releaser.
        y.close();
        big.close();
    }

    @Test
    public void removeAllTakesMatchingEntriesAndFreesHeldOnesOnRelease() {
        LruCache2<String, String> cache = cache();
        putIdle(cache, "keep", "k");
        putIdle(cache, "drop1", "d");
        // drop2 stays held through the cache's returned reference, while the caller's own
        // reference is closed.
        CloseableReference<String> original = CloseableReference.of("h", releaser);
        CloseableReference<String> held = cache.put("drop2", original);
        original.close();
        Predicate<String> drop = new Predicate<String>() {
            @Override
            public boolean apply(String key) {
                return key.startsWith("drop");
            }
        };
        assertTrue(cache.hasMatching(drop));
        // Both matching entries count, idle drop1 and held drop2, so the result is 2.
        assertEquals(2, cache.removeAll(drop));
        assertFalse(cache.hasMatching(drop));
        assertTrue(has(cache, "keep"));
        assertFalse(has(cache, "drop1"));
        // drop2 is out of the cache, but its value is not released while held still refers to it.
        assertFalse(released.contains("h"));
        assertEquals("h", held.get());
        held.close();
        assertTrue(released.contains("h"));
    }
}
