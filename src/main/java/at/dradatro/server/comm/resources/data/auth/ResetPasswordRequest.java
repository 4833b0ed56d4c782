/*
 * Write-only body holding one email, set through its only method.
 */
package at.dradatro.server.comm.resources.data.auth;

/**
 * Request that carries only the user's email.
 */
public class ResetPasswordRequest {
    private String email;

    public void setEmail(String email) {
        this.email = email;
    }
}
