/*
 * Lets the user pick a square region of the displayed bitmap and saves that region as a JPEG.
 * updateCropRect reads the image matrix to find where the bitmap sits on screen and centers a
 * default square there. onTouchEvent moves or resizes that square in view coordinates, and onDraw
 * shades everything outside it. saveCrop maps the square back through the same matrix into bitmap
 * pixels. The static helpers compute a decode sample size and read the EXIF rotation of an image
 * file.
 */
package com.dradatro.android.common.ui.layout;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class CropView extends ImageView {
    /**
     * Screen bounds of the scaled bitmap. It stays null until updateCropRect has run with a
     * drawable set.
     */
    private Rect imageRect;
    private Rect cropRect;
    private Paint fillPaint;
    private Paint shadowPaint;
    private Paint borderPaint;
    private boolean resizing;
    private boolean dragging;
    private int handleRadius;
    /**
     * Touch target around the crop square's bottom-right corner. It is rebuilt only in
     * updateCropRect and on ACTION_UP.
     */
    private Rect handleRect;
    /**
     * Pointer position and crop top-left corner recorded at ACTION_DOWN. A drag offsets the
     * original corner by the pointer's total movement instead of adding up per-move deltas.
     */
    private Point dragStart;
    private Point dragOrigin;
    private Paint handlePaint;
    private Paint gridPaint;

    public CropView(Context context, AttributeSet atts) {
        super(context, atts);
        init();
    }
    public CropView(Context context){
        super(context);
        init();
    }

    public CropView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setBackgroundColor(Color.argb(10, 0, 0, 0));
        Resources res = getResources();

        fillPaint = new Paint();
        fillPaint.setColor(Color.argb(100, 255, 255, 255));
        fillPaint.setStyle(Paint.Style.FILL);

        shadowPaint = new Paint();
        shadowPaint.setColor(Color.argb(175, 0, 0, 0));
        shadowPaint.setStyle(Paint.Style.FILL);

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, res.getDisplayMetrics()));

        handleRect = new Rect();
        cropRect = new Rect();
        cropRect.setEmpty();
        dragStart = new Point();
        dragOrigin = new Point();

        handlePaint = new Paint();
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setColor(Color.WHITE);
        handlePaint.setAntiAlias(true);

        gridPaint = new Paint();
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, res.getDisplayMetrics()));
        gridPaint.setColor(Color.argb(100, 255, 255, 255));

        // Half of a 32dp diameter. Example: at density 2, 32dp is 64 px, so the radius is 32 px.
        handleRadius = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, res.getDisplayMetrics())/2f);
    }

    /**
     * Returns false when there is no drawable or no crop square, and also when anything in the try
     * block throws. A successful save returns true.
     */
    public final boolean saveCrop(File file) {
        if (getDrawable() == null || cropRect.isEmpty())
            return false;

        try {
            float[] values = new float[9];
            getImageMatrix().getValues(values);

            int offsetX = Math.round(values[Matrix.MTRANS_X]);
            int offsetY = Math.round(values[Matrix.MTRANS_Y]);

            // Assumes the drawable is a BitmapDrawable; any other drawable type throws here and
            // the method returns false.
            Bitmap image = ((BitmapDrawable)getDrawable()).getBitmap();

            // Converts view coordinates to bitmap pixels by removing the matrix translation and
            // dividing by its scale. Example: translation 40 and scale 0.5 turn a crop left edge
            // at 140 into bitmap column (140-40)/0.5 = 200.
            Bitmap sub = Bitmap.createBitmap(
                    image,
                    Math.round((cropRect.left-offsetX)/values[Matrix.MSCALE_X]),
                    Math.round((cropRect.top-offsetY)/values[Matrix.MSCALE_Y]),
                    Math.round(cropRect.width()/values[Matrix.MSCALE_X]),
                    Math.round(cropRect.height()/values[Matrix.MSCALE_Y]),
                    null,
                    false);

            OutputStream out = new FileOutputStream(file);
            sub.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            sub.recycle();

            invalidate();

            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void invalidate(int l, int t, int r, int b) {
        super.invalidate(l,t,r,b);
        updateCropRect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // In the layout editor a crossed rectangle is drawn as a placeholder outline.
        if (isInEditMode()) {
            int strokeWidth = (int) (borderPaint.getStrokeWidth());
            canvas.drawLine(strokeWidth, strokeWidth, getWidth()-strokeWidth, getHeight()-strokeWidth, borderPaint);
            canvas.drawLine(strokeWidth, getHeight()-strokeWidth, getWidth()-strokeWidth, strokeWidth, borderPaint);

            canvas.drawRect(strokeWidth, strokeWidth, getWidth()-strokeWidth, getHeight()-strokeWidth, borderPaint);
        }
        
        if (getDrawable() == null || cropRect.isEmpty())
            return;

        // These four shadow rectangles together cover everything outside the crop square:
        // full-width bands above and below it, and strips to its left and right between its top
        // and bottom.
        canvas.drawRect(0, 0, getWidth(), cropRect.top, shadowPaint);
        canvas.drawRect(0, cropRect.bottom, getWidth(), getHeight(), shadowPaint);
        canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, shadowPaint);
        canvas.drawRect(cropRect.right, cropRect.top, getWidth(), cropRect.bottom, shadowPaint);

        // The variable holds a third of the width here and a third of the height below. Example: a
        // 300 px wide square gets vertical lines at left+100 and left+200.
        int offsetY = cropRect.width()/3;
        canvas.drawLine(cropRect.left+offsetY, cropRect.top, cropRect.left+offsetY, cropRect.bottom, gridPaint);
        canvas.drawLine(cropRect.left+2*offsetY, cropRect.top, cropRect.left+2*offsetY, cropRect.bottom, gridPaint);

        offsetY = cropRect.height()/3;
        canvas.drawLine(cropRect.left, cropRect.top+offsetY, cropRect.right, cropRect.top+offsetY, gridPaint);
        canvas.drawLine(cropRect.left, cropRect.top+2*offsetY, cropRect.right, cropRect.top+2*offsetY, gridPaint);

        canvas.drawRect(cropRect, borderPaint);

        // The filled circle marks the resize handle at the bottom-right corner.
        canvas.drawCircle(cropRect.right, cropRect.bottom, handleRadius, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Returning true for every event keeps this view receiving the rest of the gesture after
        // ACTION_DOWN.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A hit on the handle takes priority over a hit inside the square, because the
                // handle area overlaps the square's corner.
                if (handleRect.contains(x,y)) {
                    resizing = true;
                }
                else if (cropRect.contains(x,y)){
                    dragging = true;

                    dragStart.x = x;
                    dragStart.y = y;

                    dragOrigin.x = cropRect.left;
                    dragOrigin.y = cropRect.top;
                }
                break;
            case MotionEvent.ACTION_UP:
                resizing = false;
                dragging = false;

                // The handle area is a square four radii wide, centered on the crop square's
                // current bottom-right corner.
                handleRect.left   = cropRect.right - handleRadius*2;
                handleRect.right  = cropRect.right + handleRadius*2;
                handleRect.top    = cropRect.bottom - handleRadius*2;
                handleRect.bottom = cropRect.bottom + handleRadius*2;
                break;
            case MotionEvent.ACTION_MOVE:
                if (resizing) {
                    // The new size is the smaller of the pointer's distances from the top-left
                    // corner, so the crop region stays square. Its size never drops below 300 px.
                    // Example: top-left at (100,100) and pointer at (500,450) give a size of 350,
                    // so right and bottom both become 450.
                    if (imageRect.contains(x,y)) {
                    int offsetX = x-cropRect.left;
                    int offsetY = y-cropRect.top;
                    int resize = Math.min(offsetX, offsetY);
                    boolean invalidate = false;
                    if (x+resize > cropRect.left) {
                        invalidate = true;
                        cropRect.right = cropRect.left + Math.max(resize, 300);
                    }
                    if (y+resize > cropRect.top) {
                        invalidate = true;
                        cropRect.bottom = cropRect.top + Math.max(resize, 300);
                    }
                    if (invalidate)
                        invalidate();
                    }
                }
                else if (dragging){
                    int offsetX = x-dragStart.x;
                    int offsetY = y-dragStart.y;

                    // The new corner is clamped so the square stays inside imageRect. Example:
                    // imageRect spans x 0 to 1000, the width is 300, and the origin is 600; a +200
                    // drag gives 800, which is clamped to 700.
                    int newLeft = Math.min(Math.max(dragOrigin.x+offsetX, imageRect.left), imageRect.right-cropRect.width());
                    int newTop = Math.min(Math.max(dragOrigin.y+offsetY, imageRect.top), imageRect.bottom-cropRect.height());

                    cropRect.offsetTo(newLeft, newTop);
                    invalidate();
                }

                break;
        }
        return true;
    }

    public final void updateCropRect() {
        if (getDrawable() == null) 
            return;
        
        float[] values = new float[9];
        getImageMatrix().getValues(values);

        int offsetX = Math.round(values[Matrix.MTRANS_X]);
        int offsetY = Math.round(values[Matrix.MTRANS_Y]);

        // The matrix translation gives the image's top-left on screen, and intrinsic size times
        // scale gives its displayed size.
        imageRect = new Rect(
                offsetX,
                offsetY,
                Math.round(offsetX + getDrawable().getIntrinsicWidth()*values[Matrix.MSCALE_X]),
                Math.round(offsetY + getDrawable().getIntrinsicHeight()*values[Matrix.MSCALE_Y])
                );

        int centerX  = imageRect.left + imageRect.width()/2;
        int centerY = imageRect.top + imageRect.height()/2;

        // The default crop is a square three quarters of the image's shorter side, centered on the
        // image. Example: an 800x600 image drawn at (0,100) has center (400,400) and size 450, so
        // the crop spans 175 to 625 on both axes.
        int cropSize = Math.min(imageRect.right - imageRect.left, imageRect.bottom - imageRect.top)*3/4;
        cropRect.left   = centerX - cropSize/2;
        cropRect.right  = centerX + cropSize/2;
        cropRect.top    = centerY - cropSize/2;
        cropRect.bottom = centerY + cropSize/2;

        handleRect.left   = cropRect.right - handleRadius*2;
        handleRect.right  = cropRect.right + handleRadius*2;
        handleRect.top    = cropRect.bottom - handleRadius*2;
        handleRect.bottom = cropRect.bottom + handleRadius*2;
    }

    /**
     * Returns 1 unless one side exceeds both requested sizes. Otherwise it returns the larger
     * rounded-up ratio. Example: 4000x3000 with 1000x1000 requested gives ceil(4)=4 and ceil(3)=3,
     * so 4.
     */
    public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;

        if ((width > reqWidth && width > reqHeight)
                || (height > reqHeight && height > reqWidth)) {
            int widthSample =(int) Math.ceil((float)width/reqWidth);
            int heightSample = (int) Math.ceil((float)height/reqHeight);
                    
            inSampleSize = Math.max(widthSample, heightSample);            
        }

        return inSampleSize;
    }

    /**
     * Maps the EXIF orientation tag to degrees: 180 gives -180, 90 gives 90, and 270 gives -90.
     * Any other value, a missing tag, or any exception while reading the file gives 0.
     */
    public static int getExifRotation(String filename) {
        ExifInterface exif;
        try {
            exif = new ExifInterface(filename);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_180:
                return -180;
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return -90;
            }
        } catch (Exception e) {}

        return 0;
    }
}
