/*
 * Adds to PageDescriptor a page's position, which orders pages and keys their seen flag, plus
 * anchor and button settings.
 */
package app.core;

import android.view.View;

import java.io.Serializable;

public final class OnboardingPageItem extends PageDescriptor implements Serializable {
    public boolean autoAdvance;
    public int anchorId;
    public View anchorView;
    public int position;
    public boolean showNext;
    public boolean showSkip;
}
