/*
 * Configures a camera for pulse sampling. choosePreviewSize picks a preview resolution and keeps
 * it in previewSize. applyParameters then writes that size together with NV21 format, exposure
 * compensation and, on a Droid, a 20 fps rate. Device checks use the shared, lazily created
 * DeviceModel.instance. setTorch does not depend on that state and tries TorchController before
 * DefaultTorch.
 */
package app.core;

import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;

import java.util.Iterator;

public final class CameraConfigurator {
	
	public Point previewSize;
	
	/**
	 * Takes 176 x 144 if the camera lists it. Otherwise it takes the first size and replaces it
	 * with any later one smaller in both width and height, so 640x480, 320x240, 352x200 gives
	 * 320x240, since 352 is not below 320. With no list, the size stays 0 x 0.
	 */
	public final Point choosePreviewSize(Camera camera) {
		Camera.Parameters params = camera.getParameters();
		int w = 0;
		int h = 0;

		// take 176 * 144 if offered, else the smallest size
		if (params.getSupportedPreviewSizes() != null) {
			Iterator<Camera.Size> sizeIt = params.getSupportedPreviewSizes().iterator();

			while (sizeIt.hasNext()) {
				Camera.Size size = sizeIt.next();

				// prefered, 176 * 144
				if (size.width == 176 && size.height == 144) {
					w = size.width;
					h = size.height;
					break;
				} else {
					// select less size
					if (w == 0 || h == 0) {
						w = size.width;
						h = size.height;
					} else if (size.width < w &&
							size.height < h) {
						w = size.width;
						h = size.height;
					}
				}
			}
		}

		if (DeviceModel.instance == null) {
			DeviceModel.instance = new DeviceModel();
		}
		Point srcRes = null;
		// Device rules override the search: a Droid keeps the camera's current preview size, and a
		// Desire HD always gets 176 x 144.
		if (!DeviceModel.instance.isDroid()) {
			if (DeviceModel.instance == null) {
				DeviceModel.instance = new DeviceModel();
			}
			DeviceModel info = DeviceModel.instance;
			// Decided once from the model string and cached on the shared instance.
			if (info.isDesireHd == null) {
				if (!info.model.contains("desire hd")) {
					info.isDesireHd = false;
				} else {
					info.isDesireHd = true;
				}
			}
			if (info.isDesireHd) {
				srcRes = new Point(176, 144);
			} else {
				srcRes = new Point(w, h);
			}
		} else {
			srcRes = new Point(params.getPreviewSize().width, params.getPreviewSize().height);
		}
		previewSize = srcRes;

		return previewSize;
	}

	/**
	 * previewSize must be set first, as choosePreviewSize does, since it is read without a check.
	 * Returns false when there are no parameters or the camera rejects them.
	 */
	public final boolean applyParameters(Camera camera, boolean disableExposure) {
		// get driver parameters
		Camera.Parameters params = camera.getParameters();
		if (params == null) {
			Logger.forTag("CAMERA").error("Device error: no camera parameters are available.");
			return false;
		}

		// config camera params
		params.setPreviewFormat(ImageFormat.NV21);
		params.setPreviewSize(previewSize.x, previewSize.y);

		// Below API 8 with disableExposure set, neither branch runs and exposure stays as it is.
		if (Build.VERSION.SDK_INT >= 8 && disableExposure) {
			// reset exposure compensation
			new Api8Marker();
			int i = params.getMinExposureCompensation();
			if (i != 0) {
				params.setExposureCompensation(0);
			}
		} else if (!disableExposure) {
			int min = params.getMinExposureCompensation();
			int max = params.getMaxExposureCompensation();

			if (min == 0 && max == 0) {
				String s = "Camera does not support exposure compensation";
				Logger.forTag("CAMERA").debug(s);
			} else {
				float step = params.getExposureCompensationStep();
				final float f$EXPOSURE_COMPENSATION_LEVEL = 0;
				final float f$EXPOSURE_COMPENSATION_DEFAULT = 2;
				// disableExposure is false here, so the level is 2 / step capped at max: a step of
				// 0.5 gives min(4, max).
				int i = disableExposure ? Math.max((int) (f$EXPOSURE_COMPENSATION_LEVEL / step),min) : Math.min((int) (f$EXPOSURE_COMPENSATION_DEFAULT / step), max);
				Logger.forTag("CAMERA").debug("Setting exposure compensation to " + i + " / " + (i * step));
				params.setExposureCompensation(i);
			}
		}

		if (DeviceModel.instance == null) {
			DeviceModel.instance = new DeviceModel();
		}
		if (DeviceModel.instance.isDroid()) {
			try {
				params.setPreviewFrameRate(20);
			} catch (Exception e) {
				Logger.forTag("CAMERA").error("Device error: camera preview frameRate cant be set", e);
			}
		}
		
		try {
			camera.setParameters(params);
			return true;
		} catch (Exception ex) {
			Logger.forTag("CAMERA").error("Device error: camera parameters cant be set", ex);
		}

		return false;
	}
	
	/**
	 * Both torch attempts edit params, which are applied even if both fail; an exception gives
	 * false.
	 */
	public static boolean setTorch(Camera camera, boolean finger) {
		try {
			final Camera.Parameters params = camera.getParameters();
			boolean success = TorchController.create().setTorch(finger, params);
			if (!success) {
				Logger.forTag("ILight").warn("Manufacturer specific didnt work, use default");
				DefaultTorch ils = new DefaultTorch();
				success = ils.setTorch(finger, params);
			}

			Logger.forTag("CAMERA").error("doSetTorch:" + success);
			camera.setParameters(params);
			return success;
		} catch (Exception e) {
			Logger.forTag("CAMERA").error("setTorch", e);
		}
		return false;
	}

}
