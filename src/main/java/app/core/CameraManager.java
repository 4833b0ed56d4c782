package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Keeps one camera for the surface, feeds each preview frame to the listener and hands the buffer
 * back so the preview can reuse it.
 */
public final class CameraManager implements SurfaceHolder.Callback, PreviewCallback
{

	private Context 			context;
	private FrameListener 		listener;
	private boolean 			torchSupported;
	public Camera 				camera;
	public CameraConfigurator 	cameraConfig = new CameraConfigurator();
	private SurfaceHolder 		surfaceHolder;

	private boolean 			previewing;

	public boolean 				frontFacing;
	private Point 				previewSize;
	private boolean 			configured;

	public CameraManager(FragmentActivity context, FrameListener listener, boolean torchSupported)
	{
		this.listener 		= listener;
		this.torchSupported = torchSupported;
		this.context 		= context;
	}

	/*
	 * Open hardware camera if it is not open yet, bind the surface to the camera and
	 * configure the camera if not already done once.
	 */
	@SuppressLint("NewApi") synchronized public Point openDriver(SurfaceHolder surfaceHolder) throws Exception
	{
		// Holding the holder lets closeDriver remove the callback and lets startPreview2 check
		// whether the surface is still being created.
		this.surfaceHolder = surfaceHolder;
		surfaceHolder.addCallback(this);

		if (camera == null) {
			try {
				if (Build.VERSION.SDK_INT >= 9)
				{
					// Choose the camera by getting available Cameras
					int backCameraId = Integer.MIN_VALUE, frontCameraId = Integer.MIN_VALUE;
					CameraInfo info = new CameraInfo();
					int cameraCount = Camera.getNumberOfCameras();
					for (int i = 0; i < cameraCount; i++)
					{

						Camera.getCameraInfo(i, info);
						if (info.facing == CameraInfo.CAMERA_FACING_FRONT)
						{
							frontCameraId = i;
						}
						else if (info.facing == CameraInfo.CAMERA_FACING_BACK)
						{
							backCameraId = i;
						}
					}
					CameraSelection.CameraChoice choice = new CameraSelection.CameraChoice();
					// The back camera wins when there are both. If no camera is found, the choice
					// stays at cameraId 0 and frontFacing false.
					if (backCameraId != Integer.MIN_VALUE)
					{
						// prefer back camera
						choice.cameraId = backCameraId;
						choice.frontFacing = false;
					}
					else if (backCameraId == Integer.MIN_VALUE && frontCameraId != Integer.MIN_VALUE)
					{
						choice.cameraId = frontCameraId;
						choice.frontFacing = true;
					}
					frontFacing = choice.frontFacing;
					String c = "Camera open called:"+choice.cameraId;
					Logger.tag("DEBUG").debug(c);
					camera = Camera.open(choice.cameraId);
				}
				else
				{
					frontFacing = false;
					camera = Camera.open();
				}

			} catch (Exception e) {
				listener.onStop();
				throw e;
			}

			if (camera == null)
			{
				listener.onStop();
				throw new Exception("Camera is null");
			}
		}
		camera.setPreviewDisplay(surfaceHolder);

		// The preview size is chosen only on the first open. Later opens return the stored size
		// but still apply the parameters again.
		if (!configured)
		{
			configured = true;
			previewSize = cameraConfig.choosePreviewSize(camera);
		}

		if(!cameraConfig.applyParameters(camera,torchSupported)){
			//camera couldn't set preview parameters
			listener.onStop();
		}
		return previewSize;
	}

	/*
	 *  Release camera
	 */
	synchronized public void closeDriver() 
	{
		Logger.tag("CAMERA").debug("CameraManager::Close Driver");
		if (camera != null) {
			// The preview is stopped and the callback removed before release, so no frame arrives
			// for a camera that has already been released.
			camera.stopPreview();
			camera.setPreviewCallback(null);
			surfaceHolder.removeCallback(this);

			try {
				camera.setPreviewDisplay(null);
			} catch (IOException ex) {
				Logger.tag("CAMERA").error("closeDriver",ex);
			}

			camera.release();
			camera = null;
		}
	}

	/*
	 * Starts camera preview with only required number of buffers
	 */
	synchronized public boolean startPreview2()
	{
		
		// While the surface is still being created, retry from a background thread once it is done
		if(surfaceHolder.isCreating()){
			Logger.tag("CAMERA").warn("CameraManager::surface creating. do not start preview now..");
			new Thread(){
				@Override
				public void run() {
					while (surfaceHolder.isCreating()) {
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
						}
					}
					startPreview2();
				}
			}.start();
			
			return false;
		}
		
		if (camera != null)
		{
			Size size = camera.getParameters().getPreviewSize();
			// Each frame takes 12 bits per pixel. For example, 640x480 gives 460800 bytes.
			int frameSize = size.height * size.width * 12 / 8;
			int numBuffers = 16;

			// About 4 MB is shared among the buffers, with at least 1 and at most 16. At 460800
			// bytes per frame that gives 8 buffers.
			if (frameSize != 0) numBuffers = Math.max(Math.min(4000000 / frameSize, 16), 1);

			byte[] buffer;
			for (int k = 0; k < numBuffers; k++)
			{
				buffer = new byte[frameSize];
				camera.addCallbackBuffer(buffer);
			}

			camera.setPreviewCallbackWithBuffer(this);
			
			try{
				camera.startPreview();
				previewing = true;
			}
			catch (Exception e){
				Logger.tag("CAMERA").error("startPreview",e);
				return false;
			}
			
			return true;
		}
		else
		{
			Logger.tag("CAMERA").warn("CameraManager::Cannot start startPreview() becaue camera is null or already previewing");
			return false;
		}
	}

	synchronized public void stopPreview()
	{
		// Only a running preview is stopped, so calling this twice is harmless.
		if (camera != null && previewing)
		{
			camera.stopPreview();
			previewing = false;
		}
	}

	synchronized public boolean setTorch(boolean newSetting)
	{
		if(!torchSupported || camera==null){
			return false;
		}
		return CameraConfigurator.setTorch(camera, newSetting);
	}

	/*
	 * New frames from camera are received here
	 */
	@Override
	synchronized public void onPreviewFrame(byte[] frameData, Camera cam)
	{
		// The listener must finish with frameData before this returns, because the same array goes
		// straight back to the camera and is overwritten. Synchronized like closeDriver: the
		// listener's analysis thread may release the camera while a frame is being handed on.
		listener.onFrame(frameData);
		
		camera.addCallbackBuffer(frameData);// push buffer back for reuse by camera
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		return;
	}

	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

		// The state is saved before stopPreview clears it, so the preview restarts only if it was
		// running before.
		boolean wasPreviewing = previewing;

		stopPreview();// stop preview now

		// set new surfaceHolder
		try {

			if (camera != null)
			{

				camera.setPreviewDisplay(holder);
				camera.setPreviewCallback(this);
			}
		} catch (Exception e) {

			Logger.tag("CAMERA").error("CameraManager::Exception caused by setPreviewDisplay()",e);
			listener.onStop();
		}

		// restart preview
		if(wasPreviewing){
			// The torch is set before and after the restart, since stopping the preview can turn
			// the torch off.
			setTorch(true);//ensure torch is on after stopping camera
			startPreview2();
			setTorch(true);
		}
	}


	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

}
