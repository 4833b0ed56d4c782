/*
 * Holds the ratio settings, read from XML by readAttributes or set through the public fields.
 * measure turns a given width or height into a size that keeps the ratio. It leaves the result in
 * measuredWidth and measuredHeight for the caller to apply.
 */
package app.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * Reshapes a measured size to a width:height ratio. The fixed dimension keeps its size and the
 * other one follows the ratio, plus the status bar height when addStatusBar is set.
 */
public final class RatioMeasurer {
    public final Context context;
    public boolean fixedWidth = true;
    public float widthRatio = 1.0f;
    public float heightRatio = 1.0f;
    public boolean addStatusBar;
    public int measuredWidth;
    public int measuredHeight;

    public RatioMeasurer(Context context) {
        this.context = context;
    }

    /**
     * Reads the view's ratio attributes; the indices name them inside the styleable. A fixed
     * dimension of 0 is the width, 1 the height.
     */
    public void readAttributes(AttributeSet attrs, int[] styleable, int fixedDimensionIndex, int widthRatioIndex, int heightRatioIndex, int addStatusBarIndex) {
        TypedArray a = context.obtainStyledAttributes(attrs, styleable);
        // Any value other than 0 makes the height the fixed dimension. A missing attribute reads
        // as 0, which is the width.
        fixedWidth = a.getInt(fixedDimensionIndex, 0) == 0;
        // A missing ratio attribute keeps the current value, which is 1.0 unless it was set
        // earlier.
        widthRatio = a.getFloat(widthRatioIndex, widthRatio);
        heightRatio = a.getFloat(heightRatioIndex, heightRatio);
        addStatusBar = a.getBoolean(addStatusBarIndex, addStatusBar);
        a.recycle();
    }

    /**
     * Example: a fixed width of 300 with a 16:9 ratio gives 300 x 168.
     */
    public void measure(int width, int height) {
        // scaleFactor is the size of one ratio unit. With a fixed height of 900 and a 16:9 ratio
        // it is 100, which gives 1600 x 900.
        float scaleFactor = fixedWidth ? width / widthRatio : height / heightRatio;
        measuredWidth = (int) (widthRatio * scaleFactor);
        int statusBarHeight = 0;
        if (addStatusBar) {
            // The height is looked up by name among the platform's own dimension resources. If no
            // such resource exists, the id is 0 and nothing is added.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            statusBarHeight = resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
        }
        // The status bar height is added after scaling, so it does not change the ratio part. The
        // cast truncates, so 168.75 becomes 168.
        measuredHeight = (int) (heightRatio * scaleFactor + statusBarHeight);
    }
}
