/*
 * Reveals a BubbleView's bullseye and annotation and starts the annotation's entry motion. The
 * annotation fades in while rising by 7.5% of its own height over 500 ms. A
 * ChainedAnimationListener is given the annotation and a second, looping animation that runs from
 * that raised position back down to rest and reverses every 750 ms without end.
 */
package com.dradatro.android.common.ui.view.bubble;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import app.core.ChainedAnimationListener;

final class BubbleAnimationRunnable implements Runnable {
    final BubbleView bubble;

    BubbleAnimationRunnable(BubbleView bubble) {
        this.bubble = bubble;
    }

    @Override
    public final void run() {
        Context context = bubble.getContext();
        View bullseyeView = bubble.bullseyeView;
        View annotationView = bubble.annotationView;
        float horizontalAnchor = bubble.horizontalAnchor;
        float verticalAnchor = bubble.verticalAnchor;
        // Passing true makes the set's interpolator apply to its children, so the fade and the
        // rise both run linearly.
        AnimationSet motion2 = new AnimationSet(true);
        motion2.setInterpolator(new LinearInterpolator());
        motion2.addAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
        // The Y values are fractions of the annotation's height.
        TranslateAnimation translateAnimation2 = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                (0.075f) * -1.0f);
        motion2.addAnimation(translateAnimation2);
        motion2.setDuration(500);

        // It starts at -0.075, where the first motion ends, so there is no jump at the hand-over.
        // REVERSE with INFINITE repeats makes it swing between -7.5% and 0 of the height.
        TranslateAnimation motion3 = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, -0.075f, Animation.RELATIVE_TO_SELF, 0.0f);
        motion3.setInterpolator(new LinearInterpolator());
        motion3.setDuration(750);
        motion3.setRepeatCount(Animation.INFINITE);
        motion3.setRepeatMode(Animation.REVERSE);
        motion2.setAnimationListener(new ChainedAnimationListener(annotationView, motion3));

        // ShowTargetRunnable leaves both views INVISIBLE, and they are only shown here, just
        // before the animation starts.
        bullseyeView.setVisibility(View.VISIBLE);
        annotationView.setVisibility(View.VISIBLE);
        annotationView.startAnimation(motion2);
    }
}
