/*
 * One sport device entry as a read-only record, Serializable so it can sit in UserData's
 * sportDevices list when that profile is serialized. All fields are strings except updatedAt, a
 * boxed Long that stays null when absent.
 */
package at.dradatro.server.comm.resources.data.user.v2;

import java.io.Serializable;

/**
 * A sport device registered with the user's account.
 */
public class UserSportDevice implements Serializable {
    private String udid;
    private String name;
    private String family;
    private String vendor;
    private String version;
    private Long updatedAt;

    public String getUdid() {
        return udid;
    }

    public String getName() {
        return name;
    }

    public String getFamily() {
        return family;
    }

    public String getVendor() {
        return vendor;
    }

    public String getVersion() {
        return version;
    }

    public Long getUpdatedAt() {
        return updatedAt;
    }
}
