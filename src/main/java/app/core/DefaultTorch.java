/*
 * Sets the flash mode on the given camera parameters and reports whether the device lists a
 * matching supported mode.
 */
package app.core;

import android.hardware.Camera;

public final class DefaultTorch extends TorchController {
	 
	

	@Override
	public boolean setTorch(boolean newSetting,Camera.Parameters param) {
		if (newSetting) {
			param.set("flash-mode", "torch");
		}else{
			param.set("flash-mode", "off");
		}
		boolean sucess = true;
		// When turning on, torch is tried before on, and the mode found overwrites the value set
		// above; if neither is listed the result is false.
		if (newSetting) {
			String flashMode = findSupportedValue(param.getSupportedFlashModes(),
						Camera.Parameters.FLASH_MODE_TORCH,
						Camera.Parameters.FLASH_MODE_ON);
			sucess = (flashMode != null);
			if (sucess) {
				param.set("flash-mode", flashMode);
			}
		}else{
			sucess = (findSupportedValue(param.getSupportedFlashModes(),
					Camera.Parameters.FLASH_MODE_OFF)
				!= null);
		}
		return sucess;
	}
}
