/*
 * A SurfaceView whose three constructors each mark its holder for push buffers, the surface type
 * older Android versions required for a camera preview; newer versions ignore this deprecated
 * setting.
 */
package com.dradatro.hr.api.cam;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CameraSurfaceView extends SurfaceView {
	
	public CameraSurfaceView(Context context) {
		super(context);
		setupSurface();
	}

	public CameraSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupSurface();
	}
	
	public CameraSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupSurface();
	}
	
	private void setupSurface() {
		/**
		 * Use push buffers for this surface.
		 */
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
}
