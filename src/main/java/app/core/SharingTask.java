/*
 * Base for tasks that render against a frame registry keyed by long id; callers go through
 * shouldRender, which wraps the subclass's render.
 */
package app.core;

import android.support.v4.util.LongSparseArray;

public abstract class SharingTask {

	protected long position = 0;

	public long getPosition () {
		return position;
	}

	public abstract boolean render ( LongSparseArray<Frame> registry );
	public abstract void draw(HintQueue.CloseListener closeListener);

	public boolean shouldRender ( LongSparseArray<Frame> registry ) {
		// In screenshot mode render is never called and the task reports false.
		if ( AppEnvironment.getInstance().configuration.isScreenshotMode() ) return false;
		return render(registry);
	}

	public abstract void release();
	public Long[] getFrameIds() {
		return new Long[0];
	}

	public boolean isSeekable() {
		return false;
	}

}
