/*
 * Write-only email-and-password login body filled through setters; the password is held as a plain
 * String field.
 */
package at.dradatro.server.comm.resources.data.auth;

import java.util.List;

/**
 * Login with email and password.
 */
public class LoginUserRequest {
    private String email;
    private String password;
    private List<String> additionalAttributes;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Keeps the caller's list by reference rather than copying it.
     */
    public void setAdditionalAttributes(List<String> additionalAttributes) {
        this.additionalAttributes = additionalAttributes;
    }
}
