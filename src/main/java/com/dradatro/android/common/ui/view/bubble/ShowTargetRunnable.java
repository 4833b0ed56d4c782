/*
 * Points a BubbleView at a target view. It re-enables the bubble, hides both children, stores the
 * target and turns the target's centre from screen coordinates into the bubble's own coordinates
 * in targetPoint. It then requests layout and posts BubbleAnimationRunnable to reveal the children
 * on a later pass of the message queue.
 */
package com.dradatro.android.common.ui.view.bubble;

import android.graphics.Point;
import android.view.View;

public final class ShowTargetRunnable implements Runnable {
    final BubbleView bubble;
    final View target;
    final Point point;

    public ShowTargetRunnable(BubbleView bubble, View target) {
        this.bubble = bubble;
        this.target = target;
        this.point = null;
    }

    @Override
    public final void run() {
        // A null target does nothing, and the bubble is left as it was.
        if (target != null) {
            bubble.setEnabled(true);
            bubble.annotationView.setVisibility(View.INVISIBLE);
            bubble.bullseyeView.setVisibility(View.INVISIBLE);
            bubble.targetView = target;

            int[] containerPoint = new int[2];
            int[] targetPoint = new int[2];

            bubble.getLocationOnScreen(containerPoint);
            target.getLocationOnScreen(targetPoint);

            if(point != null) {
                bubble.targetPoint.set(targetPoint[0] + point.x, targetPoint[1] + point.y);
            } else {
                bubble.targetPoint.set(targetPoint[0] + target.getWidth() / 2, targetPoint[1] + target.getHeight() / 2);
            }

            // The bubble's screen position is subtracted: a target centre at screen (540, 900)
            // with the bubble at (0, 75) gives (540, 825).
            bubble.targetPoint.offset(-(containerPoint[0]), -(containerPoint[1]));
            bubble.requestLayout();

            bubble.post(new BubbleAnimationRunnable(bubble));
        }
    }
}
