/*
 * Write-only request for a post text by key, with a parameter map kept by reference.
 */
package at.dradatro.server.comm.resources.data.socialmedia;

import java.util.Map;

/**
 * Asks the server for the text of a post.
 */
public class CombinedSocialMediaRequest {
    private String postKey;
    /**
     * Values are Object, so entries of any type go in unchecked.
     */
    private Map<String, Object> parameters;

    public void setPostKey(String postKey) {
        this.postKey = postKey;
    }

    public void setParameters(Map<String, Object> parameters) {
        this.parameters = parameters;
    }
}
