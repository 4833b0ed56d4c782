package at.dradatro.server.comm.resources.data.jsonapi.v1;

/**
 * An entry of the "errors" list of a JSON:API document.
 */
public class CommunicationError {
}
