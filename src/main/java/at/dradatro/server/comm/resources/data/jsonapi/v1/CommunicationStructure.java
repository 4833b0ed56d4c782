package at.dradatro.server.comm.resources.data.jsonapi.v1;

import java.util.List;

/**
 * A JSON:API document: its "data" and "included" resources. Whether each is written as an array
 * or as a single object is a flag of its own, so an empty list can still go out as an array.
 */
public class CommunicationStructure<D extends BaseResource, I extends BaseResource> {
    private List<D> data;
    private List<I> included;
    /**
     * No shown method sets either flag, so a new instance reports false from hasManyData and
     * hasManyIncluded whatever its lists hold.
     */
    private boolean manyData;
    private boolean manyIncluded;

    public List<D> getData() {
        return data;
    }

    public void setData(List<D> data) {
        this.data = data;
    }

    public List<I> getIncluded() {
        return included;
    }

    public void setIncluded(List<I> included) {
        this.included = included;
    }

    public boolean hasManyData() {
        return manyData;
    }

    public boolean hasManyIncluded() {
        return manyIncluded;
    }
}
