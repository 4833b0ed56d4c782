package at.dradatro.server.comm.resources.data.jsonapi.v1;

/**
 * The "meta" of an "image" relationship.
 */
public class ImageMeta {
}
