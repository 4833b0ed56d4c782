package app.core;

import android.annotation.TargetApi;

/**
 * Choose the camera by getting available Cameras
 */
@TargetApi(9)
public final class CameraSelection {
	/**
	 * A plain holder for the chosen camera id and which way it faces.
	 */
	public static final class CameraChoice
	{
		public int cameraId;
		public boolean frontFacing;
	}
	
}
