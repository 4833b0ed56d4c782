/*
 * Carries one measurement session as received from the server; every number is a boxed Long, so an
 * absent value stays null instead of becoming 0.
 */
package at.dradatro.server.comm.resources.data.user;

/**
 * One measurement session: server id, time, deletion time, the server's change time and its values.
 */
public class MeasureGroup {
    private Long id;
    private Long date;
    private Long deletedAt;
    private Long updatedAt;
    private MeasureData measures;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    /**
     * deletedAt and updatedAt have no setters, so only field-level mapping of received data can
     * fill them.
     */
    public Long getDeletedAt() {
        return deletedAt;
    }

    public Long getUpdatedAt() {
        return updatedAt;
    }

    public MeasureData getMeasures() {
        return measures;
    }

    public void setMeasures(MeasureData measures) {
        this.measures = measures;
    }
}
