/*
 * Handles taps on the male button: sets the fragment's gender to true, recolors both buttons, and
 * shows the male placeholder while no avatar has been chosen or loaded.
 */
package app.core;

import android.text.TextUtils;
import android.view.View;

final class MaleClickListener implements View.OnClickListener 
{
	final RegistrationFragment2 fragment;
	
	MaleClickListener(RegistrationFragment2 f)
	{
		fragment = f;
	}
	
	@Override
	public void onClick(View v) 
	{
		fragment.gender = true;
		fragment.updateGenderColors();
		
		if (TextUtils.isEmpty(fragment.formState.avatarUrl.get()) && fragment.registerRequest != null)
			fragment.showAvatar(null);
		
		// Only a placeholder follows the gender; a picked or loaded avatar stays as it is.
		if (fragment.avatarSet == false && TextUtils.isEmpty(fragment.formState.avatarUrl.get()))
			fragment.showDefaultAvatar();
	}
}
