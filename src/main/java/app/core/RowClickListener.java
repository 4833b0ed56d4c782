/*
 * A row click listener that forwards each click to a static SubMenuImpl method. It passes the
 * holder and DeepLinkHelper2 owner captured when the listener was created.
 */
package app.core;

import android.view.View;

final class RowClickListener implements android.view.View.OnClickListener {

    private final DeepLinkHelper2.SubMenuImpl holder;
    private final DeepLinkHelper2 owner;

    private RowClickListener(DeepLinkHelper2.SubMenuImpl holder,DeepLinkHelper2 owner) {
        this.holder = holder;
        this.owner = owner;
    }

    /**
     * The constructor is private, so the factory is the only way to build a listener.
     */
    public static RowClickListener create(DeepLinkHelper2.SubMenuImpl holder, DeepLinkHelper2 owner) {
        return new RowClickListener(holder, owner);
    }

    @Override
    public final void onClick(final View v) {
        DeepLinkHelper2.SubMenuImpl.access$3800(this.holder, this.owner);
    }
}
