package app.core;

/**
 * Marker for a web API service; it declares no members.
 */
public interface BaseService {
}
