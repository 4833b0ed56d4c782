/*
 * Computes a view's rectangle on the screen from its location and size.
 */
package app.core;

import android.graphics.Rect;
import android.view.View;

/**
 * Where a view of the screen sits, for the onboarding highlight around it.
 */
public final class ViewPosition {
    private final View view;

    public ViewPosition(View view) {
        this.view = view;
    }

    /**
     * The view's bounds in screen coordinates, read at the time of the call.
     */
    public final Rect getBounds() {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Right and bottom add the view's size to its screen origin; e.g. origin 40,200 and size
        // 300x100 give 40,200,340,300.
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }
}
