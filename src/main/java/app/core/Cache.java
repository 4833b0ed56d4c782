package app.core;

import com.android.internal.util.Predicate;

/**
 * Values travel as SharedRef handles, and removeAll returns the number of entries removed.
 */
public interface Cache<K, V> {
    SharedRef<V> put(final K key, final SharedRef<V> value);
    SharedRef<V> get(final K key);
    int removeAll(Predicate<K> predicate);
    boolean hasMatching(Predicate<K> predicate);
}
