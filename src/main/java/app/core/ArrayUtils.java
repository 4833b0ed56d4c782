/*
 * Linear search by equals. In {"a", null, "a"}, "a" gives 0 and null gives 1; a null array throws.
 */
package app.core;

/** Array helpers. */
public final class ArrayUtils {

    /** The index of the first element equal to the object (null matches null), or -1. */
    public static int indexOf(Object[] array, Object object) {
        for (int i = 0; i < array.length; i++) {
            if (object == null ? array[i] == null : object.equals(array[i])) {
                return i;
            }
        }
        return -1;
    }
}
