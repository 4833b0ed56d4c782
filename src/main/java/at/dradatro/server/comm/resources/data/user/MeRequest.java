/*
 * Write-only users/me body with one nullable Long routesUpdatedAt value.
 */
package at.dradatro.server.comm.resources.data.user;

/**
 * Request of users/me.
 */
public class MeRequest {
    private Long routesUpdatedAt;

    public void setRoutesUpdatedAt(Long routesUpdatedAt) {
        this.routesUpdatedAt = routesUpdatedAt;
    }
}
