/*
 * Hosts a bottom sheet over a dimmed backdrop, with a header image resting on the sheet's top edge
 * and a floating action button centred on that edge at the right. Subclasses supply the children
 * in initViews and the resting offset in getCollapsedOffset. Measuring sizes the sheet, and layout
 * derives topOffset, slideDistance and slideOffset from the content's height before placing the
 * children at the current offset. Touches feed a ViewDragHelper using DragCallback, while show2,
 * peek, snapToFab and hide animate the sheet, and hide ends in OnViewMoveListener.onHidden. Layout
 * places nothing until show2 has set scrollableChild.
 */
package com.dradatro.android.common.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.dradatro.android.common.ui.view.FloatingActionButton;

import app.R;

public abstract class SlideBottomLayout extends ViewGroup {

    protected FloatingActionButton actionButton;
    /**
     * This is the fraction of slideDistance that the sheet sits below its open top: 0 is fully
     * open and 1 is off the bottom.
     */
    protected float slideOffset = 0f;
    protected ViewDragHelper dragHelper;
    protected View dimView;
    protected View scrollableChild;
    /**
     * Pixels below the open top where the sheet rests: 0 with useImageHeight, otherwise the value
     * from getCollapsedOffset.
     */
    protected int settleOffset;
    protected boolean useImageHeight;
    /**
     * Distance from this layout's top to the sheet's open top, recomputed on every layout.
     */
    protected int topOffset;
    protected ImageView headerImage;
    protected View sheetView;
    /**
     * Equals the visible sheet height; while it is 0, the next layout initialises all offsets.
     */
    protected int slideDistance;
    protected OnViewMoveListener onViewMoveListener;
    protected Fragment fragment;
    /**
     * Holds the Y of the current gesture's ACTION_DOWN and is -1 between gestures; it is compared
     * with the touch slop to tell taps from drags.
     */
    protected float touchStartY = -1f;

    protected boolean fabShown = true;
    /**
     * Upper bound for the header space in measure and layout.
     */
    protected int maxImageHeight = getResources().getDimensionPixelSize(R.dimen.sharing_fragment_image_size);

    public SlideBottomLayout(Context context) {
        super(context);
    }

    public SlideBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideBottomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected abstract void initViews();

    protected abstract int getCollapsedOffset(int settledSheetHeight);

    protected abstract OnClickListener createFabClickListener();

    @Override

