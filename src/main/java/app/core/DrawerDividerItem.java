/*
 * Drawer entry that only draws a divider row. It reports no fragment, class name, title or
 * position (all null or zero), is not a pro feature, and launching it reports success without
 * opening anything.
 */
package app.core;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradatro.android.common.ui.drawer.MaterialDrawerActivity;
import com.dradatro.android.heartrate.R;

public final class DrawerDividerItem implements DrawerItem {
    public DrawerDividerItem() {
    }

    @Override
    public final int getId() {
        return 0;
    }

    @Override
    public final String getFragmentClassName() {
        return null;
    }

    @Override
    public final Fragment createFragment(MaterialDrawerActivity materialDrawerActivity) {
        return null;
    }

    @Override
    public final boolean launch(MaterialDrawerActivity context) {
        return true;
    }

    @Override
    public final boolean isProFeature() {
        return false;
    }

    @Override
    public final boolean isSeparator() {
        return false;
    }

    @Override
    public final View getView(Context context, int i, View view, ViewGroup viewGroup, DrawerItemState drawerItemState) {
        // Reuses a recycled row as it is. Otherwise it inflates the divider layout without a
        // parent, so no parent layout params are applied to the new row.
        if (view == null) {
            return LayoutInflater.from(context).inflate(R.layout.list_item_drawer_divider, null);
        }
        return view;
    }

    @Override
    public final int getPosition() {
        return 0;
    }

    @Override
    public final int getTitleResId() {
        return 0;
    }

    @Override
    public final boolean isToolbarTransparent() {
        return false;
    }

    @Override
    public final boolean isContentBehindStatusBar() {
        return false;
    }
}
