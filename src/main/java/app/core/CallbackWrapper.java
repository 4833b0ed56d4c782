package app.core;

/**
 * Exposes a typed callback as a Void callback and discards its result.
 */
public final class CallbackWrapper <T> implements Callback2<Void> {
    private final Callback2<T> delegate;

    public CallbackWrapper(Callback2<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void enqueue(final Call<Void> call, Request4 request) {
        ResultCallback3<T, Void> callback = new ResultCallback3<T, Void>(call) {
            @Override
            protected final void onResult(T result, boolean ok) {
                // The consumer is always answered, with a null result and the delegate's status.
                consumer.respond(null, ok);
            }
        };
        delegate.enqueue(callback, request);
    }
}
