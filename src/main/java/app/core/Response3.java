package app.core;

/**
 * The response that a Consumer2 gets together with its request.
 */
public interface Response3 {
}
