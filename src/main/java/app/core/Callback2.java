/*
 * enqueue receives the request and the Call that its result goes to.
 */
package app.core;

/**
 * Produces the result of a running request and hands it to the call.
 */
public interface Callback2<T> {
    void enqueue(Call<T> call, Request4 request);
}
