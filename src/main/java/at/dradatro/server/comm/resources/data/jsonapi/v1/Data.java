package at.dradatro.server.comm.resources.data.jsonapi.v1;

/**
 * An entry of a relationship's "data".
 */
public class Data {
}
