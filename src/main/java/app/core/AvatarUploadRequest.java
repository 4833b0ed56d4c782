/*
 * Converter for an avatar upload: the file given at construction is wrapped in an
 * UploadAvatarRequest each time the request is built, and the JSON reply is parsed into
 * UploadAvatarResponse.
 */
package app.core;

import at.dradatro.server.comm.resources.data.user.UploadAvatarRequest;
import at.dradatro.server.comm.resources.data.user.UploadAvatarResponse;

import java.io.File;

public final class AvatarUploadRequest implements Converter
{
    final File avatarFile;
    
    public AvatarUploadRequest(final File avatarFile) {
        this.avatarFile = avatarFile;
    }
    
    @Override
    public final Object createRequest() {
        final UploadAvatarRequest uploadAvatarRequest = new UploadAvatarRequest();
        uploadAvatarRequest.setFile(this.avatarFile);
        return uploadAvatarRequest;
    }
    
    @Override
    public final Object parse(final String s) {
        return WebserviceHelper.parseJson(s, UploadAvatarResponse.class);
    }
}
