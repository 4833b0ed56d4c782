/*
 * Drives dragging of a SlideBottomLayout's sheet through ViewDragHelper. Only the sheet can be
 * captured, and its top is clamped between the open position and the layout's bottom. Every move
 * rewrites the owner's slideOffset, moves the action button and header image to follow, and calls
 * owner.hide() once the offset reaches 0.99. On release it picks one of four resting tops, and the
 * owner's computeScroll runs the settle.
 */
package com.dradatro.android.common.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.View;

final class DragCallback extends ViewDragHelper.Callback
{
    final SlideBottomLayout owner;

    DragCallback(SlideBottomLayout owner)
    {
        super();
        this.owner = owner;
    }

    @Override public final boolean tryCaptureView(final View view, final int pointerId)
    {
        return view == owner.sheetView;
    }

    @Override public final int clampViewPositionVertical(final View view, final int top, final int dy) {
        // The open top is padding plus topOffset, and the lower bound is the layout height, so the
        // sheet can leave through the bottom but never rise above open.
        final int openTop = owner.getPaddingTop() + owner.topOffset;
        return Math.min(Math.max(top, openTop), owner.getHeight());
    }

    @Override public final void onViewPositionChanged(final View view, final int left,
                                                      final int top, final int dx, final int dy) {

        owner.slideOffset = (top - owner.topOffset) / (float)owner.slideDistance;
        // height of the system status bar, 0 if the platform defines none
        Context context = owner.getContext();
        int identifier = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = identifier > 0 ? context.getResources().getDimensionPixelSize(identifier) : 0;
        // The button stays centred on the sheet's top edge but stops just below the status bar;
        // once the sheet passes above that point the argument below is true, which setFabVisible
        // takes as a cue to scale the button out.
        owner.actionButton.setTranslationY(Math.max(top - owner.actionButton.getTop() - owner.actionButton.getHeight() / 2, -owner.actionButton.getTop() + statusBarHeight));
        owner.setFabVisible(top - owner.actionButton.getTop() - owner.actionButton.getHeight() / 2 < -owner.actionButton.getTop() + statusBarHeight);
        // The header moves faster than the sheet: with height 1000 and the header's bottom at 400,
        // a sheet top of 700 gives (700-400)*1000/600 = 500.
        owner.headerImage.setTranslationY((float)(top - owner.headerImage.getTop() - owner.headerImage.getHeight()) * owner.getHeight() / (owner.getHeight() - owner.headerImage.getTop() - owner.headerImage.getHeight()));
        if (owner.slideOffset >= 0.99f) {
            owner.hide();
        }
    }

    @Override public final void onViewReleased(final View view, final float xVelocity, final float yVelocity) {
        final int openTop = owner.getPaddingTop() + owner.topOffset;
        final float thresholdScale = owner.useImageHeight?0.3f:1f;
        int top;
        final float halfButtonHeight = owner.actionButton.getHeight() / 2;
        // The targets, in order, are off the bottom, settleOffset, half a button height below
        // open, and open. With useImageHeight each threshold shrinks to 30%, so 0.5 becomes 0.15.
        // Unscaled, a downward fling at 0.2 passes 0.1 and settles at settleOffset.
        if (yVelocity > 0.0f)
        {
            if (owner.slideOffset > 0.5f * thresholdScale) {
                top = openTop + owner.getHeight();
            }
            else if (owner.slideOffset > 0.1f * thresholdScale) {
                top = openTop + owner.settleOffset;
            }
            else if (owner.slideOffset > 0.05f * thresholdScale) {
                top = (int)(openTop + halfButtonHeight);
            }
            else
            {
                top = openTop;
            }
        }
        else if (yVelocity < 0.0f)
        {
            if (owner.slideOffset > 0.5f * thresholdScale) {
                top = openTop + owner.settleOffset;
            }
            else if (owner.slideOffset > 0.15f * thresholdScale) {
                top = (int)(openTop + halfButtonHeight);
            }
            else
            {
                top = openTop;
            }
        }
        else if (owner.slideOffset > 0.75f * thresholdScale) {
            top = openTop + owner.getHeight();
        }
        else if (owner.slideOffset > 0.25f * thresholdScale) {
            top = openTop + owner.settleOffset;
        }
        else if (owner.slideOffset > 0.05f * thresholdScale) {
            top = (int)(openTop + halfButtonHeight);
        }
        else
        {
            top = openTop;
        }
        // True means the settle needs more frames, which computeScroll advances after this
        // invalidate.
        if (owner.dragHelper.settleCapturedViewAt(view.getLeft(), top)) {
            ViewCompat.postInvalidateOnAnimation(owner);
        }
    }

    /**
     * ViewDragHelper treats vertical movement past the slop as a drag only when this range is
     * above zero.
     */
    @Override public final int getViewVerticalDragRange(final View view) {
        return owner.slideDistance;
    }
}
