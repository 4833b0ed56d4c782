/*
 * Runs a dismissal animation. The bubble view is hidden at once, while the overlay fades and
 * shrinks toward a pivot given as fractions of its own size. The caller's callback runs when the
 * animation ends.
 */
package app.core;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;

public final class BubbleViewAnimator
{
	public static void animateBubbleOut(Context context, View bubbleView,
			View overlayView, float pivotXScale, float pivotYScale,
			final Handler.Callback callback)
	{
		// hide the bubble immediately; the overlay is animated below
		bubbleView.setVisibility(View.INVISIBLE);

		// fade out the overlay and shrink it towards the given pivot
		final AnimationSet contractAnimation = new AnimationSet(true);
		contractAnimation.setDuration(350);
		contractAnimation.setInterpolator(new AccelerateInterpolator());
		contractAnimation.addAnimation(AnimationUtils.loadAnimation(context,
				android.R.anim.fade_out));
		// Scales from full size down to a tenth on both axes. Pivot 0.5f, 0.5f shrinks toward the
		// overlay's centre; 1.0f, 0.0f shrinks toward its top-right corner.
		contractAnimation.addAnimation(new ScaleAnimation(1.0f, 0.1f, 1.0f,
				0.1f, Animation.RELATIVE_TO_SELF, pivotXScale,
				Animation.RELATIVE_TO_SELF, pivotYScale));

		// notify the callback once the animation has finished
		contractAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation animation)
			{
				// The callback receives null rather than a Message, so it must not read its
				// argument.
				callback.handleMessage(null);
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationStart(Animation animation)
			{
			}
		});
		overlayView.setVisibility(View.INVISIBLE);
		overlayView.startAnimation(contractAnimation);
	}
}
