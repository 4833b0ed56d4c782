package app.core;

/**
 * A request that a Consumer2 gets together with its response.
 */
public interface Request {
}
