/*
 * Two read-only connection flags for partner services; with only getters, each stays null unless
 * field-level deserialization fills it.
 */
package at.dradatro.server.comm.resources.data.user;

/**
 * The user's connections to partner services.
 */
public class UserSettings {
    private Boolean myFitnessPalConnected;
    private Boolean jawboneConnected;

    public Boolean getMyFitnessPalConnected() {
        return myFitnessPalConnected;
    }

    public Boolean getJawboneConnected() {
        return jawboneConnected;
    }
}
