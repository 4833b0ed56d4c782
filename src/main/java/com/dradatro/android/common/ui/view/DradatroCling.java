/*
 * Full-screen overlay that darkens everything above and below a horizontal band covering a target
 * view, prints a title and subtitle in the larger dark area, and replays an animated circle that
 * acts out a tap, long press or swipe inside the band. On a size change it measures the target in
 * window coordinates, fixes the band and text positions, and, if a layout animation is pending,
 * fades in the dimming and text. On the next global layout it then builds a gesture animation
 * chosen by gestureType, which restarts itself each time it ends until dismissing is set.
 * Animators drive the view through its public property setters, each of which schedules a redraw,
 * and dispatchDraw renders from the resulting fields. Touches outside the band are swallowed.
 */
package com.dradatro.android.common.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import com.dradatro.android.heartrate.R;


public class DradatroCling extends View {
    /**
     * Swipe insets in dp, converted to pixels in the constructor: a horizontal swipe starts and
     * ends this far inside the target's left and right edges, a vertical one this far inside the
     * band's top and bottom.
     */
    final static float SWIPE_HORIZONTAL_INSET_DP = 100f, SWIPE_VERTICAL_INSET_DP = 48f;
    /**
     * Peak stretch factors for swipe demos: a horizontal swipe stretches the circle to 1.1 wide
     * and 0.99 tall, a vertical swipe to 0.99 wide and 1.1 tall, each easing back to 1.
     */
    private final float stretchX1 = 1.1f;
    private final float stretchY1 = 0.99f, stretchX2 = 0.99f, stretchY2 = 1.1f;
    private Paint fillPaint, strokePaint;
    private TextPaint titlePaint, subtitlePaint;
    private int viewWidth, viewHeight;
    private String titleText, subtitleText;
    private Rect targetBounds;
    private Paint backgroundPaint;
    /**
     * Both start in dp; the constructor converts touchRadius to pixels and copies the result into
     * defaultRadius, which resetTouchPosition restores after animations have scaled touchRadius.
     */
    private float defaultRadius = 24f, touchRadius = 24f;
    private StaticLayout titleLayout, subtitleLayout;
    /**
     * Top y of each text block in view pixels, computed in onSizeChanged.
     */
    private float titleY, subtitleY;
    private View anchorView;
    private Point fallbackPoint;
    private Callbacks callbacks;
    /**
     * Last alpha applied to the circle's fill and stroke paints, kept separately so setTouchAlpha
     * can compare a new value against it.
     */
    private int touchAlpha;
    /**
     * When true, the anchor point's y is taken from the centre of the band and onSizeChanged caps
     * the band to half the view height.
     */
    private boolean centeredOnRange;
    private float touchX, touchY;

    /**
     * Reused on every draw rather than allocated there: outerRect bounds the filled circle,
     * innerRect the stroked ring around it.
     */
    private RectF outerRect = new RectF(), innerRect = new RectF();
    /**
     * Scale factors applied to the circle's shape during swipes; 1 leaves it round.
     */
    private float stretchX = 1f, stretchY = 1f;
    /**
     * Values in dp until the constructor converts them to pixels.
     */
    private float minPadding = 32f, textGap = 24f, sideMargin = 24f;
    /**
     * The current gesture loop; its end listener restarts this same instance, so each repeat
     * reuses one set.
     */
    AnimatorSet animatorSet;
    /**
     * Once true, the gesture loop is not restarted when it ends and setTouchAlpha only accepts
     * values that do not raise the alpha.
     */
    boolean dismissing = false;
    View targetView;
    /**
     * Top and bottom y of the highlighted band, not an x/y pair, stored after capping and the
     * status-bar shift in onSizeChanged.
     */
    int[] targetLocation;
    /**
     * Must be true when a size change arrives for the fade-in and gesture loop to be started;
     * onSizeChanged clears it afterwards so later size changes only redo the layout.
     */
    private boolean pendingLayoutAnimation = false;
    /**
     * Start and end positions for the demo circle; resetTouchPosition moves the circle back to the
     * start before each run, and swipes animate it towards the end.
     */
    float touchStartY;
    float touchEndY;
    float horizontalInset = SWIPE_HORIZONTAL_INSET_DP;
    float verticalInset = SWIPE_VERTICAL_INSET_DP;
    float touchStartX;
    float touchEndX;
    /**
     * Chooses which demonstration the global layout listener builds; it is read in a switch, so it
     * must be non-null when that listener runs.
     */
    GestureType gestureType;

