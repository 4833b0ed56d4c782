package at.dradatro.server.comm.resources.data.jsonapi.v1.links;

/**
 * A JSON:API link: a plain address or an object with "href".
 */
public interface Link {
}
