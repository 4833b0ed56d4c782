/*
 * Registration data gathered through setters and read back through getters, except the password,
 * which can be set but has no getter.
 */
package at.dradatro.server.comm.resources.data.auth;

import at.dradatro.server.comm.resources.data.user.UserData;

import java.io.Serializable;

/**
 * Registration data; handed between screens as a Serializable.
 */
public class RegisterUserRequest implements Serializable {
    /**
     * Java serialization writes this field as well, so writing the request fails if it holds a
     * non-null UserData that is not Serializable.
     */
    private UserData userData;
    private String email;
    private String password;

    public UserData getUserData() {
        return userData;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
