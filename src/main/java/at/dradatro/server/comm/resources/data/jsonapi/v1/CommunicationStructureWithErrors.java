/*
 * Adds a write-only errors list to the JSON:API document; data, included and their flags come
 * unchanged from the parent.
 */
package at.dradatro.server.comm.resources.data.jsonapi.v1;

import java.util.List;

/**
 * A JSON:API document that may also carry "errors".
 */
public class CommunicationStructureWithErrors<D extends BaseResource, I extends BaseResource> extends CommunicationStructure<D, I> {
    private List<CommunicationError> errors;

    public void setErrors(List<CommunicationError> errors) {
        this.errors = errors;
    }
}
