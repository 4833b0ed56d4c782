/*
 * Carries both the formatted general message and the raw combined response, so receivers can use
 * the text directly or read other fields from the response.
 */
package app.core;

import at.dradatro.server.comm.resources.data.socialmedia.CombinedSocialMediaPostResponse;

/**
 * Sticky event: the web API answered with the post texts; text is the general share message,
 * already formatted.
 */
public final class SocialPostLoadedEvent {
    public final String text;
    public final CombinedSocialMediaPostResponse response;

    public SocialPostLoadedEvent(String text, CombinedSocialMediaPostResponse response) {
        this.text = text;
        this.response = response;
    }
}
