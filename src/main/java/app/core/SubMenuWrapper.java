package app.core;

import android.content.Context;
import android.view.SubMenu;

/**
 * Menu builder whose submenus are attached to a new item of this menu.
 */
public final class SubMenuWrapper extends MenuBuilderBase {

   public SubMenuWrapper(Context context) {
      super(context);
   }

   @Override
   public final SubMenu addSubMenu(int group, int id, int categoryOrder, CharSequence title) {
      // The new item keeps a link to the submenu, and the submenu's header repeats the item title.
      MenuItemImpl item = (MenuItemImpl) addItem(group, id, categoryOrder, title);
      SubMenuImpl subMenu = new SubMenuImpl(this.context, this, item);
      subMenu.setHeaderTitle(item.getTitle());
      item.subMenu = subMenu;

      return subMenu;
   }
}
