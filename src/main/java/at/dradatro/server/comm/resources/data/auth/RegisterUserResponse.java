package at.dradatro.server.comm.resources.data.auth;

/**
 * Answer of the registration.
 */
public class RegisterUserResponse {
}
