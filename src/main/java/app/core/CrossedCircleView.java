/*
 * Custom view that draws a bordered, filled circle with an X across it, sized to sizeDp
 * density-independent pixels and placed by two RelativeLayout rules. The three paints are built
 * once in the constructor and reused on each draw.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

public final class CrossedCircleView extends View {
    private int sizeDp = 60;
    private boolean visible = true;
    private Paint outlinePaint = new Paint();
    private Paint fillPaint;
    private Paint crossPaint;

    private CrossedCircleView(Context context, byte unused) {
        super(context);
        this.outlinePaint.setColor(-3355444);
        this.outlinePaint.setStyle(Paint.Style.STROKE);
        this.outlinePaint.setStrokeWidth(3.0F);
        this.outlinePaint.setAntiAlias(true);
        this.fillPaint = new Paint();
        this.fillPaint.setColor(-1287371708);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setAntiAlias(true);
        this.crossPaint = new Paint();
        this.crossPaint.setColor(-1);
        this.crossPaint.setStyle(Paint.Style.STROKE);
        this.crossPaint.setStrokeWidth(6.0F);
        this.crossPaint.setAntiAlias(true);
        // The side in pixels is sizeDp times the screen density, so 60 at density 2.0 gives a 120
        // by 120 square.
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams((int)((float)this.sizeDp * displayMetrics.density), (int)((float)this.sizeDp * displayMetrics.density));
        params.addRule(10);
        params.addRule(11);
        this.setLayoutParams(params);
    }

    public CrossedCircleView(Context context) {
        this(context, (byte)0);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        if (this.visible) {
            // older platforms need software rendering on accelerated canvases
            if (canvas.isHardwareAccelerated() && Build.VERSION.SDK_INT < 17) {
                this.setLayerType(1, (Paint)null);
            }

            // Geometry follows the canvas rather than the view bounds: a 90 by 90 canvas gives
            // center 45 and radius 30, with the fill drawn at radius 28 inside the outline stroke.
            int size = Math.min(canvas.getWidth(), canvas.getHeight());
            int center = size / 2;
            int radius = center * 2 / 3;
            canvas.drawCircle((float)center, (float)center, (float)radius, this.outlinePaint);
            canvas.drawCircle((float)center, (float)center, (float)(radius - 2), this.fillPaint);
            // The cross spans the middle third, so with size 90 the lines run from (30,30) to
            // (60,60) and from (60,30) to (30,60).
            int third = size / 3;
            canvas.drawLine((float)third, (float)third, (float)(third * 2), (float)(third * 2), this.crossPaint);
            canvas.drawLine((float)(third * 2), (float)third, (float)third, (float)(third * 2), this.crossPaint);
        }

        super.onDraw(canvas);
    }
}
