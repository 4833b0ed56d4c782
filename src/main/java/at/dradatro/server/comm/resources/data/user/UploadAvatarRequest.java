/*
 * Names the avatar to upload by java.io.File, which holds a path, not the image bytes.
 */
package at.dradatro.server.comm.resources.data.user;

import java.io.File;

/**
 * The avatar file to upload.
 */
public class UploadAvatarRequest {
    private File file;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
}
