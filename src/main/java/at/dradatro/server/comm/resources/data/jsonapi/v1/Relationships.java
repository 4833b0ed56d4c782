/*
 * Maps relationship names to Relationship objects; the whole map is read and replaced at once,
 * with no access by single name.
 */
package at.dradatro.server.comm.resources.data.jsonapi.v1;

import java.util.Map;

/**
 * The relationships of a resource, by name.
 */
public class Relationships {
    private Map<String, Relationship> relationship;

    public Map<String, Relationship> getRelationship() {
        return relationship;
    }

    public void setRelationship(Map<String, Relationship> relationship) {
        this.relationship = relationship;
    }
}
