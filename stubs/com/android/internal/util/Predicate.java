// Stands in for the framework's hidden com.android.internal.util.Predicate, which the
// android-all jar on the class path does not hold.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
