package at.dradatro.server.comm.resources.data.auth;

/**
 * Answer of the user-exists check.
 */
public class CheckUserExistResponse {
}
