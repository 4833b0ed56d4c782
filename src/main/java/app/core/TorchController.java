/*
 * Picks a torch implementation by device maker and gives subclasses a helper for choosing a
 * supported mode.
 */
package app.core;

import android.hardware.Camera;
import android.os.Build;

import java.util.List;

public abstract class TorchController
{
	
	/**
	 * Returns the first desired value found in available, in argument order, or null if none
	 * matches or available is null.
	 */
	protected static String findSupportedValue(List<String> available, String... desiredValues) {
		String result = null;
		if (available != null) {
			for (String desiredValue : desiredValues) {
				if (available.contains(desiredValue)) {
					result = desiredValue;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * A maker name containing HTC in any case gets HtcTorch; anything else, a null name or an
	 * exception falls back to DefaultTorch.
	 */
	public static TorchController create()
	{
		try {
			if (Build.MANUFACTURER != null)
			{
				
				if (Build.MANUFACTURER.toUpperCase().contains("HTC"))
				{
					String c = Build.MANUFACTURER+" "+Build.DEVICE;
					Logger.tag("ILight").info(c);
					//try htc
					return new HtcTorch();
				}
					Logger.tag("ILight").info("Use default API calls for torch");
			}
			else 
			{				
				Logger.tag("ILight").info("Use default API calls for torch, because manufacturer is null");			
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return new DefaultTorch();
	}

	public abstract boolean setTorch(boolean newSetting,Camera.Parameters param);
}
