package com.dradatro.android.common.whatsnew;

import android.graphics.PorterDuff;
import android.support.v4.view.ViewPager;

import app.core.AppEnvironment;
import app.core.FragmentRequest;

/**
 * Page listener that tracks each shown page, tints the "next" control per page and fades the
 * footer in and out near the end.
 */
final class WhatsNewActivity$5 implements ViewPager.OnPageChangeListener
{
	final WhatsNewActivity outer;

	WhatsNewActivity$5(WhatsNewActivity paramWhatsNewActivity)
	{
		this.outer = paramWhatsNewActivity;
	}

	@Override
	public final void onPageScrolled(int paramInt1, float paramFloat, int paramInt2)
	{
	}

	@Override
	public final void onPageSelected(int paramInt)
	{
		// Screen name carries the page index, e.g. page 2 is tracked as
		// "feature_presentation_screen_2".
		AppEnvironment.getInstance().configuration.getTrackingReporter().trackScreen(this.outer, "feature_presentation_screen_" + paramInt);
		WhatsNewActivity localActivity = this.outer;
		boolean bool = ((FragmentRequest)this.outer.pages.get(paramInt)).addToBackStack;
		// -1 is opaque white; pages whose request has addToBackStack set get the darker tint
		// -15132391 instead.
		int i = -1;
		if (bool)
			i = -15132391;
		localActivity.nextIcon.setColorFilter(i, PorterDuff.Mode.SRC_ATOP);
		localActivity.nextText.setTextColor(i);
		// On the last page the footer fades out over 100 ms and is then hidden by the end
		// listener.
		if (paramInt == -1 + this.outer.pages.size())
		{
			this.outer.footer.animate().alpha(0.0F).setDuration(100L).setListener(new WhatsNewActivity$5$5(this)).start();
			return;
		}
		// Stepping back to the second-to-last page makes the footer visible again before fading it
		// in. The listener is cleared so that a pending fade-out's end callback cannot hide it
		// afterwards.
		if (paramInt == -2 + this.outer.pages.size())
		{
			this.outer.footer.setVisibility(0);
			this.outer.footer.animate().alpha(1.0F).setDuration(100L).setListener(null).start();
		}
	}

	@Override
	public final void onPageScrollStateChanged(int paramInt)
	{
	}
}
