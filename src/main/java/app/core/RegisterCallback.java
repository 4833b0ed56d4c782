/*
 * Adds no methods to RequestCallback, so registration results arrive through the same two calls.
 */
package app.core;

public interface RegisterCallback extends RequestCallback {
}
