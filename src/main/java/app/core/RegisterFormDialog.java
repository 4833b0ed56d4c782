package app.core;

import android.app.DatePickerDialog;

import at.dradatro.server.comm.resources.data.auth.RegisterUserRequest;

/**
 * Subclasses supply the form values; the date picker callback comes through the OnDateSetListener
 * interface.
 */
public abstract class RegisterFormDialog extends BaseDialogFragment
								implements DatePickerDialog.OnDateSetListener {
	
	public abstract boolean isFormValid();
	
	public abstract String getFirstName2();
	public abstract String getLastName2();
	public abstract String getGender2();
	public abstract String getEmail();
	public abstract String getPassword();
	/**
	 * The avatar file the user picked on the form, empty when none.
	 */
	public abstract String getPasswordConfirmation();
	public abstract long getBirthdateMillis();
	/**
	 * Writes the form values into the given request, with the avatar URL passed in.
	 */
	public abstract void fillRegisterRequest(RegisterUserRequest requestData, String avatarUrl);
	public abstract RegisterUserRequest getRegisterRequest();

}
