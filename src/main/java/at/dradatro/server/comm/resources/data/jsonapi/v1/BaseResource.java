package at.dradatro.server.comm.resources.data.jsonapi.v1;

/**
 * A resource in the "data" and "included" lists of a JSON:API structure.
 */
public class BaseResource {
}
