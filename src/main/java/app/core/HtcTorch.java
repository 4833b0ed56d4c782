/*
 * Switches the flashlight by writing a brightness value to a sysfs file when that file exists and
 * is readable and writable, and otherwise by calling a hardware service reached through
 * reflection. Either path returns true when the write or call completes and false on any failure.
 */
package app.core;

import android.hardware.Camera;
import android.os.IBinder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class HtcTorch  extends TorchController
{

    private Object service;
	private Method setBrightnessMethod;

	@Override
	public boolean setTorch(boolean newSetting,Camera.Parameters param)
	{
		// try default device file
		File brightnessFile = new File("/sys/devices/platform/flashlight.0/leds/flashlight/brightness");
		
		// check if version is writable and readable
		if (brightnessFile.exists() && brightnessFile.canRead() && brightnessFile.canWrite()) {

			if (newSetting) {
				return writeBrightness(127, brightnessFile); // set max brightness                          

			} else {
				return writeBrightness(0,brightnessFile); //turn flash off
			}
		}
		
		//continue to use htc api
		try
		{
			// The service and its method are looked up again on every call and kept in fields only
			// for setHtcBrightness; any missing class or method, or a failed call, lands in the
			// catch and gives false.
			Class<?> serviceMgr = Class.forName("android.os.ServiceManager"); 

			Method getService = serviceMgr.getMethod("getService", String.class); 
			Object oRemoteService = getService.invoke(null, "htchardware");


			Class<?> cStub = Class.forName("android.os.IHtcHardwareService$Stub"); 
			Method asInterface = cStub.getMethod("asInterface", IBinder.class); 
			service = asInterface.invoke(null, oRemoteService);
			setBrightnessMethod = service.getClass().getMethod("setFlashlightBrightness", int.class);			
			if (newSetting) {
				return setHtcBrightness(127); // set max brightness        

			} else {
				return setHtcBrightness(0); //turn flash off
			}
		}
		catch(Throwable e)
		{
			return false;
		}
	}



	/**
	 * Needs service and setBrightnessMethod already set, as setTorch does just before calling it;
	 * reflection exceptions pass to the caller.
	 */
	private boolean setHtcBrightness(int brightness) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException
	{
		setBrightnessMethod.invoke(service, brightness);
		return true;
	}

	/**
	 * Writes the number as decimal text into the file; an IOException is printed and gives false.
	 */
	private static boolean writeBrightness(int brightness, File brightnessFile) {
		FileWriter bw;
		try {		
			bw = new FileWriter(brightnessFile);

			bw.write(Integer.toString(brightness));
			bw.flush();
			bw.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}


}
