/*
 * Drives a registration form for names, email, password, gender, birthday and avatar, and checks
 * it in isFormValid before the RegisterFormDialog base reads the values through the getters.
 * onCreateView binds the views and may prefill them from UserSession (argument "updateOnly") or
 * from a RegisterUserRequest (argument "facebookRequest"). It then restores gender, avatar and
 * birthday from saved state, so later sources overwrite earlier ones. Gender is a nullable Boolean
 * (true male, false female, null unset) shared with MaleClickListener and FemaleClickListener,
 * which set it and call updateGenderColors and the avatar methods. avatarSet, once true, stops
 * showAvatar from replacing the shown image.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;


import com.bumptech.glide.signature.ApplicationVersionSignature;

import at.dradatro.server.comm.resources.data.auth.RegisterUserRequest;

import com.dradatro.android.common.ui.activities.ChangeAvatarActivity;
import com.dradatro.android.common.ui.activities.TermsOfServiceActivity;

import com.dradatro.android.heartrate.R;
import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;

public final class RegistrationFragment2 extends RegisterFormDialog 
{

	/**
	 * Shared session whose fields prefill the form. showAvatar also writes avatarUrl back, and the
	 * gender listeners read it.
	 */
	final UserSession formState = UserSession.getInstance();
	private EditText firstNameInput;
	private AutoCompleteTextView emailInput;
	private EditText lastNameInput;
	private EditText passwordInput;
	private TextView birthdayText;
	private ImageView showPasswordIcon;
	private View passwordContainer;

	/*package access*/ Boolean gender = null;
	private ImageView avatarImage;

	boolean avatarSet = false; /* this variable is used to see if the user has set an avatar from ChangeAvatarActivity*/

	private FrameLayout maleButton;
	private FrameLayout femaleButton;
	private TextView maleText;
	private TextView femaleText;
	private Drawable maleIcon;
	private Drawable femaleIcon;
	private int genderOffColor;
	private int maleColor;
	private int femaleColor;
	/**
	 * The gender listeners call showAvatar only when this is non-null, and getRegisterRequest
	 * returns it unchanged.
	 */
	RegisterUserRequest registerRequest;
	/* register request passed in through the "facebookRequest" argument*/

	private ViewGroup emailLayout;
	private ViewGroup passwordLayout;
	private ViewGroup birthdayLayout;
	/**
	 * Chosen birthday in epoch milliseconds. It stays null until a date is picked, prefilled or
	 * restored, and isFormValid rejects null.
	 */
	private Long birthdayMillis = null;
	
	private SimpleDateDialog birthdayDialog;
	/**
	 * Local photo path from ChangeAvatarActivity, empty until one is picked. onSaveInstanceState
	 * saves it in place of formState.avatarUrl whenever it is non-empty.
	 */
	private String avatarPath = "";
	private boolean genderError;
	private boolean updateOnly = false; /* set when the form is prefilled; the password is then not required*/
	/**
	 * The empty arguments bundle keeps getArguments() non-null, which the containsKey checks in
	 * onCreateView rely on.
	 */
	public static RegistrationFragment2 newInstance()
	{
		RegistrationFragment2 r = new RegistrationFragment2();

		Bundle args = new Bundle();
		r.setArguments(args);
		return r;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Every view is bound before updateGenderColors and the prefill code run, since both
		// dereference these fields.
		final View view = inflater.inflate(R.layout.fragment_registration_1, container, false);
		avatarImage = (ImageView) view.findViewById(R.id.fragment_registration_image);
		firstNameInput = (EditText) view.findViewById(R.id.fragment_registration_first_name);
		lastNameInput = (EditText) view.findViewById(R.id.fragment_registration_last_name);
		emailInput = (AutoCompleteTextView) view.findViewById(R.id.fragment_registration_email);
		passwordInput = (EditText) view.findViewById(R.id.fragment_registration_password);
		passwordContainer = view.findViewById(R.id.fragment_registration_password_container);
		birthdayText = (TextView) view.findViewById(R.id.fragment_registration_birthday);
		showPasswordIcon = (ImageView) view.findViewById(R.id.fragment_registration_show_password);
		emailLayout = (ViewGroup) view.findViewById(R.id.fragment_registration_email_layout);
		passwordLayout = (ViewGroup) view.findViewById(R.id.fragment_registration_password_layout);
		birthdayLayout = (ViewGroup) view.findViewById(R.id.fragment_registration_birthday_layout);

		/*
		 * clear the error of each input as soon as it is edited
		 */
		firstNameInput.addTextChangedListener(new ErrorClearingWatcher(firstNameInput));
		lastNameInput.addTextChangedListener(new ErrorClearingWatcher(lastNameInput));
		emailInput.addTextChangedListener(new ErrorClearingWatcher(emailInput));
		passwordInput.addTextChangedListener(new ErrorClearingWatcher(passwordInput));
		emailInput.setAdapter(EmailAdapterFactory.create(getActivity()));


		TextView tos = (TextView) view.findViewById(R.id.fragment_registration_tos);
		tos.setText(getText(R.string.registration_agreement));
		tos.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				Intent tosIntent = new Intent(getActivity(), TermsOfServiceActivity.class);
				startActivity(tosIntent);
			}
		});

		passwordInput.setTypeface(Typeface.DEFAULT);
		passwordInput.setTransformationMethod(new PasswordTransformationMethod());

		avatarImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{

				Intent intent = new Intent(getActivity(), ChangeAvatarActivity.class);
				// Request code 128 is the one onActivityResult handles for the picked photo.
				startActivityForResult(intent, 128);

			}
		});

		setupBirthdayPicker(new GregorianCalendar());

		birthdayLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Shows the dialog built by the most recent setupBirthdayPicker call.
				birthdayDialog.show();
			}
		});

		// Tapping anywhere in the row focuses its field, so the whole row acts as a larger touch
		// target.
		emailLayout.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v) 
			{
				emailInput.requestFocus();				
			}
		});

		passwordLayout.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v) 
			{
				passwordInput.requestFocus();				
			}
		});

		showPasswordIcon.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// The cursor position is read before the transformation changes.
				int start = passwordInput.getSelectionStart();

				// ACTION_DOWN shows plain text and ACTION_UP masks it again, so the password is
				// visible only while the icon is held. Other actions leave the current state.
				switch(event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						passwordInput.setTransformationMethod(null);
						break;
					case MotionEvent.ACTION_UP:
						passwordInput.setTransformationMethod(new PasswordTransformationMethod());
						break;
				}
				passwordInput.setSelection(start); //skipping this would reset the cursor position
				// Returning false leaves the event unconsumed for other handlers.
				return false;
			}
		});

		maleButton = (FrameLayout) view.findViewById(R.id.fragment_registration_male);
		femaleButton = (FrameLayout) view.findViewById(R.id.fragment_registration_female);

		maleText =(TextView) view.findViewById(R.id.fragment_registration_male_text);
		femaleText =(TextView) view.findViewById(R.id.fragment_registration_female_text);

		maleIcon = getResources().getDrawable(R.drawable.ic_register_male);
		femaleIcon = getResources().getDrawable(R.drawable.ic_register_female);

		maleIcon.mutate(); /* so the color filter only affects this instance*/
		femaleIcon.mutate(); /* so the color filter only affects this instance*/

		genderOffColor = getResources().getColor(R.color.gender_off);
		maleColor = getResources().getColor(R.color.gender_male);
		femaleColor = getResources().getColor(R.color.gender_female);

		maleButton.setOnClickListener(new MaleClickListener(this));
		femaleButton.setOnClickListener(new FemaleClickListener(this));
		// Called here so both buttons start in the off color while gender is still null.
		updateGenderColors();

		// The UserSession prefill sets updateOnly, which hides the password field and drops its
		// length check in isFormValid.
		if (getArguments().containsKey("updateOnly")) 
		{
			Bundle b = getArguments();
			if (b != null && !b.isEmpty())
			{
				updateOnly = true;
				/* hide password container */
				passwordContainer.setVisibility(View.GONE);

				emailInput.setText(formState.email.get());
				// Email stays editable unless it contains the proxy mail host string tested here.
				emailInput.setEnabled(!formState.email.get().toString().contains("proxymail.facebook.com"));
				firstNameInput.setText(formState.firstName.get());
				lastNameInput.setText(formState.lastName.get());
				// Any stored gender other than "M" (case-insensitive) becomes female.
				gender = formState.gender.get().equalsIgnoreCase("M");
				birthdayMillis = formState.birthdate.get().getTimeInMillis();


				// c stays at the current time unless a birthday is known; it seeds the rebuilt
				// picker.
				Calendar c = GregorianCalendar.getInstance();
				if (birthdayMillis != null)	
				{
					c.setTimeInMillis(birthdayMillis);
					updateBirthdayText();

				}
				else
					if (formState.email.get() != null)
					{					
						birthdayText.setFocusableInTouchMode(true);
						birthdayText.requestFocus();	
					}

				setupBirthdayPicker(c);
				showAvatar(formState.avatarUrl.get());
				updateGenderColors();
			}

		}

		// Runs after the UserSession prefill, so the request's values win wherever both set a
		// field.
		if (getArguments().containsKey("facebookRequest")) 
		{
			/* There is a facebook request so load its data into the form*/
			registerRequest = (RegisterUserRequest) getArguments().getSerializable("facebookRequest");

			String avatarUrl = getArguments().getString("avatarUrl");
			fillRegisterRequest(registerRequest, avatarUrl);
		}

		// Saved state is applied last and overrides gender and avatar from the prefills. A saved
		// empty gender leaves gender unchanged.
		if (savedInstanceState != null) 
		{
			avatarPath = savedInstanceState.getString("avatarFilePath");
			String genderString = savedInstanceState.getString("gender");
			if (genderString != null && genderString.equalsIgnoreCase("M"))
			{
				gender = true;
			}
			else
				if (genderString != null && genderString.equalsIgnoreCase("F"))
				{
					gender = false;
				}
			// A non-empty saved path, whether a local photo or the saved avatarUrl, marks the
			// avatar as set, so showAvatar will no longer replace it.
			boolean isEmpty = avatarPath == null || avatarPath.length() == 0;
			if (!isEmpty) 
			{
				avatarSet = true;
				loadAvatar(avatarPath);
			} 
			else
				showDefaultAvatar();
			updateGenderColors();

			// The key is written only when a birthday existed, so its absence keeps any prefilled
			// birthday.
			if (savedInstanceState.containsKey("birthdayMillis")) 
			{
				birthdayMillis = savedInstanceState.getLong("birthdayMillis");
				Calendar c = GregorianCalendar.getInstance();
				if (birthdayMillis != null)	
				{
					c.setTimeInMillis(birthdayMillis);
				}
				setupBirthdayPicker(c);
				updateBirthdayText();

			}
		}

		return view;
	}

	/**
	 * Rebuilds the dialog at initialDate and caps it thirteen years before now. For example, if
	 * today is day D of year Y, the last selectable date is day D of year Y-13.
	 */
	private void setupBirthdayPicker(Calendar initialDate) 
	{
		
		Calendar thirteenYearsAgo = GregorianCalendar.getInstance();
		thirteenYearsAgo.add(Calendar.YEAR, -13);
		birthdayDialog = new SimpleDateDialog(getActivity(), this, initialDate, R.string.settings_birthday);
		birthdayDialog.datePicker.setMaxDate(thirteenYearsAgo.getTimeInMillis());
	}

	@Override
	public void fillRegisterRequest(RegisterUserRequest request, String avatarUrl)
	{
		// Sets the same update mode as the UserSession prefill, so the password is neither shown
		// nor checked.
		updateOnly = true;
		/* hide password container */
		passwordContainer.setVisibility(View.GONE);
		firstNameInput.setText(request.getUserData().getFirstName());
		lastNameInput.setText(request.getUserData().getLastName());		
		// A gender other than m or f leaves the current gender as it was.
		String gen = request.getUserData().getGender().toLowerCase();
		if (gen.equalsIgnoreCase("M"))
		{
			gender = true;
		}
		else
			if (gen.equalsIgnoreCase("F"))
			{
				gender = false;
			}

		birthdayMillis = request.getUserData().getBirthday();
		// With no email, focus goes to the email field. With an email but no birthday, focus goes
		// to the birthday instead.
		if (!TextUtils.isEmpty(request.getEmail()))
			emailInput.setText(request.getEmail());
		else
		{

			emailInput.setFocusableInTouchMode(true);
			emailInput.requestFocus();
		}
		Calendar c = GregorianCalendar.getInstance();
		if (birthdayMillis != null)	
		{
			c.setTimeInMillis(birthdayMillis);
			updateBirthdayText();

		}
		else
			if (request.getEmail() != null)
			{					
				birthdayText.setFocusableInTouchMode(true);
				birthdayText.requestFocus();	
			}
		setupBirthdayPicker(c);
		showAvatar(avatarUrl);
		updateGenderColors();
	}

	/*package*/ void showAvatar(String avatarUrl) 
	{
		/*
		 * don't load a new avatar when the user already has selected one from the change
		 * avatar activity
		 */
		if (avatarSet) 
		{
			return;
		}
		// A null or empty URL shows the gender placeholder and leaves formState.avatarUrl
		// unchanged.
		boolean isNull = TextUtils.isEmpty(avatarUrl);
		if (isNull) 
		{
			showDefaultAvatar();
		} 
		else 
		{
			if (avatarUrl.startsWith("/"))
			{
				avatarUrl = "file://" + avatarUrl;
			}
			formState.avatarUrl.set(avatarUrl);
			loadAvatar(avatarUrl);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		String genderString ="";

		// Gender is saved as "M", "F" or "" for unset, matching what onCreateView parses back.
		if (gender != null && gender == true) 
		{
			genderString = "M";
		}
		else
			if (gender != null && gender == false)
			{
				genderString = "F";
			}

		// Falls back to formState.avatarUrl when no local photo was picked, so a loaded remote
		// avatar is restored too.
		outState.putString("avatarFilePath", TextUtils.isEmpty(avatarPath) ? formState.avatarUrl.get() : avatarPath);
		outState.putString("gender", genderString);
		if (birthdayMillis != null) 
			outState.putLong("birthdayMillis", birthdayMillis);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode != Activity.RESULT_OK)
			return;

		// Only request 128, the avatar picker, is handled. The photoPath extra is used only if
		// that file exists, and then avatarSet stops later showAvatar calls from replacing it.
		switch (requestCode) 
		{
			case 128:
		
				//read photo path from result intent
				String file = data.getStringExtra("photoPath");
				File screenshot = new File(file);
				if (screenshot.exists())
				{
					this.avatarSet = true;
					this.avatarPath = file;
					loadAvatar(file);
				}

				break;
		}
	}

	/* show the default avatar for the selected gender*/
	void showDefaultAvatar() 
	{
		// An unset gender shows the male placeholder.
		int avatarRes = gender == null || gender == true ? R.drawable.img_user_male : R.drawable.img_user_female;

		// The app-version signature ties the cached placeholder to the app version, so a changed
		// drawable is not served from an older cache entry.
		RequestManager requestManager = Glide.withFragment(this);
		((GlideRequest) requestManager.from(Integer.class).signature(ApplicationVersionSignature.obtain(requestManager.context))).load(avatarRes).transform(new CircleCropTransformation(getActivity())).into(avatarImage);
	}

	/* load the avatar image into the ui*/
	private void loadAvatar(String avatarUrl) 
	{
		// An empty URL falls back to the placeholder; otherwise the URL or file URI is loaded with
		// a circular crop.
		final boolean isNull = TextUtils.isEmpty(avatarUrl);
		if (!isNull)
			((GlideRequest) Glide.withFragment(this)
			.from(String.class)
			.load(avatarUrl))
			.transform(new CircleCropTransformation(getActivity()))
			.into(avatarImage);
		else
			showDefaultAvatar();
	}


	/*
	 * update the gender buttons color by setting their icons and text to the
	 * right color
	 */
	/*package*/ void updateGenderColors() 
	{
		// gender is null..not male, not female
		if (gender == null) 
		{
			// While gender is unset, both labels and both icons use the off color.
			maleText.setTextColor(genderOffColor);
			femaleText.setTextColor(genderOffColor);
			maleIcon.setColorFilter(genderOffColor, PorterDuff.Mode.SRC_ATOP);
			femaleIcon.setColorFilter(genderOffColor, PorterDuff.Mode.SRC_ATOP);
		} 
		else
			if (gender) 
			{
				// male
				maleText.setTextColor(maleColor);
				femaleText.setTextColor(genderOffColor);
				maleIcon.setColorFilter(maleColor, PorterDuff.Mode.SRC_ATOP);
				femaleIcon.setColorFilter(genderOffColor, PorterDuff.Mode.SRC_ATOP);
			} 
			else 
			{
				// female
				maleText.setTextColor(genderOffColor);
				femaleText.setTextColor(femaleColor);
				maleIcon.setColorFilter(genderOffColor, PorterDuff.Mode.SRC_ATOP);
				femaleIcon.setColorFilter(femaleColor, PorterDuff.Mode.SRC_ATOP);
			}
		/*
		 * put the tinted icons next to the texts
		 */
		maleText.setCompoundDrawablesWithIntrinsicBounds(maleIcon, null, null, null);
		femaleText.setCompoundDrawablesWithIntrinsicBounds(femaleIcon, null, null, null);
	}

	private void updateBirthdayText() 
	{
		/*
		 * skip when the activity is gone or finishing, or no birthday is set
		 */
		if (getActivity() == null || getActivity().isFinishing() || birthdayText == null || birthdayMillis == null)
			return;
		// Shows the year, the date and a short month name, formatted for the device locale.
		int dfFlags = DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
				| DateUtils.FORMAT_ABBREV_MONTH;
		final String formattedDate = DateUtils.formatDateTime(getActivity(), birthdayMillis, dfFlags);
		birthdayText.setText(formattedDate);
	}

	private final class ErrorClearingWatcher implements TextWatcher 
	{
		private final EditText editText;

		public ErrorClearingWatcher(EditText editText) 
		{
			this.editText = editText;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) 
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) 
		{
		}

		@Override
		public void afterTextChanged(Editable s) 
		{
			// clear the error once the text changed
			editText.setError(null);
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
	{
		// getInstance starts at the current moment, so only year, month and day change.
		// monthOfYear is zero-based, as in Calendar.
		Calendar c = GregorianCalendar.getInstance();
		c.set(year, monthOfYear, dayOfMonth);

		birthdayMillis = c.getTimeInMillis();
		updateBirthdayText();
		// Clears the error isFormValid sets when no birthday was chosen.
		birthdayText.setError(null);
	}

	@Override
	public String getPassword() 
	{
		return passwordInput.getText().toString();
	}

	@Override
	public String getFirstName2() 
	{
		return firstNameInput.getText().toString();
	}

	@Override
	public String getGender2() 
	{
		String genderString = "";
		if (gender != null) 
		{
			genderString = gender ? "M" : "F";
			return genderString;
		}
		return genderString;
	}

	@Override
	public String getLastName2() 
	{
		return lastNameInput.getText().toString();
	}

	@Override
	public String getEmail() 
	{
		return emailInput.getText().toString();
	}

	@Override
	public long getBirthdateMillis() 
	{
		return birthdayMillis;
	}



	@Override
	public String getPasswordConfirmation() 
	{
		return avatarPath;
	}

	@Override
	public boolean isFormValid() 
	{
		// Every field check runs, so each invalid field gets its own error; noError collects the
		// overall result.
		String error = null;
		boolean noError = true;

		/*
		 * validate first name
		 */
		if (TextUtils.isEmpty(firstNameInput.getText()) || firstNameInput.getText().length() < 2) 
		{
			// Reached for empty or one-character names; "Al" passes.
			error = getString(R.string.invalid_first_name);
			firstNameInput.setError(error);
			noError = false;
		}

		/*
		 * validate last name
		 */
		if (TextUtils.isEmpty(lastNameInput.getText()) || lastNameInput.getText().length() < 2) 
		{
			error = getString(R.string.invalid_last_name);
			lastNameInput.setError(error);
			noError = false;
		}

		/*
		 * validate email pattern
		 */
		Matcher m = InputPatterns.EmailPattern.pattern.matcher(emailInput.getText());
		// matches() requires the whole text to fit InputPatterns.EmailPattern, not just a part of
		// it.
		if (m.matches() == false) 
		{
			error = getString(R.string.invalid_email);
			emailInput.setError(error);
			noError = false;
		}

		/*
		 * validate password length (only in case of non-update)
		 */
		if (updateOnly == false) 
		{
			// Fewer than 6 characters fails, e.g. "abcde"; the check is skipped when updateOnly is
			// set.
			if (passwordInput.getText().length() < 6) 
			{
				error = getString(R.string.passwords_length);
				passwordInput.setError(error);
				noError = false;
			}
		}

		/*
		 * validate gender
		 */
		if (noError && gender == null) 
		{
			// The gender toast appears only when all field checks passed, so a missing gender is
			// reported once the field errors are fixed.
			genderError = true;
			Toast.makeText(getActivity(), R.string.please_select_gender, Toast.LENGTH_LONG).show();
			noError = false;
		} 
		else
			genderError = false;

		/*
		 * validate birthday - the user has to be at least 13 years old
		 */
		if (birthdayMillis == null) 
		{
			// A missing birthday is reported even when other checks failed.
			error = getString(R.string.wrong_birthday);
			birthdayText.setError(error);
			Toast.makeText(getActivity(), R.string.wrong_birthday, Toast.LENGTH_LONG).show();
			noError = false;
		} 
		else 
		{
			// c is the birthday and now is set to thirteen years ago, so a birthday after that
			// point means the user is under 13. For example, a birthday twelve years ago makes
			// c.after(now) true and the form fails. A value of 0 is rejected as unset. Both checks
			// apply only when nothing else has failed.
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(birthdayMillis);
			final Calendar now = Calendar.getInstance();
			now.add(Calendar.YEAR, -13);

			if ((noError && (birthdayMillis == 0 || c.after(now) ))) 
			{
				Toast.makeText(getActivity(), R.string.wrong_birthday, Toast.LENGTH_LONG).show();
				noError = false;
			}
		}

		return noError;
	}

	@Override
	public RegisterUserRequest getRegisterRequest() 
	{
		return registerRequest;
	}
}
