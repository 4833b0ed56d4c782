/*
 * Read-only list of measure groups; nothing shown fills it, so the getter returns null on a fresh
 * instance.
 */
package at.dradatro.server.comm.resources.data.user;

import java.util.List;

/**
 * The user's measurements on the server.
 */
public class BodyMeasurements {
    private List<MeasureGroup> measureGroups;

    public List<MeasureGroup> getMeasureGroups() {
        return measureGroups;
    }
}
