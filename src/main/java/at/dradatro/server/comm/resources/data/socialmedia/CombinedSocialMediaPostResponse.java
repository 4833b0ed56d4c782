/*
 * Post texts per network, plus a general share message and the raw answer text; all of it is
 * Serializable, so the whole object can be passed as one value. Every field has a setter, but this
 * class has no getter for the facebook post.
 */
package at.dradatro.server.comm.resources.data.socialmedia;

import java.io.Serializable;

/**
 * The posts for each network; the raw answer is kept for the Facebook post.
 */
public class CombinedSocialMediaPostResponse implements Serializable {
    private String generalShareMessage;
    /**
     * Kept as a single String; nothing in this class parses it or ties it to the typed posts
     * below.
     */
    private String rawResponse;
    private SocialMediaPostResponse facebook;
    private SocialMediaPostResponse twitter;
    private SocialMediaPostResponse gplus;

    public String getGeneralShareMessage() {
        return generalShareMessage;
    }

    public void setGeneralShareMessage(String generalShareMessage) {
        this.generalShareMessage = generalShareMessage;
    }

    public String getRawResponse() {
        return rawResponse;
    }

    public void setRawResponse(String rawResponse) {
        this.rawResponse = rawResponse;
    }

    public void setFacebook(SocialMediaPostResponse facebook) {
        this.facebook = facebook;
    }

    public SocialMediaPostResponse getTwitter() {
        return twitter;
    }

    public void setTwitter(SocialMediaPostResponse twitter) {
        this.twitter = twitter;
    }

    public SocialMediaPostResponse getGplus() {
        return gplus;
    }

    public void setGplus(SocialMediaPostResponse gplus) {
        this.gplus = gplus;
    }
}
