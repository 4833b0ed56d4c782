package app.core;

import com.android.internal.util.Predicate;
import com.facebook.common.references.CloseableReference;

/**
 * Values travel as CloseableReference handles, and removeAll returns the number of entries removed.
 */
public interface Cache<K, V> {
    CloseableReference<V> put(final K key, final CloseableReference<V> value);
    CloseableReference<V> get(final K key);
    int removeAll(Predicate<K> predicate);
    boolean hasMatching(Predicate<K> predicate);
}
