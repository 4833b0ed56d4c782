package com.dradatro.android.common.whatsnew;

import android.animation.Animator;

/**
 * Animator listener that hides the footer once its fade-out has finished.
 */
final class WhatsNewActivity$5$5 implements Animator.AnimatorListener
{
	final WhatsNewActivity$5 pageListener;

	WhatsNewActivity$5$5(WhatsNewActivity$5 param5)
	{
		this.pageListener = param5;
	}

	@Override
	public final void onAnimationStart(Animator paramAnimator)
	{
	}

	@Override
	public final void onAnimationEnd(Animator paramAnimator)
	{
		// Sets GONE only after the fade completes, so the footer stays visible while the fade
		// runs; the null check covers a footer that has not been set up.
		if (this.pageListener.outer.footer != null)
			this.pageListener.outer.footer.setVisibility(8);
	}

	@Override
	public final void onAnimationCancel(Animator paramAnimator)
	{
	}

	@Override
	public final void onAnimationRepeat(Animator paramAnimator)
	{
	}
}
