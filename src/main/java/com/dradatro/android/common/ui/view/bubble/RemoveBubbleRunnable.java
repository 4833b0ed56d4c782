/*
 * Detaches a BubbleView from its parent, or does nothing if it has already been removed; hide
 * posts it once the out-animation finishes.
 */
package com.dradatro.android.common.ui.view.bubble;

import android.view.ViewGroup;

final class RemoveBubbleRunnable implements Runnable {
    final BubbleView bubble;

    RemoveBubbleRunnable(BubbleView bubble) {
        this.bubble = bubble;
    }

    @Override
    public final void run() {
        if(bubble.getParent() == null) return;
        ((ViewGroup) bubble.getParent()).removeView(bubble);
    }
}
