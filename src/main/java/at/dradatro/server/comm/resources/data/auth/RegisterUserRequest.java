package at.dradatro.server.comm.resources.data.auth;

import at.dradatro.server.comm.resources.data.user.UserData;

import java.io.Serializable;

/**
 * Registration data; handed between screens as a Serializable.
 */
public class RegisterUserRequest implements Serializable {
    private UserData userData;
    private String email;

    public UserData getUserData() {
        return userData;
    }

    public String getEmail() {
        return email;
    }
}
