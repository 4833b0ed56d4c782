/*
 * Runs a form with name, email, password, birthday, gender and avatar fields, used both to
 * register and to complete or update a profile. onViewCreated binds the views, builds one
 * validator per field and wires the listeners. Its arguments decide whether the form is pre-filled
 * from the user session or from a request passed in; either path switches to update-only mode and
 * hides the password row. Typed fields start validating after they first lose focus, while
 * birthday and gender validate on every text change. The host RegistrationActivity reads values
 * through the getters and isFormValid, and gender, birthday and the picked avatar path survive
 * recreation through the saved-instance bundle.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import at.dradatro.server.comm.resources.data.auth.RegisterUserRequest;

import com.dradatro.android.common.ui.activities.ChangeAvatarActivity;
import com.dradatro.android.common.ui.activities.RegistrationActivity;
import com.dradatro.android.common.ui.activities.TermsOfServiceActivity;

import com.dradatro.android.heartrate.R;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

public final class RegistrationFragment extends RegisterFormDialog {
    private ImageView avatarImage;
    private AutoCompleteTextView emailInput;
    private EditText firstNameInput;
    /**
     * Package-visible so GenderMenuListener can show the chosen menu title here.
     */
    EditText genderInput;
    private Button joinButton;
    /**
     * Birthday in epoch milliseconds. It stays null until a date is picked, restored or
     * pre-filled, and BirthdayValidator treats null as invalid.
     */
    Long birthdayMillis;
    private View birthdayHitbox;
    /**
     * Rebuilt by setupBirthdayPicker whenever the starting date changes; it stays null if the
     * activity was already gone at the first setup.
     */
    private SimpleDateDialog birthdayPicker;
    private TextView termsText;
    final UserSession userSession = UserSession.getInstance();
    /**
     * Gender code shared with GenderMenuListener: 0 means none chosen, 1 male and 2 female.
     * getGender2 maps these to "M", "F" or an empty string.
     */
    int gender = 0;
    private View showPasswordButton;
    private EditText passwordInput;
    private Button joinDisabledButton;
    /**
     * Path of a photo picked through the avatar activity, empty when none; it is saved across
     * recreation.
     */
    private String avatarFilePath = "";
    /**
     * Set once a local photo is shown, so setAvatar no longer replaces it with a session or
     * request URL.
     */
    private boolean avatarChosen = false;
    private View genderHitbox;
    private PopupMenu genderMenu;
    /**
     * When true the password is not required and its row is hidden; it is set by the update-only
     * arguments or by fillRegisterRequest.
     */
    boolean updateOnly = false;
    /**
     * One validator per field, in form order. isFormValid walks this list, so it must not run
     * before onViewCreated has filled it.
     */
    private List<FieldValidator> validators;
    private EditText birthdayInput;
    private EditText lastNameInput;
    /**
     * Request read from the "facebookRequest" argument; getRegisterRequest returns it as is, and
     * it stays null when the argument is absent.
     */
    private RegisterUserRequest registerRequest;
    private View passwordContainer;
    private Button facebookButton;

    /**
     * Pairs one input with a rule; subclasses supply isValid and the string resource for the error
     * message.
     */
    static abstract class FieldValidator {
        public EditText input;

        @StringRes
        protected abstract int getErrorMessageId();

        protected abstract boolean isValid();

        public FieldValidator(EditText editText) {
            this.input = editText;
        }

        /**
         * Clears the field's error on success and otherwise shows the subclass's message on the
         * field; the boolean lets callers combine results.
         */
        public final boolean validate() {
            if (isValid()) {
                this.input.setError(null);
                return true;
            }
            this.input.setError(this.input.getContext().getString(getErrorMessageId()));
            return false;
        }
    }

    /**
     * An empty arguments bundle is set so the containsKey checks in onViewCreated never meet a
     * null bundle.
     */
    public static RegistrationFragment newInstance() {
        RegistrationFragment registrationFragment = new RegistrationFragment();
        registrationFragment.setArguments(new Bundle());
        return registrationFragment;
    }

    @Override
    @Nullable
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_registration_2, viewGroup, false);
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);

        this.avatarImage = (ImageView) view.findViewById(R.id.fragment_registration_image);
        this.firstNameInput = (EditText) view.findViewById(R.id.fragment_registration_first_name);
        this.lastNameInput = (EditText) view.findViewById(R.id.fragment_registration_last_name);
        this.emailInput = (AutoCompleteTextView) view.findViewById(R.id.fragment_registration_email);
        this.passwordContainer = view.findViewById(R.id.fragment_registration_password_container);
        this.passwordInput = (EditText) view.findViewById(R.id.fragment_registration_password);
        this.showPasswordButton = view.findViewById(R.id.fragment_registration_show_password);
        this.birthdayInput = (EditText) view.findViewById(R.id.fragment_registration_birthday);
        this.genderInput = (EditText) view.findViewById(R.id.fragment_registration_gender);
        this.birthdayHitbox = view.findViewById(R.id.fragment_registration_birthday_hitbox);
        this.genderHitbox = view.findViewById(R.id.fragment_registration_gender_hitbox);
        this.termsText = (TextView) view.findViewById(R.id.fragment_registration_tos);
        this.facebookButton = (Button) view.findViewById(R.id.fragment_registration_use_facebook);
        this.joinButton = (Button) view.findViewById(R.id.fragment_registration_join);
        this.joinDisabledButton = (Button) view.findViewById(R.id.fragment_registration_join_disabled);
        // Builds a first picker from today's date so the birthday hitbox works before any
        // pre-fill; the pre-fill paths rebuild it later with the stored date.
        setupBirthdayPicker(GregorianCalendar.getInstance());
        this.genderMenu = new PopupMenu(getActivity(), this.genderHitbox);
        this.genderMenu.inflate(R.menu.menu_gender);
        this.genderMenu.setOnMenuItemClickListener(new GenderMenuListener(this));
        this.emailInput.setAdapter(EmailAdapterFactory.create(getActivity()));
        this.passwordInput.setTypeface(Typeface.DEFAULT);
        this.passwordInput.setTransformationMethod(new PasswordTransformationMethod());
        // Shows the password in plain text only while the eye button is held: action 0 is a press
        // and 1 a release. The cursor is moved back to the end after each swap of the
        // transformation, and returning true consumes the touch.
        this.showPasswordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override // android.view.View.OnTouchListener
            public final boolean onTouch(View view2, MotionEvent motionEvent) {
                if (motionEvent.getAction() == 0) {
                    RegistrationFragment.this.passwordInput.setTransformationMethod(null);
                } else if (motionEvent.getAction() == 1) {
                    RegistrationFragment.this.passwordInput.setTransformationMethod(new PasswordTransformationMethod());
                }
                RegistrationFragment.this.passwordInput.setSelection(RegistrationFragment.this.passwordInput.getText().length());
                return true;
            }
        });
        // updateOnly is normally still false at this point; it is true only if this instance was
        // switched earlier, for example by fillRegisterRequest before its view was recreated.
        if (this.updateOnly) {
            this.passwordContainer.setVisibility(View.GONE);
        }
        this.birthdayHitbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                // Hiding the keyboard also clears focus from the typed fields, which lets their
                // focus listeners run a first validation before the dialog opens.
                RegistrationFragment.this.hideKeyboard();
                RegistrationFragment.this.birthdayPicker.show();
            }
        });
        // The drag-to-open listener lets a press-and-drag on the hitbox open the popup and pick an
        // item in one gesture.
        this.genderHitbox.setOnTouchListener(this.genderMenu.getDragToOpenListener());
        this.genderHitbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                RegistrationFragment.this.hideKeyboard();
                RegistrationFragment.this.genderMenu.show();
            }
        });
        // getText keeps any styling that the agreement string resource carries.
        this.termsText.setText(getText(R.string.registration_agreement));
        this.termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                RegistrationFragment.this.startActivity(new Intent(RegistrationFragment.this.getActivity(), TermsOfServiceActivity.class));
            }
        });
        // Each typed field gets a focus listener that tints its icon, when an icon is passed, and
        // turns on live validation once the field is first left.
        this.validators = new ArrayList(5);
        FirstNameValidator firstNameValidator = new FirstNameValidator(this, this.firstNameInput);
        this.validators.add(firstNameValidator);
        this.firstNameInput.setOnFocusChangeListener(new FocusValidationListener(firstNameValidator));
        LastNameValidator lastNameValidator = new LastNameValidator(this, this.lastNameInput);
        this.validators.add(lastNameValidator);
        this.lastNameInput.setOnFocusChangeListener(new FocusValidationListener(lastNameValidator));
        EmailValidator emailValidator = new EmailValidator(this, this.emailInput);
        this.validators.add(emailValidator);
        // Only the email and password fields pass an icon view to tint on focus.
        this.emailInput.setOnFocusChangeListener(new FocusValidationListener(emailValidator, (ImageView) view.findViewById(R.id.fragment_registration_email_icon)));
        PasswordValidator passwordValidator = new PasswordValidator(this, this.passwordInput);
        this.validators.add(passwordValidator);
        this.passwordInput.setOnFocusChangeListener(new FocusValidationListener(passwordValidator, (ImageView) view.findViewById(R.id.fragment_registration_password_icon)));
        BirthdayValidator birthdayValidator = new BirthdayValidator(this, this.birthdayInput);
        this.validators.add(birthdayValidator);
        // Birthday and gender are filled by dialogs rather than typing, so they validate on every
        // text change from the start.
        this.birthdayInput.addTextChangedListener(new ValidationWatcher(birthdayValidator));
        GenderValidator genderValidator = new GenderValidator(this, this.genderInput);
        this.validators.add(genderValidator);
        this.genderInput.addTextChangedListener(new ValidationWatcher(genderValidator));
        // Hides the show-password button while the password is empty.
        this.passwordInput.addTextChangedListener(new ClearButtonWatcher(this.passwordInput, this.showPasswordButton));
        // Shows the add-photo image, circle-cropped, until setAvatar or a picked photo replaces
        // it.
        RequestManager imageRequests = Glide.withFragment(this);
        imageRequests.from(Integer.class).apply(GlideRequestOptions.forContext(imageRequests.context)).load(R.drawable.img_user_add_photo).transform(new CircleCropTransformation(getActivity())).into(this.avatarImage);
        this.avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view2) {
                // Request code 128 is matched again in onActivityResult to accept the picked
                // photo.
                RegistrationFragment.this.startActivityForResult(new Intent(RegistrationFragment.this.getActivity(), ChangeAvatarActivity.class), 128);
            }
        });
        this.facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view2) {
                // Both the login helper and the register action live on the host, so these clicks
                // do something only when the host is a RegistrationActivity.
                if (RegistrationFragment.this.getActivity() != null && (RegistrationFragment.this.getActivity() instanceof RegistrationActivity)) {
                    ((RegistrationActivity) RegistrationFragment.this.getActivity()).facebookHelper.login();
                }
            }
        });
        this.joinButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view2) {
                if (RegistrationFragment.this.getActivity() != null && (RegistrationFragment.this.getActivity() instanceof RegistrationActivity)) {
                    ((RegistrationActivity) RegistrationFragment.this.getActivity()).onRegisterClick();
                }
            }
        });
        // Update-only mode needs both the "updateOnly" key and a non-empty bundle; it copies the
        // current profile from UserSession into the fields.
        if (getArguments().containsKey("updateOnly")) {
            Bundle arguments = getArguments();
            if (arguments != null && !arguments.isEmpty()) {
                this.facebookButton.setVisibility(View.GONE);
                this.updateOnly = true;
                this.passwordContainer.setVisibility(View.GONE);
                this.emailInput.setText(this.userSession.email.get());
                // The email stays editable unless it contains the proxy mail domain string, in
                // which case the field is locked.
                this.emailInput.setEnabled(!this.userSession.email.get().toString().contains("proxymail.facebook.com"));
                this.firstNameInput.setText(this.userSession.firstName.get());
                this.lastNameInput.setText(this.userSession.lastName.get());
                // Codes match case-insensitively; any code other than M or F leaves gender at 0,
                // so GenderValidator reports an error.
                String genderCode = this.userSession.gender.get();
                if (genderCode.equalsIgnoreCase("M")) {
                    this.gender = 1;
                    this.genderInput.setText(R.string.settings_male);
                } else if (genderCode.equalsIgnoreCase("F")) {
                    this.gender = 2;
                    this.genderInput.setText(R.string.settings_female);
                }
                this.birthdayMillis = Long.valueOf(this.userSession.birthdate.get().getTimeInMillis());
                Calendar calendarInstance = GregorianCalendar.getInstance();
                if (this.birthdayMillis != null) {
                    calendarInstance.setTimeInMillis(this.birthdayMillis.longValue());
                    // Shown in abbreviated-month form, such as "Mar 5, 1990" in an English locale.
                    this.birthdayInput.setText(DateUtils.formatDateTime(getActivity(), this.birthdayMillis.longValue(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH));
                } else if (this.userSession.email.get() != null) {
                    this.birthdayInput.setFocusableInTouchMode(true);
                    this.birthdayInput.requestFocus();
                }
                // Rebuilt so the picker opens on the stored birthday rather than today.
                setupBirthdayPicker(calendarInstance);
                setAvatar(this.userSession.avatarUrl.get());
                // Runs every validator so missing or bad pre-filled values are flagged at once.
                isFormValid();
            }
        }
        // The passed request is kept for getRegisterRequest, and its user data pre-fills the form
        // through fillRegisterRequest, which also switches to update-only mode.
        if (getArguments().containsKey("facebookRequest")) {
            this.registerRequest = (RegisterUserRequest) getArguments().getSerializable("facebookRequest");
            fillRegisterRequest(this.registerRequest, getArguments().getString("avatarUrl"));
        }
    }

    /**
     * Restores what the views cannot keep by themselves: the gender code, birthday and picked
     * avatar path written in onSaveInstanceState. It runs after onViewCreated, so the validators
     * already exist when isFormValid is called at the end.
     */
    @Override
    public final void onViewStateRestored(@Nullable Bundle bundle) {
        super.onViewStateRestored(bundle);
        if (bundle != null) {
            this.avatarFilePath = bundle.getString("avatarFilePath");
            this.gender = bundle.getInt("gender");
            // The birthday is saved only when it was set, so a missing key leaves the field
            // unchanged instead of turning it into 0.
            if (bundle.containsKey("birthdayMillis")) {
                this.birthdayMillis = Long.valueOf(bundle.getLong("birthdayMillis"));
            }
            // A restored path marks the avatar as chosen, so later setAvatar calls keep the local
            // photo.
            if (this.avatarFilePath != null && this.avatarFilePath.length() != 0) {
                this.avatarChosen = true;
                loadAvatar(this.avatarFilePath);
            }
            if (this.gender == 1) {
                this.genderInput.setText(R.string.settings_male);
            } else if (this.gender == 2) {
                this.genderInput.setText(R.string.settings_female);
            }
            if (this.birthdayMillis != null) {
                Calendar calendarInstance = GregorianCalendar.getInstance();
                calendarInstance.setTimeInMillis(this.birthdayMillis.longValue());
                setupBirthdayPicker(calendarInstance);
                this.birthdayInput.setText(DateUtils.formatDateTime(getActivity(), this.birthdayMillis.longValue(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH));
            }
            isFormValid();
        }
    }

    /**
     * Creates a new date dialog that starts at the given date and reports to this fragment's
     * onDateSet. Its latest selectable date is today minus 13 years, the same limit
     * BirthdayValidator checks. Nothing happens while the activity is missing or finishing, and
     * any previous picker is kept.
     */
    private void setupBirthdayPicker(Calendar calendar) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        Calendar latestBirthday = GregorianCalendar.getInstance();
        latestBirthday.add(Calendar.YEAR, -13);
        this.birthdayPicker = new SimpleDateDialog(getActivity(), this, calendar, R.string.settings_birthday);
        this.birthdayPicker.datePicker.setMaxDate(latestBirthday.getTimeInMillis());
    }

    /**
     * Requires at least two characters: "Li" passes and "L" fails.
     */
    private static final class LastNameValidator extends FieldValidator {
        final RegistrationFragment fragment;

        @Override // app.core.RegistrationFragment.FieldValidator
        protected final int getErrorMessageId() {
            return R.string.invalid_last_name;
        }

        LastNameValidator(RegistrationFragment registrationFragment, EditText editText) {
            super(editText);
            this.fragment = registrationFragment;
        }

        @Override // app.core.RegistrationFragment.FieldValidator
        public final boolean isValid() {
            return !TextUtils.isEmpty(this.input.getText()) && this.input.getText().length() >= 2;
        }
    }

    /**
     * Same rule as the last name: at least two characters, and an empty field fails.
     */
    private static final class FirstNameValidator extends FieldValidator {
        final RegistrationFragment fragment;

        @Override // app.core.RegistrationFragment.FieldValidator
        protected final int getErrorMessageId() {
            return R.string.invalid_first_name;
        }

        FirstNameValidator(RegistrationFragment registrationFragment, EditText editText) {
            super(editText);
            this.fragment = registrationFragment;
        }

        @Override // app.core.RegistrationFragment.FieldValidator
        public final boolean isValid() {
            return !TextUtils.isEmpty(this.input.getText()) && this.input.getText().length() >= 2;
        }
    }

    /**
     * The whole text must match the shared email pattern, because matches() rejects a partial
     * match.
     */
    private static final class EmailValidator extends FieldValidator {
        final RegistrationFragment fragment;

        @Override // app.core.RegistrationFragment.FieldValidator
        protected final int getErrorMessageId() {
            return R.string.invalid_email;
        }

        EmailValidator(RegistrationFragment registrationFragment, AutoCompleteTextView autoCompleteTextView) {
            super(autoCompleteTextView);
            this.fragment = registrationFragment;
        }

        @Override // app.core.RegistrationFragment.FieldValidator
        public final boolean isValid() {
            return InputPatterns.EmailPattern.pattern.matcher(this.input.getText()).matches();
        }
    }

    /**
     * Passes in update-only mode, where the password row is hidden. Otherwise it needs at least
     * six characters, so "abc123" passes and "abc12" fails.
     */
    private static final class PasswordValidator extends FieldValidator {
        final RegistrationFragment fragment;

        PasswordValidator(RegistrationFragment registrationFragment, EditText editText) {
            super(editText);
            this.fragment = registrationFragment;
        }

        @Override // app.core.RegistrationFragment.FieldValidator
        public final boolean isValid() {
            return this.fragment.updateOnly || this.input.getText().length() >= 6;
        }

        @Override // app.core.RegistrationFragment.FieldValidator
        protected final int getErrorMessageId() {
            return R.string.passwords_length;
        }
    }

    /**
     * Needs a set, non-zero birthday strictly earlier than this moment 13 years ago. A birthday 14
     * years back passes and one 12 years back fails.
     */
    private static final class BirthdayValidator extends FieldValidator {
        final RegistrationFragment fragment;

        @Override // app.core.RegistrationFragment.FieldValidator
        protected final int getErrorMessageId() {
            return R.string.wrong_birthday;
        }

        BirthdayValidator(RegistrationFragment registrationFragment, EditText editText) {
            super(editText);
            this.fragment = registrationFragment;
        }

        @Override // app.core.RegistrationFragment.FieldValidator
        public final boolean isValid() {
            if (this.fragment.birthdayMillis == null) {
                return false;
            }
            Calendar birthday = Calendar.getInstance();
            birthday.setTimeInMillis(this.fragment.birthdayMillis.longValue());
            Calendar thirteenYearsAgo = Calendar.getInstance();
            thirteenYearsAgo.add(Calendar.YEAR, -13);
            return this.fragment.birthdayMillis.longValue() != 0 && birthday.before(thirteenYearsAgo);
        }
    }

    /**
     * Valid once a code of 1 or 2 was set by the menu, a restore or a pre-fill; the text itself is
     * not checked.
     */
    private static final class GenderValidator extends FieldValidator {
        final RegistrationFragment fragment;

        @Override // app.core.RegistrationFragment.FieldValidator
        protected final int getErrorMessageId() {
            return R.string.please_select_gender;
        }

        GenderValidator(RegistrationFragment registrationFragment, EditText editText) {
            super(editText);
            this.fragment = registrationFragment;
        }

        @Override // app.core.RegistrationFragment.FieldValidator
        public final boolean isValid() {
            return this.fragment.gender != 0;
        }
    }

    /**
     * Shows the given view only while the watched text is non-empty; visibility 8 is GONE and 0 is
     * VISIBLE.
     */
    private final class ClearButtonWatcher implements TextWatcher {
        private final View clearView;

        @Override // android.text.TextWatcher
        public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override // android.text.TextWatcher
        public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        public ClearButtonWatcher(EditText editText, View clearView) {
            this.clearView = clearView;
            // Applies the rule once at construction so the view matches any text already present.
            afterTextChanged(editText.getText());
        }

        @Override // android.text.TextWatcher
        public final void afterTextChanged(Editable editable) {
            if (this.clearView != null) {
                this.clearView.setVisibility(editable.toString().length() == 0 ? 8 : 0);
            }
        }
    }

    /**
     * Re-runs one validator on every text change, so its error appears or clears as the user types
     * or a dialog sets the text.
     */
    private static final class ValidationWatcher implements TextWatcher {
        private final FieldValidator validator;

        @Override // android.text.TextWatcher
        public final void afterTextChanged(Editable editable) {
        }

        @Override // android.text.TextWatcher
        public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        public ValidationWatcher(FieldValidator fieldValidator) {
            this.validator = fieldValidator;
        }

        @Override // android.text.TextWatcher
        public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            if (this.validator != null) {
                this.validator.validate();
            }
        }
    }

    /**
     * Called by the birthday dialog, with a zero-based month as DatePicker gives it. Calendar.set
     * keeps the current time of day, and the new text fires the birthday ValidationWatcher.
     */
    @Override
    public final void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        Calendar birthday = GregorianCalendar.getInstance();
        birthday.set(year, month, dayOfMonth);
        this.birthdayMillis = Long.valueOf(birthday.getTimeInMillis());
        this.birthdayInput.setText(DateUtils.formatDateTime(getActivity(), this.birthdayMillis.longValue(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH));
    }

    @Override // app.core.RegisterFormDialog
    public final String getPassword() {
        return this.passwordInput.getText().toString();
    }

    @Override // app.core.RegisterFormDialog
    public final String getLastName2() {
        return this.lastNameInput.getText().toString();
    }

    @Override // app.core.RegisterFormDialog
    public final String getEmail() {
        return this.emailInput.getText().toString();
    }

    @Override // app.core.RegisterFormDialog
    public final String getGender2() {
        if (this.gender == 1) {
            return "M";
        }
        if (this.gender == 2) {
            return "F";
        }
        return "";
    }

    @Override // app.core.RegisterFormDialog
    public final long getBirthdateMillis() {
        return this.birthdayMillis.longValue();
    }

    @Override // app.core.RegisterFormDialog
    public final String getPasswordConfirmation() {
        // The locally picked avatar file path, empty when none was chosen.
        return this.avatarFilePath;
    }

    @Override // app.core.RegisterFormDialog
    public final String getFirstName2() {
        return this.firstNameInput.getText().toString();
    }

    /**
     * Uses the non-short-circuit & so every validator runs and every bad field shows its error,
     * not just the first. With an empty first name and no gender, both fields are marked and the
     * result is false.
     */
    @Override // app.core.RegisterFormDialog
    public final boolean isFormValid() {
        boolean allValid = true;
        Iterator<FieldValidator> it = this.validators.iterator();
        while (it.hasNext()) {
            allValid = allValid & it.next().validate();
        }
        return allValid;
    }

    /**
     * Pre-fills the form from a request's user data and switches to update-only mode, hiding the
     * social button and the password row. Gender is lowercased and then compared
     * case-insensitively, so "m" and "M" both map to 1. An empty email leaves the field empty and
     * focused for input, and a null birthday leaves the picker starting at today.
     */
    @Override // app.core.RegisterFormDialog
    public final void fillRegisterRequest(RegisterUserRequest registerUserRequest, String avatarUrl) {
        this.facebookButton.setVisibility(View.GONE);
        this.updateOnly = true;
        this.passwordContainer.setVisibility(View.GONE);
        this.firstNameInput.setText(registerUserRequest.getUserData().getFirstName());
        this.lastNameInput.setText(registerUserRequest.getUserData().getLastName());
        String genderCode = registerUserRequest.getUserData().getGender().toLowerCase();
        if (genderCode.equalsIgnoreCase("M")) {
            this.gender = 1;
            this.genderInput.setText(R.string.settings_male);
        } else if (genderCode.equalsIgnoreCase("F")) {
            this.gender = 2;
            this.genderInput.setText(R.string.settings_female);
        }
        this.birthdayMillis = registerUserRequest.getUserData().getBirthday();
        if (!TextUtils.isEmpty(registerUserRequest.getEmail())) {
            this.emailInput.setText(registerUserRequest.getEmail());
        } else {
            this.emailInput.setFocusableInTouchMode(true);
            this.emailInput.requestFocus();
        }
        Calendar calendarInstance = GregorianCalendar.getInstance();
        if (this.birthdayMillis != null) {
            calendarInstance.setTimeInMillis(this.birthdayMillis.longValue());
            this.birthdayInput.setText(DateUtils.formatDateTime(getActivity(), this.birthdayMillis.longValue(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH));
        }
        // Rebuilt after birthdayMillis is set so the picker opens on the pre-filled date.
        setupBirthdayPicker(calendarInstance);
        // Skipped when a local photo was already picked.
        setAvatar(avatarUrl);
        isFormValid();
    }

    @Override // app.core.RegisterFormDialog
    public final RegisterUserRequest getRegisterRequest() {
        return this.registerRequest;
    }

    /**
     * Clears focus from the four typed fields, which also triggers their first validation through
     * FocusValidationListener. It then closes the soft keyboard using the window token of one
     * field in the same window, and does nothing once the activity is gone or finishing.
     */
    public final void hideKeyboard() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        this.firstNameInput.clearFocus();
        this.lastNameInput.clearFocus();
        this.emailInput.clearFocus();
        this.passwordInput.clearFocus();
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.firstNameInput.getWindowToken(), 0);
    }

    private void setAvatar(String avatarUrl) {
        if (this.avatarChosen) {
            return;
        }
        if (TextUtils.isEmpty(avatarUrl)) {
            showDefaultAvatar();
            return;
        }
        if (avatarUrl.startsWith("/")) {
            avatarUrl = "file://" + avatarUrl;
        }
        this.userSession.avatarUrl.set(avatarUrl);
        loadAvatar(avatarUrl);
    }

    private void showDefaultAvatar() {
        // Gender 1 gets the male placeholder; both 2 and 0 get the female one.
        int placeholderId = this.gender == 1 ? R.drawable.img_user_male : R.drawable.img_user_female;
        RequestManager imageRequests = Glide.withFragment(this);
        imageRequests.from(Integer.class).apply(GlideRequestOptions.forContext(imageRequests.context)).load(Integer.valueOf(placeholderId)).transform(new CircleCropTransformation(getActivity())).into(this.avatarImage);
    }

    private void loadAvatar(String urlOrPath) {
        // Loads either a URL or a file path into the avatar view with a circle crop.
        Glide.withFragment(this).from(String.class).load(urlOrPath).transform(new CircleCropTransformation(getActivity())).into(this.avatarImage);
    }

    /**
     * Writes the state read back in onViewStateRestored; the birthday is written only when set.
     */
    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("avatarFilePath", this.avatarFilePath);
        bundle.putInt("gender", this.gender);
        if (this.birthdayMillis != null) {
            bundle.putLong("birthdayMillis", this.birthdayMillis.longValue());
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        String photoPath;
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK, which is -1, is handled; cancelled or failed picks leave the avatar
        // unchanged.
        if (resultCode != -1) {
            return;
        }
        switch (requestCode) {
            case 128:
                photoPath = data.getStringExtra("photoPath");
                // The photo is accepted only if the returned path names an existing file; it is
                // then kept, marked as chosen and shown.
                if (new File(photoPath).exists()) {
                    this.avatarChosen = true;
                    this.avatarFilePath = photoPath;
                    loadAvatar(photoPath);
                }
                break;
        }
    }

    /**
     * Tints an optional icon with the theme's colorControlActivated while its field has focus and
     * with a fixed color otherwise; with a null icon both steps are skipped.
     */
    private static class IconColorFocusListener implements View.OnFocusChangeListener {
        private final ImageView iconView;
        private int unfocusedColor;
        private int focusedColor;

        public IconColorFocusListener(ImageView iconView) {
            this.iconView = iconView;
            if (iconView != null) {
                this.unfocusedColor = -9211021;
                TypedValue typedValue = new TypedValue();
                iconView.getContext().getTheme().resolveAttribute(R.attr.colorControlActivated, typedValue, true);
                this.focusedColor = typedValue.data;
            }
        }

        @Override // android.view.View.OnFocusChangeListener
        public void onFocusChange(View view, boolean hasFocus) {
            if (this.iconView != null) {
                this.iconView.setColorFilter(hasFocus ? this.focusedColor : this.unfocusedColor);
            }
        }
    }

    // Validates the field the first time it loses focus, then on every text change.
    private static final class FocusValidationListener extends IconColorFocusListener {
        /**
         * Guards against attaching a second ValidationWatcher on later focus changes.
         */
        boolean firstFocus;
        FieldValidator validator;

        @Override // app.core.RegistrationFragment.IconColorFocusListener, android.view.View.OnFocusChangeListener
        public final void onFocusChange(View view, boolean hasFocus) {
            // The icon tint runs on every focus change, before the one-time validation below.
            super.onFocusChange(view, hasFocus);
            if (!hasFocus && this.firstFocus) {
                this.firstFocus = false;
                this.validator.validate();
                this.validator.input.addTextChangedListener(new ValidationWatcher(this.validator));
            }
        }

        public FocusValidationListener(FieldValidator fieldValidator) {
            this(fieldValidator, null);
        }

        public FocusValidationListener(FieldValidator fieldValidator, ImageView iconView) {
            super(iconView);
            this.firstFocus = true;
            this.validator = fieldValidator;
        }
    }
}
