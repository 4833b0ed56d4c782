/*
 * Mutable message and URL of one network's post, with a getter and a setter for each; being
 * Serializable lets it be written inside the combined answer.
 */
package at.dradatro.server.comm.resources.data.socialmedia;

import java.io.Serializable;

/**
 * The post for one network.
 */
public class SocialMediaPostResponse implements Serializable {
    private String message;
    private String url;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
