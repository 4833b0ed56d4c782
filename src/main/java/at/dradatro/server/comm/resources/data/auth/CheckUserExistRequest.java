/*
 * Write-only request body that carries an email or a Facebook user id; it has setters and no
 * getters.
 */
package at.dradatro.server.comm.resources.data.auth;

/**
 * Asks the server whether a user exists, by email or by Facebook user id.
 */
public class CheckUserExistRequest {
    private String email;
    private Long fbUserId;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFbUserId(Long fbUserId) {
        this.fbUserId = fbUserId;
    }
}