    public DradatroCling(final Context context) {
        this(context, null);
    }

    public DradatroCling(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DradatroCling(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);

        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(0xFF1670BD);
        this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setColor(0xFF10558D);
        this.strokePaint.setStrokeWidth(6f);
        // The circle, text and dim layer all start fully transparent; the animators fade them in
        // later.
        this.setTouchAlpha(0);

        this.backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.backgroundPaint.setStyle(Paint.Style.FILL);
        this.backgroundPaint.setColor(0xFF000000);

        this.titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        this.titlePaint.setColor(getResources().getColor(R.color.primary));
        this.titlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 26f, getResources().getDisplayMetrics()));
        this.titlePaint.setTextAlign(Paint.Align.CENTER);

        this.subtitlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        this.subtitlePaint.setColor(0xFFffffff);
        this.subtitlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18f, getResources().getDisplayMetrics()));
        this.subtitlePaint.setTextAlign(Paint.Align.CENTER);

        this.setTextAlpha(0);

        this.setBackgroundAlpha(0);

        this.targetBounds = new Rect();

        // dp sizes become pixels here, so all geometry below works in pixels; defaultRadius copies
        // the converted radius, not the 24dp literal.
        touchRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, touchRadius, getResources().getDisplayMetrics());
        horizontalInset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, horizontalInset, getResources().getDisplayMetrics());
        verticalInset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, verticalInset, getResources().getDisplayMetrics());
        minPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, minPadding, getResources().getDisplayMetrics());
        textGap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textGap, getResources().getDisplayMetrics());
        sideMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sideMargin, getResources().getDisplayMetrics());

        defaultRadius = touchRadius;
    }

    public void setCallbacks(final Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Builds a fresh pop-in: alpha 0 to 185 in 100 ms while the radius shrinks from 1.3 times its
     * current value back to it with an overshoot in 350 ms. Radius values are captured now, so
     * touchRadius should already be the default when this is called; a 48 px radius animates from
     * 62.4 to 48.
     */
    final AnimatorSet showAnimator() {

        // Property names are resolved to the public setters by reflection, so renaming
        // setTouchAlpha or setTouchRadius would stop these animators from affecting the view.
        ObjectAnimator showTransparencyAnimator = ObjectAnimator.ofInt(this, "touchAlpha", 0, 185);
        showTransparencyAnimator.setInterpolator(new AccelerateInterpolator());
        showTransparencyAnimator.setDuration(100);

        ObjectAnimator showRadiusAnimator = ObjectAnimator.ofFloat(this, "touchRadius", touchRadius * 1.3f, touchRadius);
        showRadiusAnimator.setInterpolator(new OvershootInterpolator(2f));
        showRadiusAnimator.setDuration(350);

        AnimatorSet showAnimator = new AnimatorSet();
        showAnimator.playTogether(showTransparencyAnimator, showRadiusAnimator);

        return showAnimator;
    }

    /**
     * Fades the circle from 185 to 0 while growing it to 1.2 times its current radius, both over
     * 150 ms; for example 48 px grows to 57.6 px.
     */
    final AnimatorSet hideAnimator() {

        ObjectAnimator alphaAnimator = ObjectAnimator.ofInt(this, "touchAlpha", 185, 0);
        ObjectAnimator radiusAnimator = ObjectAnimator.ofFloat(this, "touchRadius", touchRadius, touchRadius * 1.2f);

        AnimatorSet hideAnimator = new AnimatorSet();
        hideAnimator.playTogether(alphaAnimator, radiusAnimator);
        hideAnimator.setInterpolator(new DecelerateInterpolator());
        hideAnimator.setDuration(150);

        return hideAnimator;
    }

    /**
     * Puts the circle back at the gesture start with the default radius and the 6 px stroke a long
     * press widens, so each loop run begins from the same state.
     */
    final void resetTouchPosition() {
        touchX = touchStartX;
        touchY = touchStartY;
        touchRadius = defaultRadius;
        strokePaint.setStrokeWidth(6f);
    }

    public int getBackgroundAlpha() {
        return backgroundPaint.getAlpha();
    }

    /**
     * Target of the backgroundAlpha animator; the setters below are animation targets too, and
     * each schedules a redraw on the next frame.
     */
    public void setBackgroundAlpha(final int value) {
        this.backgroundPaint.setAlpha(value);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public float getStretchX() {
        return stretchX;
    }

    public void setStretchX(final float stretchX) {
        this.stretchX = stretchX;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public float getStretchY() {
        return stretchY;
    }

    public void setStretchY(final float stretchY) {
        this.stretchY = stretchY;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public float getTouchX() {
        return touchX;
    }

    public void setTouchX(final float touchX) {
        this.touchX = touchX;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public float getTouchY() {
        return touchY;
    }

    public void setTouchY(final float touchY) {
        this.touchY = touchY;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public int getTouchAlpha() {
        return touchAlpha;
    }

    public float getTouchRadius() {
        return touchRadius;
    }

    public void setTouchRadius(final float touchRadius) {
        this.touchRadius = touchRadius;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * While dismissing, increases are ignored so a running show animation cannot bring the circle
     * back, but fades towards 0 still apply.
     */
    public void setTouchAlpha(final int value) {
        if (dismissing && value > this.touchAlpha) {
            return;
        }
        this.touchAlpha = value;
        this.fillPaint.setAlpha(value);
        this.strokePaint.setAlpha(value);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public float getStrokeWidth() {
        return strokePaint.getStrokeWidth();
    }

    public void setStrokeWidth(float value) {
        this.strokePaint.setStrokeWidth(value);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void setTextAlpha(final int value) {
        this.titlePaint.setAlpha(value);
        this.subtitlePaint.setAlpha(value);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public int getTextAlpha() {
        return this.titlePaint.getAlpha();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Returns where the circle centres: with an anchor view, its horizontal centre in window
     * coordinates and, once centeredOnRange is set and the band is known, the band's vertical
     * centre, otherwise the anchor's own centre; without an anchor view, fallbackPoint.
     */
    final Point getAnchorPoint() {
        Point point;
        if (anchorView != null) {
            final View view = anchorView;
            point = new Point();
            int[] location = new int[2];
            view.getLocationInWindow(location);
            point.x = location[0] + view.getWidth() / 2;

            if (centeredOnRange && targetLocation != null) {
                // The band's y values were already shifted for the status bar in onSizeChanged, so
                // this branch subtracts nothing; a band of 400..900 gives y 650.
                point.y = (targetLocation[0] + targetLocation[1]) / 2;
            } else {
                point.y = location[1] + view.getHeight() / 2;

                // Before Lollipop the status bar height is subtracted, matching the shift applied
                // to the band in onSizeChanged.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    point.y -= getStatusBarHeight();
                }

            }
        } else {
            point = fallbackPoint;

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                point.offset(0, -getStatusBarHeight());
            }

        }

        return point;
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        // Coordinates are relative to this view; any touch outside the band is consumed here and
        // goes no further, while touches inside follow normal View dispatch.
        if (!this.targetBounds.contains((int) event.getX(), (int) event.getY())) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Recomputes geometry from the new size: the band from targetView's position, the text layouts
     * and positions, then, once, starts the fade-in and queues the gesture loop. targetView is
     * dereferenced unchecked, so it must be set before the first layout.
     */
    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        this.viewWidth = w;
        this.viewHeight = h;

        View v = targetView;
        boolean isRange = centeredOnRange;

        int[] location = new int[2];
        v.getLocationInWindow(location);
        // A local holding the target's top and bottom y in window coordinates; it shadows the
        // field, which is assigned only after capping and shifting.
        int[] targetLocation = new int[]{location[1], location[1] + v.getHeight()};
        int height = targetLocation[1] - targetLocation[0];
        // With centeredOnRange on, a band taller than half the view is cut to exactly half by
        // moving the edge on the roomier side inwards. Example: view 1000, band 300..900 (600
        // tall), 300 free above versus 100 below, so the top moves down by 100 to 400.
        if (isRange && height > this.viewHeight / 2) {
            if (targetLocation[0] > this.viewHeight - targetLocation[1]) {
                targetLocation[0] += height - this.viewHeight / 2;
            } else {
                targetLocation[1] -= height - this.viewHeight / 2;
            }
        }

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            targetLocation[0] -= getStatusBarHeight();
            targetLocation[1] -= getStatusBarHeight();
        }

        this.targetLocation = targetLocation;

        // The band always spans the full width, so dispatchDraw's left and right strips are
        // skipped.
        this.targetBounds = new Rect(0, targetLocation[0], w, targetLocation[1]);

        int topHeight = targetLocation[0];
        int botHeight = viewHeight - targetLocation[1];

        // Wrap width leaves sideMargin on each side; ALIGN_NORMAL with a centre-aligned paint,
        // drawn after translating to mid-width in dispatchDraw, centres each line across the view.
        titleLayout = new StaticLayout(titleText, titlePaint, viewWidth - ((int) sideMargin) * 2, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        subtitleLayout = new StaticLayout(subtitleText, subtitlePaint, viewWidth - ((int) sideMargin) * 2, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);

        float totalHeight = titleLayout.getHeight() + textGap + subtitleLayout.getHeight();

        // The text block is centred vertically in the larger dark area. Example: band 400..900 in
        // a 1000 px view leaves 400 above and 100 below; with a 200 px block, titleY is 400/2 -
        // 100 = 100.
        if (topHeight > botHeight) {
            titleY = topHeight/2 - totalHeight / 2f;
        } else {
            titleY = targetLocation[1] + botHeight / 2 - totalHeight / 2f;
        }
        subtitleY = titleY + titleLayout.getHeight() + textGap;

        ViewCompat.postInvalidateOnAnimation(this);

        if (pendingLayoutAnimation) {

            if (targetLocation == null) {
                pendingLayoutAnimation = true;
            } else {

                // Dimming fades to 205 and text to 255; both start together after 1 s, the text a
                // further 100 ms later.
                ObjectAnimator bgAnim = ObjectAnimator.ofInt(DradatroCling.this, "backgroundAlpha", 0, 205);
                bgAnim.setInterpolator(new DecelerateInterpolator());
                bgAnim.setDuration(250);

                ObjectAnimator textAnim = ObjectAnimator.ofInt(DradatroCling.this, "textAlpha", 0, 255);
                textAnim.setInterpolator(new DecelerateInterpolator());
                textAnim.setDuration(150);
                textAnim.setStartDelay(100);

                AnimatorSet anim = new AnimatorSet();
                anim.playTogether(bgAnim, textAnim);
                anim.setStartDelay(1000);
                anim.start();

                // Set after the band above was computed, so the half-height cap only applies to
                // later size changes, while getAnchorPoint in the listener below already uses the
                // band centre.
                centeredOnRange = true;

                // The gesture loop is built on the next global layout rather than now; the
                // listener removes itself first so it runs only once.
                getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        switch (gestureType) {
                            case Tap:
                                Point point = getAnchorPoint();
                                touchStartX = point.x;
                                touchStartY = point.y;

                                // Tap loop: pop in then fade out at the anchor, first after 1.5 s;
                                // the end listener resets and restarts the same set after 2 s
                                // unless dismissing.
                                resetTouchPosition();
                                animatorSet = new AnimatorSet();
                                animatorSet.playSequentially(showAnimator(), hideAnimator());
                                animatorSet.setStartDelay(1500);

                                animatorSet.addListener(new AnimatorListenerAdapter() {
                                    public void onAnimationEnd(Animator animator) {
                                        super.onAnimationEnd(animator);
                                        if (!dismissing) {
                                            resetTouchPosition();
                                            animatorSet.setStartDelay(2000);
                                            animatorSet.start();
                                        }
                                    }
                                });

                                animatorSet.start();
                                break;
                            case LongPress:
                                point = getAnchorPoint();
                                touchStartX = point.x;
                                touchStartY = point.y;

                                resetTouchPosition();
                                animatorSet = new AnimatorSet();
                                // A long press holds the circle while its ring thickens from 6 to
                                // 12 px over 850 ms between show and hide; resetTouchPosition puts
                                // the width back to 6 for the next run.
                                ObjectAnimator expandStroke = ObjectAnimator.ofFloat(DradatroCling.this, "strokeWidth", 6f, 12f);
                                expandStroke.setInterpolator(new AccelerateInterpolator());
                                expandStroke.setDuration(850);
                                animatorSet.playSequentially(showAnimator(), expandStroke, hideAnimator());
                                animatorSet.setStartDelay(1500);
                                animatorSet.addListener(new AnimatorListenerAdapter() {
                                    public void onAnimationEnd(Animator animator) {
                                        super.onAnimationEnd(animator);
                                        if (!dismissing) {
                                            resetTouchPosition();
                                            animatorSet.setStartDelay(2000);
                                            animatorSet.start();
                                        }
                                    }
                                });

                                animatorSet.start();
                                break;
                            case SwipeHorizontalLeftToRight:
                            case SwipeHorizontalRightToLeft:
                                point = getAnchorPoint();

                                // Left to right starts horizontalInset inside the target's left
                                // edge and ends the same distance inside its right edge; right to
                                // left swaps them. Example: target at x 0, 1080 wide, 200 px inset
                                // gives 200 to 880.
                                if (gestureType == GestureType.SwipeHorizontalLeftToRight) {
                                    int[] location = new int[2];
                                    targetView.getLocationInWindow(location);
                                    touchStartX = location[0] + horizontalInset;
                                    location = new int[2];
                                    targetView.getLocationInWindow(location);
                                    touchEndX = location[0] + targetView.getWidth() - horizontalInset;
                                } else {
                                    int[] location = new int[2];
                                    targetView.getLocationInWindow(location);
                                    touchEndX = location[0] + horizontalInset;
                                    location = new int[2];
                                    targetView.getLocationInWindow(location);
                                    touchStartX = location[0] + targetView.getWidth() - horizontalInset;
                                }
                                touchStartY = point.y;

                                resetTouchPosition();
                                animatorSet = new AnimatorSet();

                                // The circle slides over 700 ms while its shape stretches and
                                // relaxes with the same timing; show, move and hide then run one
                                // after another.
                                ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(DradatroCling.this, "touchX", touchStartX, touchEndX);
                                moveAnimator.setInterpolator(new DecelerateInterpolator(1.3f));
                                moveAnimator.setDuration(700);

                                ObjectAnimator stretchX = ObjectAnimator.ofFloat(DradatroCling.this, "stretchX", 1.0f, stretchX1, 1.0f);
                                stretchX.setInterpolator(new DecelerateInterpolator(1.3f));
                                stretchX.setDuration(700);

                                ObjectAnimator stretchY = ObjectAnimator.ofFloat(DradatroCling.this, "stretchY", 1.0f, stretchY1, 1.0f);
                                stretchY.setInterpolator(new DecelerateInterpolator(1.3f));
                                stretchY.setDuration(700);

                                AnimatorSet moveAnimatorSet = new AnimatorSet();
                                moveAnimatorSet.playTogether(moveAnimator, stretchX, stretchY);
                                animatorSet.playSequentially(showAnimator(), moveAnimatorSet, hideAnimator());
                                animatorSet.setStartDelay(1500);
                                animatorSet.addListener(new AnimatorListenerAdapter() {
                                    public void onAnimationEnd(Animator animator) {
                                        super.onAnimationEnd(animator);
                                        if (!dismissing) {
                                            resetTouchPosition();
                                            animatorSet.setStartDelay(2000);
                                            animatorSet.start();
                                        }
                                    }
                                });

                                animatorSet.start();

                                break;
                            case SwipeVerticalTopToBottom:
                            case SwipeVerticalBottomToTop:
                                // Vertical swipes stay at the anchor's x and travel between the
                                // band's edges, each verticalInset inside, using the capped and
                                // shifted band from the field rather than targetView directly.
                                touchStartX = getAnchorPoint().x;
                                if (gestureType == GestureType.SwipeVerticalTopToBottom) {
                                    touchStartY = DradatroCling.this.targetLocation[0] + verticalInset;
                                    touchEndY = DradatroCling.this.targetLocation[1] - verticalInset;
                                } else {
                                    touchEndY = DradatroCling.this.targetLocation[0] + verticalInset;
                                    touchStartY = DradatroCling.this.targetLocation[1] - verticalInset;
                                }

                                resetTouchPosition();
                                animatorSet = new AnimatorSet();

                                moveAnimator = ObjectAnimator.ofFloat(DradatroCling.this, "touchY", touchStartY, touchEndY);
                                moveAnimator.setInterpolator(new DecelerateInterpolator());
                                moveAnimator.setDuration(700);

                                stretchX = ObjectAnimator.ofFloat(DradatroCling.this, "stretchX", 1f, stretchX2, 1f);
                                stretchX.setInterpolator(new DecelerateInterpolator(1.3f));
                                stretchX.setDuration(700);

                                stretchY = ObjectAnimator.ofFloat(DradatroCling.this, "stretchY", 1f, stretchY2, 1f);
                                stretchY.setInterpolator(new DecelerateInterpolator(1.3f));
                                stretchY.setDuration(700);

                                moveAnimatorSet = new AnimatorSet();
                                moveAnimatorSet.playTogether(moveAnimator, stretchX, stretchY);
                                animatorSet.playSequentially(showAnimator(), moveAnimatorSet, hideAnimator());
                                animatorSet.setStartDelay(1500);
                                animatorSet.addListener(new AnimatorListenerAdapter() {
                                    public void onAnimationEnd(Animator animator) {
                                        super.onAnimationEnd(animator);
                                        if (!dismissing) {
                                            resetTouchPosition();
                                            animatorSet.setStartDelay(2000);
                                            animatorSet.start();
                                        }
                                    }
                                });

                                animatorSet.start();

                                break;
                            default:
                                break;
                        }

                    }
                });
            }
            pendingLayoutAnimation = false;
        }
    }

    /**
     * Draws dim rectangles around targetBounds, then the circle, then the two text blocks, all
     * from fields set by onSizeChanged and the animated setters.
     */
    @Override
    protected void dispatchDraw(final Canvas canvas) {
        super.dispatchDraw(canvas);

        // top
        canvas.drawRect((float) targetBounds.left, 0f, (float) targetBounds.right, (float) targetBounds.top, backgroundPaint);
        // bottom
        canvas.drawRect((float) targetBounds.left, (float) targetBounds.bottom, (float) targetBounds.right, (float) getHeight(), backgroundPaint);
        // left
        if (targetBounds.left != 0) {
            canvas.drawRect(0f, 0f, (float) targetBounds.left, (float) getHeight(), backgroundPaint);
        }
        // right
        if (targetBounds.right != getWidth()) {
            canvas.drawRect((float) targetBounds.right, 0f, (float) getWidth(), (float) getHeight(), backgroundPaint);
        }

        // The ring's path lies half a stroke outside the fill's edge, so the stroke's inner edge
        // meets the filled circle; for radius 48 and stroke 6 the fill reaches 48 and the ring is
        // centred at 51. stretchY scales top and bottom, while stretchX scales only the left side.
        float halfStroke = touchRadius + strokePaint.getStrokeWidth() / 2;
        outerRect.set(touchX - touchRadius * stretchX, touchY - touchRadius * stretchY, touchX + touchRadius, touchY + touchRadius * stretchY);
        innerRect.set(touchX - halfStroke * stretchX, touchY - halfStroke * stretchY, touchX + halfStroke, touchY + halfStroke * stretchY);
        canvas.drawOval(outerRect, fillPaint);
        canvas.drawOval(innerRect, strokePaint);

        if (titleLayout != null) {
            canvas.save();
            // Translating to mid-width makes the centre-aligned paint draw each line around the
            // view's horizontal centre.
            canvas.translate(viewWidth >> 1, titleY);
            titleLayout.draw(canvas);
            canvas.restore();
        }

        if (subtitleLayout != null) {
            canvas.save();
            canvas.translate(viewWidth >> 1, subtitleY);
            subtitleLayout.draw(canvas);
            canvas.restore();
        }
    }

    public interface Callbacks {}

    /**
     * Selects the demonstration built in onSizeChanged's layout listener; the horizontal pair and
     * the vertical pair each share one case body.
     */
    public enum GestureType {
        Tap,
        LongPress,
        SwipeHorizontalLeftToRight,
        SwipeHorizontalRightToLeft,
        SwipeVerticalTopToBottom,
        SwipeVerticalBottomToTop
    }

    /**
     * Returns the status bar height, or 0 if the system resource is not found.
     */
    private int getStatusBarHeight() {

        int height = 0;

        // The identifier is looked up by name in the platform package at runtime; the size
        // returned is in pixels, the same unit as the window coordinates it adjusts.
        int resId = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if(resId > 0) {
            height = getContext().getResources().getDimensionPixelSize(resId);
        }

        return height;

    }

}
