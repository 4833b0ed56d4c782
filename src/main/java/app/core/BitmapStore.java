/*
 * Declares a store that takes and puts bitmaps, derives string keys from them, and reports sizes.
 */
package app.core;

import android.graphics.Bitmap;

interface BitmapStore {
	Bitmap take(int width, int height, Bitmap.Config config);
	void put(Bitmap bitmap);
	Bitmap takeDirty();
	String makeKey(int width, int height, Bitmap.Config config);
	String keyOf(Bitmap bitmap);
	int getSize(Bitmap bitmap);
}
