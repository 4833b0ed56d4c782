/*
 * Holds a copy of an item array with a movable position and tests items at or after that position
 * with matcher callbacks. Positions past the end are passed to matchers as null. The iterator
 * walks from the position at its creation to the end and does not support removal.
 */
package app.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class CharacterSequence<E> implements Iterable<E> {
    public final E[] items;
    public int position = 0;

    public interface Matcher2<E> {
        boolean matches(E item);
    }

    public CharacterSequence(E[] items) {
        // The array is cloned, so later changes to the caller's array do not show through; items
        // is public, though, so its elements can still be changed in place.
        this.items = items.clone();
    }

    /**
     * Tests only the item at position against each matcher in turn and returns true on the first
     * match; with no matchers the result is false.
     */
    public final <T extends Matcher2<E>> boolean matchesAny(T... matchers) {
        for (Matcher2<E> matcher : matchers) {
            int index = (this.position + 1) - 1;
            if (matcher.matches(index < this.items.length ? this.items[index] : null)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans forward from position and returns false once stopMatcher matches; it returns true as
     * soon as an alternate matches the same item. alternates must hold at least two matchers. For
     * example, for items [a, b, c] at position 1 the scan sees b, c, then null.
     */
    public final boolean matchesSequence(CharacterMatcher stopMatcher, CharacterMatcher... alternates) {
        for (int offset = 1; offset <= this.items.length; offset++) {
            int index = (this.position + offset) - 1;
            Object item = index < this.items.length ? this.items[index] : null;
            if (stopMatcher.matches(item)) {
                break;
            }
            // Only the first two matchers are consulted.
            for (int i3 = 0; i3 < 2; i3++) {
                if (alternates[i3].matches(item)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final Iterator<E> iterator() {
        return new Iterator<E>() {
            // Captured once, so moving position later does not affect an iterator that already
            // exists.
            private int index = CharacterSequence.this.position;

            @Override
            public final boolean hasNext() {
                return this.index < CharacterSequence.this.items.length;
            }

            @Override
            public final E next() {
                if (this.index >= CharacterSequence.this.items.length) {
                    throw new NoSuchElementException();
                }
                E[] items = CharacterSequence.this.items;
                int current = this.index;
                this.index = current + 1;
                return items[current];
            }

            @Override
            public final void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }
}
