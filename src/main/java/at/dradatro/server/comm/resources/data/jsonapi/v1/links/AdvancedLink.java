/*
 * Link written as an object, built once by its constructor from an href and a meta map; the map is
 * kept by reference.
 */
package at.dradatro.server.comm.resources.data.jsonapi.v1.links;

import java.util.Map;

/**
 * A link given as an object: its "href" and its "meta".
 */
public class AdvancedLink implements Link {
    private String href;
    private Map<String, Object> meta;

    public AdvancedLink(String href, Map<String, Object> meta) {
        this.href = href;
        this.meta = meta;
    }
}
