/*
 * Extends the support MenuBuilder so that addSubMenu creates its item through addInternal and
 * wraps it in a SubMenuBuilder.
 */
package app.core;

import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.view.menu.SubMenuBuilder;
import android.view.SubMenu;

public final class SubMenuWrapper extends MenuBuilder {

   public SubMenuWrapper(Context context) {
      super(context);
   }

   @Override
   public final SubMenu addSubMenu(int group, int id, int categoryOrder, CharSequence title) {
      MenuItemImpl item = (MenuItemImpl) addInternal(group, id, categoryOrder, title);
      SubMenuBuilder subMenu = new SubMenuBuilder(getContext(), this, item);
      // The sub-menu header reuses the item's title, and setSubMenu links the item to the sub-menu
      // that is returned.
      subMenu.setHeaderTitle(item.getTitle());
      item.setSubMenu(subMenu);

      return subMenu;
   }
}
