package app.core;

/**
 * The kind of the statistics trackers ImageConfig holds for its pools; it declares nothing to call.
 */
interface TrimStrategy {
}
