/*
 * A single respond call carries the result together with its success flag.
 */
package app.core;

/**
 * Receives what a Callback2 produces: the result, and whether the request went through.
 */
public interface Call<T> {
    void respond(T result, boolean ok);
}
