/*
 * Keeps values in insertion order together with their total byte size, which put and remove keep
 * in step through the ValueDescriptor. getFirstKey names the oldest entry, and the predicate
 * methods list or remove entries by key. Every method is synchronized on this object, so calls
 * from different threads don't interleave.
 */
package app.core;

import com.android.internal.util.Predicate;
import com.facebook.imagepipeline.cache.ValueDescriptor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map in least-recently-added order that keeps the count and the total size of its values.
 */
final class SizedLruMap<K, V> {
    private final ValueDescriptor<V> valueDescriptor;
    private final LinkedHashMap<K, V> map = new LinkedHashMap<>();
    private int sizeInBytes = 0;

    SizedLruMap(ValueDescriptor<V> valueDescriptor) {
        this.valueDescriptor = valueDescriptor;
    }

    synchronized int getCount() {
        return map.size();
    }

    synchronized int getSizeInBytes() {
        return sizeInBytes;
    }

    synchronized K getFirstKey() {
        return map.isEmpty() ? null : map.keySet().iterator().next();
    }

    synchronized V get(K key) {
        return map.get(key);
    }

    synchronized V put(K key, V value) {
        // Removing first moves a replaced key to the end and takes its old size out; e.g.
        // replacing a 100-byte value with a 40-byte one leaves the total 60 lower.
        V oldValue = remove(key);
        map.put(key, value);
        sizeInBytes += valueDescriptor.getSizeInBytes(value);
        return oldValue;
    }

    synchronized V remove(K key) {
        V oldValue = map.remove(key);
        if (oldValue != null) {
            sizeInBytes -= valueDescriptor.getSizeInBytes(oldValue);
        }
        return oldValue;
    }

    synchronized ArrayList<V> getMatching(Predicate<K> predicate) {
        ArrayList<V> matching = new ArrayList<>();
        for (Map.Entry<K, V> entry : map.entrySet()) {
            // A null predicate matches every key.
            if (predicate == null || predicate.apply(entry.getKey())) {
                matching.add(entry.getValue());
            }
        }
        return matching;
    }

    synchronized ArrayList<V> removeAll(Predicate<K> predicate) {
        // Keys are gathered before anything is removed, because removing while iterating the key
        // set would throw ConcurrentModificationException.
        ArrayList<K> keys = new ArrayList<>();
        for (K key : map.keySet()) {
            if (predicate == null || predicate.apply(key)) {
                keys.add(key);
            }
        }
        ArrayList<V> removed = new ArrayList<>();
        for (K key : keys) {
            removed.add(remove(key));
        }
        return removed;
    }
}
