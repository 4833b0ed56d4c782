/*
 * Read-only v2 login answer: a nested Me with the registered flag, and an access token; no shown
 * code writes either.
 */
package at.dradatro.server.comm.resources.data.auth.v2;

/**
 * Answer of a v2 login, also read from the body of a 403.
 */
public class LoginV2Response {
    private Me me;
    private String accessToken;

    public Me getMe() {
        return me;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * The logged-in user as the server sees it.
     */
    public static class Me {
        private Boolean registered;

        /**
         * Returns the wrapper, so unboxing a missing value into a boolean throws
         * NullPointerException.
         */
        public Boolean getRegistered() {
            return registered;
        }
    }
}
