/*
 * Write-only description of the bought membership: a user id held as a String, a type and a
 * duration, each set through its own setter.
 */
package at.dradatro.server.comm.resources.data.gold;

/**
 * The gold membership bought.
 */
public class GoldProduct {
    private String userId;
    private String type;
    private Long duration;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }
}
