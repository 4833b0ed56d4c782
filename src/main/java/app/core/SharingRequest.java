/*
 * Converter for a social media share: the post key and parameters from SharingInfo are copied into
 * a CombinedSocialMediaRequest, and the reply is parsed into CombinedSocialMediaPostResponse with
 * the raw body attached.
 */
package app.core;

import at.dradatro.server.comm.resources.data.socialmedia.CombinedSocialMediaPostResponse;
import at.dradatro.server.comm.resources.data.socialmedia.CombinedSocialMediaRequest;

public final class SharingRequest implements Converter
{
    final SharingInfo sharingInfo;
    
    public SharingRequest(final SharingInfo sharingInfo) {
        this.sharingInfo = sharingInfo;
    }
    
    @Override
    public final Object createRequest() {
        final CombinedSocialMediaRequest combinedSocialMediaRequest = new CombinedSocialMediaRequest();
        combinedSocialMediaRequest.setPostKey(this.sharingInfo.postKey);
        combinedSocialMediaRequest.setParameters(this.sharingInfo.parameters);
        return combinedSocialMediaRequest;
    }
    
    @Override
    public final Object parse(final String s) {
        // parseJson returns null for an empty or malformed body, and null is then returned as a
        // failed response.
        final CombinedSocialMediaPostResponse combinedSocialMediaPostResponse = WebserviceHelper.parseJson(s, CombinedSocialMediaPostResponse.class);
        if (combinedSocialMediaPostResponse == null) {
            return null;
        }
        // Stores the original JSON text on the response next to the parsed fields.
        combinedSocialMediaPostResponse.setRawResponse(s);
        return combinedSocialMediaPostResponse;
    }
}
