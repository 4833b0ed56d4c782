package at.dradatro.server.comm.resources.data.user;

/**
 * Answer of the avatar upload.
 */
public class UploadAvatarResponse {
}
