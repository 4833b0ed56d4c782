/*
 * A full-size overlay that points at a target view with a bullseye and a text annotation, and
 * dismisses itself on touch. ShowTargetRunnable writes the target's centre into targetPoint in
 * this view's coordinates and requests layout, then BubbleAnimationRunnable reveals both children.
 * onSizeChanged splits the view into a 3 by 2 grid. onLayout centres the bullseye on targetPoint
 * and places the annotation below or above it depending on the grid cell, with a matching
 * background and anchors. hide notifies the listener, animates out, then posts
 * RemoveBubbleRunnable.
 */
package com.dradatro.android.common.ui.view.bubble;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.core.BubbleViewAnimator;
import com.dradatro.android.heartrate.R;

public class BubbleView extends FrameLayout implements View.OnClickListener {
    /**
     * These are the six cells of a 3-column by 2-row grid, set in onSizeChanged and tested against
     * targetPoint in order by onLayout.
     */
    private Rect topLeftRect;
    private Rect topCenterRect;
    private Rect topRightRect;

    private Rect bottomLeftRect;
    private Rect bottomCenterRect;
    private Rect bottomRightRect;

    /**
     * Holds -8dp in pixels. Because it is negative, it pulls the annotation 8dp toward the target
     * in both the above and below placements.
     */
    private int offset;
    /**
     * Each anchor is 0, 0.5 or 1 and marks which edge of the annotation faces the target. onLayout
     * sets them and hide passes them to BubbleViewAnimator.
     */
    float verticalAnchor;
    float horizontalAnchor;

    /**
     * Holds the target point in this view's coordinates, written by ShowTargetRunnable before it
     * calls requestLayout.
     */
    final Point targetPoint = new Point();
    View annotationView;
    View bullseyeView;
    private Listener listener;
    View targetView;

    public interface Listener {
        void onHide();
    }

    /**
     * A plain settings holder: only context is fixed at construction, and the other public fields
     * stay at their defaults until set.
     */
    public static final class BubbleConfig {
        public final Context context;
        public int position;
        public Listener listener;
        public int margin;

        public BubbleConfig(Context context) {
            this.context = context;
        }
    }

    public BubbleView(Context context) {
        super(context);

        init(context);
    }

    public BubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public BubbleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    /**
     * title and description are string resource ids set on the annotation's two TextViews. The
     * listener replaces any earlier one.
     */
    public void setup(int title, int description, Listener listener) {
        ((TextView) annotationView.findViewById(R.id.view_bubble_title)).setText(title);
        ((TextView) annotationView.findViewById(R.id.view_bubble_description)).setText(description);

        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch down on the overlay dismisses the bubble, unless it is already leaving.
        if(event.getAction() == MotionEvent.ACTION_DOWN && isEnabled()) {
            hide();
        }
        return super.onTouchEvent(event);
    }

