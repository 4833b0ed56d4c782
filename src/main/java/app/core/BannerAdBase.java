/*
 * Banner adapter base; getType is final, so every subclass reports BANNER.
 */
package app.core;

import android.view.ViewGroup;

/**
 * Base for banner ads: a banner of the ad unit shown at the end of a container.
 */
public abstract class BannerAdBase implements AdSpec {

    public abstract void show(ViewGroup container, String adUnitId);

    @Override
    public final AdType getType() {
        return AdType.BANNER;
    }
}
