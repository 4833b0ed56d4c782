/*
 * Handles a choice in the gender popup menu: the male item stores 1 and any other item stores 2 in
 * the fragment's gender code, and the item title is shown in the gender input.
 */
package app.core;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import com.dradatro.android.heartrate.R;

final class GenderMenuListener implements PopupMenu.OnMenuItemClickListener {
   final RegistrationFragment fragment;

   GenderMenuListener(RegistrationFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final boolean onMenuItemClick(MenuItem item) {
      if(item.getItemId() == R.id.menu_gender_male) {
         this.fragment.gender = 1;
      } else {
         this.fragment.gender = 2;
      }

      this.fragment.genderInput.setText(item.getTitle());
      return true;
   }
}