    /**
     * The listener is told first, before any animation. setEnabled(false) makes onTouchEvent
     * ignore later down events, so repeated taps do not start hide again; ShowTargetRunnable
     * re-enables the view.
     */
    public final void hide() {
        if (listener != null) {
            listener.onHide();
        }

        setEnabled(false);

        // show destroy bubble
        BubbleViewAnimator.animateBubbleOut(getContext(), bullseyeView, annotationView, horizontalAnchor, verticalAnchor,
                new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // Removal is posted rather than done inside the callback, so the view
                        // leaves its parent on a later pass of the message queue.
                        post(new RemoveBubbleRunnable(BubbleView.this));
                        return true;
                    }
                });
    }

    /**
     * FrameLayout's own child layout is skipped, and both children are positioned by hand from
     * targetPoint.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int w = bullseyeView.getMeasuredWidth();
        int h = bullseyeView.getMeasuredHeight();
        // The bullseye is centred on the point: a 40 by 40 bullseye at (200, 300) is laid out at
        // (180, 280) to (220, 320).
        int l = targetPoint.x - w / 2;
        int t = targetPoint.y - h / 2;

        bullseyeView.layout(l, t, l + w, t + h);

        w = annotationView.getMeasuredWidth();
        h = annotationView.getMeasuredHeight();
        l = 0;
        t = 0;
        // If targetPoint falls in no cell, the default background and position (0, 0) are kept.
        // Rect.contains excludes the right and bottom edges, so a point at x equal to the width
        // matches nothing.
        int annotationBG = R.drawable.img_onboarding_bubble_bl;

        if (topLeftRect.contains(targetPoint.x, targetPoint.y)) {
            verticalAnchor = 0f;
            horizontalAnchor = 0f;
            annotationBG = R.drawable.img_onboarding_bubble_tl;
            // Left cells start the annotation at the point's x, centre cells centre it on x, and
            // right cells end it at x.
            l = targetPoint.x;
            // In the top half the annotation goes below the target, starting at the bullseye's
            // lower edge and moved by offset.
            t = targetPoint.y + bullseyeView.getHeight() / 2 + offset;

        } else if (topCenterRect.contains(targetPoint.x, targetPoint.y)) {
            verticalAnchor = 0f;
            horizontalAnchor = 0.5f;
            annotationBG = R.drawable.img_onboarding_bubble_t;
            l = targetPoint.x - w / 2;
            t = targetPoint.y + bullseyeView.getHeight() / 2 + offset;

        } else if (topRightRect.contains(targetPoint.x, targetPoint.y)) {
            verticalAnchor = 0f;
            horizontalAnchor = 1f;
            annotationBG = R.drawable.img_onboarding_bubble_tr;
            l = targetPoint.x - w;
            t = targetPoint.y + bullseyeView.getHeight() / 2 + offset;

        } else if (bottomLeftRect.contains(targetPoint.x, targetPoint.y)) {
            verticalAnchor = 1f;
            horizontalAnchor = 0f;
            annotationBG = R.drawable.img_onboarding_bubble_bl;
            l = targetPoint.x;
            // In the bottom half the annotation goes above the target, ending half the target
            // view's height above the point and moved by offset. This uses the target's height,
            // not the bullseye's.
            t = targetPoint.y - targetView.getHeight() / 2 - h - offset;

        } else if (bottomCenterRect.contains(targetPoint.x, targetPoint.y)) {
            verticalAnchor = 1f;
            horizontalAnchor = 0.5f;
            annotationBG = R.drawable.img_onboarding_bubble_b;
            l = targetPoint.x - w / 2;
            t = targetPoint.y - targetView.getHeight() / 2 - h - offset;

        } else if (bottomRightRect.contains(targetPoint.x, targetPoint.y)) {
            verticalAnchor = 1f;
            horizontalAnchor = 1f;
            annotationBG = R.drawable.img_onboarding_bubble_br;
            l = targetPoint.x - w;
            t = targetPoint.y - targetView.getHeight() / 2 - h - offset;

        }

        // Left and right are checked as a pair, and top and bottom likewise, against this view's
        // bounds. For example, a 720-wide annotation at l 500 in a view whose right edge is 1080
        // moves to l 360.
        if (l < getLeft()) {
            l = getLeft();

        } else if (l + w > getRight()) {
            l = getRight() - w;
        }

        if (t < getTop()) {
            t = getTop();

        } else if (t + h > getBottom()) {
            t = getBottom() - h;
        }

        annotationView.setBackgroundResource(annotationBG);
        annotationView.layout(l, t, l + w, t + h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Integer thirds and halves, with the right column and bottom row taking the remainder: w
        // 1081 gives columns 0 to 360, 360 to 720 and 720 to 1081.
        int tw = w / 3;
        int th = h / 2;

        topLeftRect.set(0, 0, tw, th);
        topCenterRect.set(tw, 0, tw * 2, th);
        topRightRect.set(tw * 2, 0, w, th);

        bottomLeftRect.set(0, th, tw, h);
        bottomCenterRect.set(tw, th, tw * 2, h);
        bottomRightRect.set(tw * 2, th, w, getTop() + h);
    }

    @Override
    public void onClick(View v) {
        // Tapping the annotation disables both children so they ignore further taps, then hides
        // the bubble the same way a touch on the overlay does.
        annotationView.setEnabled(false);
        bullseyeView.setEnabled(false);
        hide();
    }

    private void init(Context context) {
        topLeftRect = new Rect();
        topCenterRect = new Rect();
        topRightRect = new Rect();

        bottomLeftRect = new Rect();
        bottomCenterRect = new Rect();
        bottomRightRect = new Rect();

        // Both views are inflated with no parent and then added with explicit params. The bullseye
        // is added first, so the annotation draws over it.
        annotationView = View.inflate(context, R.layout.view_bubble_annotation, null);
        bullseyeView = View.inflate(context, R.layout.view_bubble_bullseye, null);

        // As INVISIBLE, both views keep their measured size for onLayout but stay hidden until
        // BubbleAnimationRunnable shows them.
        annotationView.setVisibility(INVISIBLE);
        bullseyeView.setVisibility(INVISIBLE);

        annotationView.setOnClickListener(this);

        offset = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, -8f, context
                        .getResources().getDisplayMetrics());

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(bullseyeView, params);

        // The annotation gets its own params, two thirds of the display wide; integer division
        // comes first, so 1080 gives 720.
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.width = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / 3 * 2;
        addView(annotationView, params);
    }
}
