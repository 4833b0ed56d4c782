/*
 * Contract for a navigation drawer row: how it renders, whether it starts an activity or supplies
 * a fragment, and flags for separators, pro features and toolbar layout.
 */
package app.core;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.dradatro.android.common.ui.drawer.MaterialDrawerActivity;

public abstract interface DrawerItem {
	/**
	 * Returns whether something was started; DrawerListItem returns false only when it has nothing
	 * to launch.
	 */
	abstract public boolean launch(MaterialDrawerActivity activity);

	abstract public String getFragmentClassName();

	abstract public Fragment createFragment(MaterialDrawerActivity activity);

	abstract public View getView(Context context, int position,
			View convertView, ViewGroup parent, DrawerItemState state);

	abstract public int getPosition();

	abstract public boolean isSeparator();

	abstract public int getId();

	abstract public boolean isProFeature();

	abstract public int getTitleResId();

	abstract public boolean isToolbarTransparent();

	abstract public boolean isContentBehindStatusBar();
}
