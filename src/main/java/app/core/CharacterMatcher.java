/*
 * A single-method predicate, so it can be given as a lambda.
 */
package app.core;

/**
 * Accepts or rejects one item of a CharacterSequence (null past its end).
 */
public interface CharacterMatcher {
    boolean matches(Object item);
}
