/*
 * Glide transformation that scales a bitmap to fill the target size and crops the overflow evenly
 * from both sides. It draws into a bitmap taken from the pool or newly created, and returns a
 * bitmap already at the target size as is.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public final class CenterCrop extends BitmapTransformation {
	public CenterCrop(BitmapPool bitmapPool) {
		super(bitmapPool);
	}

	@Override
	protected final Bitmap transform(BitmapPool pool, Bitmap inBitmap, int width, int height) {
		Bitmap pooledBitmap;
		Bitmap outBitmap = pooledBitmap = pool.get(width, height,
				inBitmap.getConfig() != null ? inBitmap.getConfig() : Bitmap.Config.ARGB_8888);
		Bitmap result = inBitmap;
		if(inBitmap == null) {
			result = null;
		}
		else if(inBitmap.getWidth() != width || inBitmap.getHeight() != height) {
			float dx = 0.0f;
			float dy = 0.0f;
			Matrix matrix = new Matrix();
			float scale;
			// Compares aspect ratios without division: a relatively wider input is scaled to the
			// target height and cropped horizontally. For 200x100 into 100x100, scale is 1 and dx
			// is -50.
			if(inBitmap.getWidth() * height > inBitmap.getHeight() * width) {
				scale = (float)height / inBitmap.getHeight();
				dx = (width - inBitmap.getWidth() * scale) * 0.5f;
			}
			else {
				scale = (float)width / inBitmap.getWidth();
				dy = (height - inBitmap.getHeight() * scale) * 0.5f;
			}
			matrix.setScale(scale, scale);
			// Offsets are rounded to whole pixels by adding 0.5 and truncating.
			matrix.postTranslate((int)(0.5f + dx), (int)(0.5f + dy));
			if(outBitmap == null) {
				outBitmap = Bitmap.createBitmap(width, height,
						inBitmap.getConfig() != null ? inBitmap.getConfig() : Bitmap.Config.ARGB_8888);
			}
			// setHasAlpha needs API 12; it carries the input's alpha flag over to the reused or
			// new bitmap.
			if(Build.VERSION.SDK_INT >= 12 && outBitmap != null) {
				outBitmap.setHasAlpha(inBitmap.hasAlpha());
			}
			// 6 = FILTER_BITMAP_FLAG | DITHER_FLAG
			new Canvas(outBitmap).drawBitmap(inBitmap, matrix, new Paint(6));
			result = outBitmap;
		}
		// hand an unused pooled bitmap back, or free it
		if(pooledBitmap != null && pooledBitmap != result && !pool.put(pooledBitmap)) {
			pooledBitmap.recycle();
		}
		return result;
	}

	@Override
	public final String getId() {
		return "CenterCrop.com.bumptech.glide.load.resource.bitmap";
	}
}
