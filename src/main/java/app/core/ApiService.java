/*
 * Marker interface that adds no members to BaseService.
 */
package app.core;

public interface ApiService extends BaseService {
}
