/*
 * Chains two view animations. Set as the listener of a first animation, it starts the stored
 * translate animation on the stored view as soon as the first one ends, and ignores start and
 * repeat events.
 */
package app.core;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public final class ChainedAnimationListener implements Animation.AnimationListener
{
	final Animation animation;
	final View view;

	public ChainedAnimationListener(View view, TranslateAnimation animation)
	{
		this.view = view;
		this.animation = animation;
	}

	@Override
	public final void onAnimationStart(Animation animation)
	{
	}

	@Override
	public final void onAnimationEnd(Animation animation)
	{
		view.startAnimation(this.animation);
	}

	@Override
	public final void onAnimationRepeat(Animation animation)
	{
	}
};
