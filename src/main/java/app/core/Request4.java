/*
 * Producers read the request's state through these getters and attach their own NoOpCallback
 * through addCallback.
 */
package app.core;

/**
 * A running request as its producers see it: what was asked for, by whom, and how urgently.
 */
public interface Request4 {
    RequestSpec getOwner();

    String getKey();

    RequestProducer getProducer();

    Object getCallerContext();

    RequestSpec.Listener getListener();

    boolean isPrefetch();

    RequestPriority getPriority();

    boolean isIntermediate();

    void addCallback(NoOpCallback callback);
}
