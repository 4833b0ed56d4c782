/*
 * One relationship entry: its type is fixed by the constructor and has no setter, while data, meta
 * and links are filled afterwards through setters.
 */
package at.dradatro.server.comm.resources.data.jsonapi.v1;

import at.dradatro.server.comm.resources.data.jsonapi.v1.links.Link;

import java.util.List;
import java.util.Map;

/**
 * One named relationship of a resource: its data, meta and links. Whether its data is written as
 * an array or as a single object is a flag of its own.
 */
public class Relationship {
    private String type;
    private List<Data> data;
    private ImageMeta meta;
    /**
     * Each value may be a plain address or an object with meta, since both implement Link.
     */
    private Map<String, Link> links;
    /**
     * Primitive, so it defaults to false; no shown method changes it, so hasMany returns false for
     * every new instance.
     */
    private boolean many;

    public Relationship(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public boolean hasMany() {
        return many;
    }

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public ImageMeta getMeta() {
        return meta;
    }

    public void setMeta(ImageMeta meta) {
        this.meta = meta;
    }

    public Map<String, Link> getLinks() {
        return links;
    }

    public void setLinks(Map<String, Link> links) {
        this.links = links;
    }
}
