package app.core;

/**
 * Produces the result of a request.
 */
public interface RequestProducer {
}
