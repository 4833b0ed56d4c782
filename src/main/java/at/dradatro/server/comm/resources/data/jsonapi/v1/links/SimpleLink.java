/*
 * Link made of an href alone, set once by the constructor.
 */
package at.dradatro.server.comm.resources.data.jsonapi.v1.links;

/**
 * A link given as a plain address.
 */
public class SimpleLink implements Link {
    private String href;

    public SimpleLink(String href) {
        this.href = href;
    }
}
