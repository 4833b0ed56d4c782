/*
 * Crops a Glide bitmap to a circle cut from the largest centred square of the source. The source
 * is painted through a clamped shader onto a square ARGB_8888 bitmap, reused from Glide's pool
 * when one is available. The disc is drawn with its radius reduced by inset.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public final class CircleCropTransformation extends BitmapTransformation {
    protected int inset = 0;

    @Override
    public final String getId() {
        // The cache key depends only on inset, so instances with the same inset share cached
        // results.
        return "" + inset;
    }

    @Override
    protected final Bitmap transform(BitmapPool pool, Bitmap bitmap, int outWidth, int outHeight) {
        // The requested outWidth and outHeight are ignored; the output side is always the source's
        // shorter side.
        return circleCrop(pool, bitmap, inset);
    }

    public CircleCropTransformation(Context context) {
        super(context);
    }

    private static Bitmap circleCrop(BitmapPool pool, Bitmap bitmap, int inset) {
        if (bitmap == null) return null;

        BitmapShader shader = new BitmapShader(bitmap,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        int sourceWidth = bitmap.getWidth();
        int sourceHeight = bitmap.getHeight();
        int size = Math.min(sourceWidth, sourceHeight);

        if (sourceHeight != sourceWidth) {
            // source isn't square, move viewport to center
            int x = (sourceWidth - size) / 2;
            int y = (sourceHeight - size) / 2;

            Matrix matrix = new Matrix();
            matrix.setTranslate(-x, -y);
            shader.setLocalMatrix(matrix);
        }

        // The pool can return null, so a fresh bitmap of the same size and config is allocated
        // then.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(shader);
        paint.setAntiAlias(true);
        float r = size / 2f;
        // The circle is centred on the square. With size 200 and inset 10, it has centre (100,100)
        // and radius 90, while inset 0 touches all four edges.
        canvas.drawCircle(r, r, r - inset, paint);

        return result;
    }
}
