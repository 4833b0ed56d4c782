/*
 * The three ad kinds an adapter can report through AdSpec.getType.
 */
package app.core;

/**
 * The kinds of ads the app shows.
 */
public enum AdType {
    BANNER,
    INTERSTITIAL,
    NATIVE
}