    protected void onFinishInflate()
    {
        // initViews must assign the child fields first, because measure and layout use them
        // directly.
        this.initViews();
        this.dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback(this));
    }

    @Override protected void onDraw(final Canvas canvas)
    {
        this.dragHelper.continueSettling(true);
        super.onDraw(canvas);
    }

    public final void snapToFab()
    {
        // Rests the sheet half a button height below open, which is the same top that
        // onViewReleased picks for small offsets.
        slideToOffset((float)(actionButton.getHeight() / 2) / slideDistance);
    }

    private boolean slideToOffset(final float f)
    {
        // This turns a fraction into a top: topOffset 920, no padding, slideDistance 1000 and f
        // 0.333 give 1253.
        int top = (int)(getPaddingTop() + this.topOffset + f * this.slideDistance);
        if (this.dragHelper.smoothSlideViewTo(this.sheetView, this.sheetView.getLeft(), top))
        {
            // The helper only starts the slide; this invalidate lets computeScroll keep it moving.
            ViewCompat.postInvalidateOnAnimation(this);
            return true;
        }
        return false;
    }

    @Override protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        this.setMeasuredDimension(width, height);

        int widthSpec = MeasureSpec.makeMeasureSpec(this.getMeasuredWidth() - this.getPaddingLeft() - this.getPaddingRight(),
                MeasureSpec.EXACTLY);

        int heightSpec = MeasureSpec.makeMeasureSpec(this.getMeasuredHeight(), MeasureSpec.EXACTLY);

        // The button gets the parent's own specs and so keeps its natural size, while the dim view
        // fills the whole area.
        this.measureChild(this.actionButton, widthMeasureSpec, heightMeasureSpec);

        measureChild(dimView, widthSpec, heightSpec);
        measureChild(headerImage, widthSpec, MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));

        int offset;
        // With useImageHeight, the space above the sheet is the header height clamped between the
        // status bar height and maxImageHeight (800 with limits 72 and 600 gives 600). It is
        // maxImageHeight while the header measures 0.
        if (!useImageHeight || headerImage.getMeasuredHeight() != 0) {
            int measuredHeight = headerImage.getMeasuredHeight();
            // height of the system status bar, 0 if the platform defines none
            Context context = getContext();
            int identifier = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = identifier > 0 ? context.getResources().getDimensionPixelSize(identifier) : 0;
            offset = Math.min(Math.max(measuredHeight, statusBarHeight), maxImageHeight);
        }else {
            offset = maxImageHeight;
        }

        // Without useImageHeight, only the status bar is kept clear, and this replaces the value
        // above.
        if (!useImageHeight) {
            Context context = getContext();
            int identifier = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            offset = identifier > 0 ? context.getResources().getDimensionPixelSize(identifier) : 0;
        }

        measureChild(sheetView, widthSpec, MeasureSpec.makeMeasureSpec(getMeasuredHeight() - offset, MeasureSpec.EXACTLY));
    }

    protected void onLayout(final boolean b, final int n, final int n2, final int n3, final int n4)
    {
        if (this.scrollableChild == null)
        {
            return;
        }
        // This follows the same rule as onMeasure, but headerImageOffset is kept apart because it
        // still sizes the header when the status bar height replaces dimensionPixelSize.
        int headerImageOffset = 0;
        if (!this.useImageHeight || this.headerImage.getMeasuredHeight() != 0) {
            int measuredHeight = this.headerImage.getMeasuredHeight();
            // height of the system status bar, 0 if the platform defines none
            Context context = this.getContext();
            int identifier = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = identifier > 0 ? context.getResources().getDimensionPixelSize(identifier) : 0;
            headerImageOffset = Math.min(Math.max(measuredHeight, statusBarHeight), maxImageHeight);
        }else
        {
            headerImageOffset = maxImageHeight;
        }
        int dimensionPixelSize = headerImageOffset;
        if (!this.useImageHeight) {
            Context context = this.getContext();
            int identifier = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            dimensionPixelSize = identifier > 0 ? context.getResources().getDimensionPixelSize(identifier) : 0;
        }
        int height = getHeight() - dimensionPixelSize;
        // A container that fills the available height opens just below the header space, while a
        // shorter one pushes the open top down. With height 1920, a status bar of 72 and a
        // container of 1000, topOffset is 920 and the sheet is 1000 tall.
        if (((View)this.scrollableChild.getParent()).getMeasuredHeight() >= height) {
            this.topOffset = getHeight() - height;
        }else
        {
            height = ((View)this.scrollableChild.getParent()).getMeasuredHeight();
            this.topOffset = getHeight() - height;
        }
        final int n5 = this.getHeight() - this.topOffset;
        // Offsets reset only on a size change or the first pass, so ordinary relayouts keep the
        // current position.
        if (b || this.slideDistance == 0)
        {
            int collapsedOffset;
            if (this.useImageHeight) {
                collapsedOffset = 0;
            } else {
                collapsedOffset = this.getCollapsedOffset(n5);
            }
            this.settleOffset = collapsedOffset;
            this.slideDistance = this.getHeight() - this.topOffset;
            // A collapsed offset of 400 over 1000 gives 0.4, which puts the sheet top at 1320.
            this.slideOffset = this.settleOffset / (float)this.slideDistance;
        }
        this.dimView.layout(0, 0, this.getWidth(), this.getHeight());
        final int n6 = (int)(this.slideOffset * this.slideDistance) + this.topOffset;
        this.sheetView.layout(this.getPaddingLeft(), n6, this.getWidth() - this.getPaddingRight(), n6 + n5);
        this.headerImage.layout(this.getPaddingLeft(), n6 - headerImageOffset, this.getWidth() - this.getPaddingRight(), n6);
        // The layout now holds the current position, so translations set while dragging are
        // cleared so that they are not applied twice.
        this.headerImage.setTranslationY(0);

        final int n7 = this.getWidth() - this.getPaddingRight() - this.actionButton.getMeasuredWidth();
        this.actionButton.layout(n7, n6 - this.actionButton.getMeasuredHeight() / 2, n7 + this.actionButton.getMeasuredWidth(), n6 + this.actionButton.getMeasuredHeight() / 2);
        this.actionButton.setTranslationY(0.0f);
    }

    @Override public void computeScroll()
    {
        // Advances any settle started by DragCallback or slideToOffset one frame at a time.
        if (this.dragHelper.continueSettling(true))
        {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public boolean onInterceptTouchEvent(final MotionEvent motionEvent)
    {
        final int actionMasked = MotionEventCompat.getActionMasked(motionEvent);
        // Codes 3, 1 and 0 are ACTION_CANCEL, ACTION_UP and ACTION_DOWN. A finished gesture
        // cancels any drag and clears the start point.
        if (actionMasked == 3 || actionMasked == 1)
        {
            this.dragHelper.cancel();
            this.touchStartY = -1.0f;
            return false;
        }
        if (actionMasked == 0)
        {
            this.touchStartY = motionEvent.getY();
        }
        if (this.dragHelper.isViewUnder(this.sheetView, (int)motionEvent.getX(), (int)motionEvent.getY()))
        {
            // When the sheet is fully open and the finger has moved down beyond the slop while the
            // content can still scroll up, the content scrolls instead of the sheet being dragged.
            if (this.slideOffset == 0.0f && this.touchStartY < motionEvent.getY() && this.scrollableChild.canScrollVertically(-1) && Math.abs(this.touchStartY - motionEvent.getY()) > this.dragHelper.getTouchSlop()) {
                return false;
            }
            // Exceptions from the helper count as no interception.
            try
            {
                return this.dragHelper.shouldInterceptTouchEvent(motionEvent);
            }
            catch (Exception ex)
            {
                return false;
            }
        }
        return false;
    }

    @Override public boolean onTouchEvent(final MotionEvent motionEvent)
    {
        try
        {
            // A release outside the header and the sheet that moved no further than the slop is a
            // tap on the backdrop, so it dismisses the sheet.
            if (MotionEventCompat.getActionMasked(motionEvent) == 1 && !this.dragHelper.isViewUnder(this.headerImage, (int)motionEvent.getX(), (int)motionEvent.getY()) && !this.dragHelper.isViewUnder(this.sheetView, (int)motionEvent.getX(), (int)motionEvent.getY()) && !(Math.abs(this.touchStartY - motionEvent.getY()) > this.dragHelper.getTouchSlop())) {
                this.hide();
            }
            this.dragHelper.processTouchEvent(motionEvent);
        }
        catch (Exception ex) {}
        // Always consuming the event keeps the rest of the gesture coming here, so the helper sees
        // all of it.
        return true;
    }

    public final void show2()
    {
        // Setting this lets the onLayout call requested next place the children.
        this.scrollableChild = this.sheetView.findViewWithTag("scrollable");
        this.requestLayout();

        this.sheetView.setVisibility(View.VISIBLE);
        // The sheet starts below the bottom and slides back, and the button pops in with an
        // overshoot only after that slide ends.
        this.sheetView.setTranslationY(this.getHeight() - this.sheetView.getTop());

        this.actionButton.setVisibility(View.VISIBLE);
        this.actionButton.setScaleX(0.0f);
        this.actionButton.setScaleY(0.0f);
        this.actionButton.setOnClickListener(this.createFabClickListener());

        this.dimView.setAlpha(0.0f);
        this.dimView.setVisibility(View.VISIBLE);

        this.sheetView.animate().translationY(0.0f).setListener(new AnimatorListenerAdapter() {
            public final void onAnimationEnd(final Animator animator) {
                super.onAnimationEnd(animator);
                SlideBottomLayout.this.actionButton.animate().scaleX(1.0f).scaleY(1.0f).setInterpolator(new OvershootInterpolator()).setListener(null);
            }
        });

        this.dimView.animate().alpha(0.6f).setListener(null);
        // The header starts one height lower and transparent, and it follows 100 ms later.
        this.headerImage.setTranslationY(headerImage.getHeight());
        this.headerImage.setAlpha(0f);
        this.headerImage.animate().translationY(0f).alpha(1f).setStartDelay(100);
    }

    public final void hide()
    {
        // While the sheet is on screen, the button shrinks first and its end starts slideOutSheet.
        // When dragging has already carried the sheet off, only the backdrop fades before
        // hideViews.
        if (slideOffset < 0.99f) {
            this.actionButton.animate().scaleX(0.0f).scaleY(0.0f).setDuration(150L).setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
                public final void onAnimationEnd(final Animator animator) {
                    slideOutSheet();
                }
            });
            headerImage.animate().translationY(headerImage.getHeight()).alpha(0f);
        } else {
            this.dimView.animate().alpha(0.0f).setListener(new AnimatorListenerAdapter() {
                public final void onAnimationEnd(final Animator animator) {
                    super.onAnimationEnd(animator);
                    hideViews();
                }
            });
            headerImage.animate().translationY(headerImage.getHeight()).alpha(0f);
        }
    }

    protected final void slideOutSheet()
    {
        this.sheetView.animate().translationY((float)(this.getHeight() - this.getTop())).setListener(new AnimatorListenerAdapter() {
            public final void onAnimationEnd(final Animator animator) {
                super.onAnimationEnd(animator);
                hideViews();
            }
        });
        this.dimView.animate().alpha(0.0f).setListener(null);
    }

    protected final void hideViews()
    {
        if (this.sheetView != null) {
            // INVISIBLE keeps the views in layout for the next show2.
            this.sheetView.setVisibility(View.INVISIBLE);
            this.actionButton.setVisibility(View.INVISIBLE);
            this.dimView.setVisibility(View.INVISIBLE);
        }
        if (this.onViewMoveListener != null) {
            this.onViewMoveListener.onHidden();
        }
    }

    protected final void setFabVisible(final boolean fabShown) {

        // True scales the button out and false scales it back in. Because of fabShown, a repeated
        // value, as sent on every drag move, does nothing.
        if (this.fabShown && fabShown) {
            this.fabShown = false;
            this.actionButton.animate().scaleX(0.0f).scaleY(0.0f).setInterpolator(new AccelerateInterpolator()).setDuration(150);

        } else if (!this.fabShown && !fabShown) {
            this.fabShown = true;
            this.actionButton.animate().scaleX(1.0f).scaleY(1.0f).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(150);
        }
    }

    public void setOnViewMoveListener(final OnViewMoveListener onViewMoveListener)
    {
        this.onViewMoveListener = onViewMoveListener;
    }

    public final void peek()
    {
        // The content goes back to its start, then the sheet slides to one third of slideDistance
        // below open.
        this.scrollableChild.scrollTo(0, 0);
        this.slideToOffset(0.33333334f);
    }

    public interface OnViewMoveListener
    {
        /**
         * Called from hideViews after the sheet, button and backdrop have been hidden.
         */
        void onHidden();
    }

    public void setMaxImageHeight(int maxImageHeight) {
        this.maxImageHeight = maxImageHeight;
    }
}
