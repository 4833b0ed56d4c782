/*
 * Runs the email login page as a fragment. onAttach takes the activity as the EmailCallback, and
 * onCreateView finds the views, starts in login mode and wires every listener. The primary button
 * validates the fields and calls login or resetPassword. The forgot button posts
 * ForgotPasswordRunnable or DismissRunnable, which change forgotPasswordMode, the keyboard action,
 * the errors, the layout and the labels together. Static helpers validate input and build the
 * account-email adapter, and the focus runnables open the keyboard on a field.
 */
package app.core;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dradatro.android.heartrate.R;
import java.util.ArrayList;
import java.util.List;

/**
 * The login screen's email page: email and password with a show-password control, and a
 * forgot-password mode in which the primary button asks for a password reset. The activity that
 * holds it must implement EmailCallback. {@link #create(Context)} gives the registration forms
 * their email autocomplete adapter.
 */
public final class EmailAdapterFactory extends Fragment
{
    /**
     * What the page asks of the activity that holds it.
     */
    public interface EmailCallback
    {
        /**
         * Called by the primary button once both fields pass validation, and by the password
         * field's Done action without any checks.
         */
        void login(String email, String password);

        /**
         * Called only in forgot-password mode, and only with an email that passed isEmailValid.
         */
        void resetPassword(String email);
    }

    /**
     * Both field references are null until onCreateView runs, and afterwards point to the current
     * view's fields.
     */
    public EditText emailField;
    public EditText passwordField;
    /**
     * The show-password control at the end of the password field; it gives way to the field's
     * error icon.
     */
    View forgotPasswordLink;
    Button primaryButton;
    Button forgotPasswordButton;
    /**
     * Set in onAttach and cleared in onDetach; every handler that calls it checks it for null
     * first.
     */
    EmailCallback listener;
    /**
     * Read by both buttons and by applyFormMode; only onCreateView and the mode runnables below
     * change it.
     */
    public boolean forgotPasswordMode = false;

    /**
     * An adapter of the email addresses of the device's accounts, for an email field's
     * autocomplete.
     */
    public static ArrayAdapter<String> create(Context context)
    {
        // Duplicates are dropped with contains, so an address held by two accounts appears once;
        // account names that fail the email pattern are skipped.
        List<String> emails = new ArrayList<>();
        for (Account account : AccountManager.get(context).getAccounts())
        {
            if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches() && !emails.contains(account.name))
            {
                emails.add(account.name);
            }
        }
        // Uses the framework's one-line dropdown row layout; if no account matched, the adapter
        // offers no suggestions.
        return new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line, emails);
    }

    static boolean isEmailValid(CharSequence email)
    {
        // TextUtils.isEmpty is true for null as well, so null and empty input both fail before the
        // pattern runs.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The same six characters as the registration asks for.
     */
    static boolean isPasswordValid(CharSequence password)
    {
        // Only the length counts: six characters pass, five fail and null fails, with no upper
        // limit and no character rule.
        return password != null && password.length() >= 6;
    }

    /**
     * The email field ends the form in forgot-password mode and moves on to the password
     * otherwise.
     */
    static void applyFormMode(EmailAdapterFactory factory)
    {
        // Called after every mode change so that the keyboard's action key matches the mode.
        factory.emailField.setImeOptions(factory.forgotPasswordMode ? EditorInfo.IME_ACTION_DONE : EditorInfo.IME_ACTION_NEXT);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The cast throws ClassCastException when the activity does not implement EmailCallback.
        listener = (EmailCallback) activity;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_login_email, container, false);
        emailField = (EditText) view.findViewById(R.id.fragment_login_email_email);
        passwordField = (EditText) view.findViewById(R.id.fragment_login_email_password);
        forgotPasswordLink = view.findViewById(R.id.fragment_login_email_show_password);
        primaryButton = (Button) view.findViewById(R.id.fragment_login_email_login);
        forgotPasswordButton = (Button) view.findViewById(R.id.fragment_login_email_forgot_password);
        // The fragment's fields outlive its view, so a recreated view starts in login mode, with
        // the flag and the keyboard action reset together.
        forgotPasswordMode = false;
        applyFormMode(this);
        emailField.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            public final boolean onEditorAction(TextView textview, int i, KeyEvent keyevent)
            {
                // 5 is EditorInfo.IME_ACTION_NEXT.
                if (i == 5)
                {
                    // In forgot-password mode the email field's action is Done, so focus does not
                    // move to the faded password field.
                    passwordField.requestFocus();
                }
                // Returning false lets the system also run its default handling for the action.
                return false;
            }
        });
        // Shows the show-password control again whenever the password changes, undoing the hiding
        // done after a failed password check.
        passwordField.addTextChangedListener(new FieldWatcher(passwordField)
        {
            public final void afterTextChanged(Editable editable)
            {
                // The superclass call clears the password field's error before the control is
                // shown again.
                super.afterTextChanged(editable);
                // The link can be null, so it is checked before use.
                if (forgotPasswordLink != null)
                {
                    forgotPasswordLink.setVisibility(View.VISIBLE);
                }
            }
        });
        // Shows the password in plain text while the view is pressed and masks it again on release.
        forgotPasswordLink.setOnTouchListener(new View.OnTouchListener()
        {
            public final boolean onTouch(View view, MotionEvent motionevent)
            {
                // Other actions, such as a move between down and up, keep whichever transformation
                // is already set.
                if (motionevent.getAction() == MotionEvent.ACTION_DOWN)
                {
                    passwordField.setTransformationMethod(null);
                } else
                if (motionevent.getAction() == MotionEvent.ACTION_UP)
                {
                    passwordField.setTransformationMethod(new PasswordTransformationMethod());
                }
                // Swapping the transformation resets the cursor, so it is moved back to the end of
                // the text.
                passwordField.setSelection(passwordField.getText().length());
                // Consumes every touch event.
                return true;
            }
        });
        // Starts a login on the Done action (code 6), skipping the validity checks made by the
        // button.
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            public final boolean onEditorAction(TextView textview, int i, KeyEvent keyevent)
            {
                // Without a listener, as after onDetach, the action is ignored.
                if (i != 6 || listener == null)
                {
                    return false;
                } else
                {
                    // Unlike the button path, showProgress is not called here, so the keyboard
                    // stays open.
                    listener.login(emailField.getText().toString(), passwordField.getText().toString());
                    // Returns false even after logging in, so default handling still runs.
                    return false;
                }
            }
        });
        // Toggles between login and forgot-password modes on the UI thread.
        forgotPasswordButton.setOnClickListener(new View.OnClickListener()
        {
            public final void onClick(View view)
            {
                // The flag is read at click time; the posted runnable changes it when it runs, not
                // here.
                if (forgotPasswordMode)
                {
                    // getActivity() is not null-checked, so this throws if the fragment is detached.
                    getActivity().runOnUiThread(new DismissRunnable(EmailAdapterFactory.this));
                    return;
                } else
                {
                    getActivity().runOnUiThread(new ForgotPasswordRunnable(EmailAdapterFactory.this));
                    return;
                }
            }
        });
        // Primary button: requests a password reset in forgot-password mode, otherwise a login.
        // Does nothing without a listener.
        primaryButton.setOnClickListener(new View.OnClickListener()
        {
            public final void onClick(View view)
            {
                // Both checks run before the listener test and in either mode, though
                // forgot-password mode uses only the email result.
                boolean flag = EmailAdapterFactory.isEmailValid(emailField.getText());
                boolean flag1 = EmailAdapterFactory.isPasswordValid(passwordField.getText());
                if (listener == null)
                {
                    return;
                }
                if (forgotPasswordMode)
                {
                    // Only the email is checked here, since the password is hidden in this mode.
                    if (flag)
                    {
                        // The keyboard is hidden before the callback, so it is already gone when
                        // the request starts.
                        showProgress();
                        listener.resetPassword(emailField.getText().toString());
                        return;
                    }
                    emailField.requestFocus();
                    emailField.setError(getActivity().getString(R.string.error_invalid_email));
                    return;
                }
                // Example: a valid email with the password abc fails only the length check, so the
                // password field gets focus and the length error, and the control is hidden.
                if (flag && flag1)
                {
                    showProgress();
                    listener.login(emailField.getText().toString(), passwordField.getText().toString());
                    return;
                }
                // When both fields are invalid, the password field ends up with focus because it
                // is checked last. Both fields still get their errors.
                if (!flag)
                {
                    emailField.requestFocus();
                    emailField.setError(getActivity().getString(R.string.error_invalid_email));
                }
                if (!flag1)
                {
                    passwordField.requestFocus();
                    passwordField.setError(getActivity().getString(R.string.passwords_length));
                    // Hiding the control lets the field's error icon show in its place; the
                    // password watcher makes it visible again on the next edit.
                    if (forgotPasswordLink != null)
                    {
                        // 8 is View.GONE.
                        forgotPasswordLink.setVisibility(View.GONE);
                        return;
                    }
                }
            }
        });
        return view;
    }

    /**
     * The request goes out: the keyboard makes room for the activity's progress.
     */
    void showProgress()
    {
        hideKeyboard();
    }

    /**
     * The page is left: the keyboard it opened is closed.
     */
    public void dismiss()
    {
        hideKeyboard();
    }

    private void hideKeyboard()
    {
        // Does nothing before onCreateView, when emailField is null, or after detach, when
        // getActivity() is null.
        Activity activity = getActivity();
        if (activity != null && emailField != null)
        {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(emailField.getWindowToken(), 0);
        }
    }

    /**
     * Clears the field's error once its text changes.
     */
    class FieldWatcher implements TextWatcher
    {
        private final EditText field;

        FieldWatcher(EditText field)
        {
            this.field = field;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable editable)
        {
            // Runs on every change, including text set by code, so any edit removes an error the
            // buttons put on the field.
            field.setError(null);
        }
    }

    /**
     * Opens the keyboard for the password field, but only while the activity is alive.
     */
    public static final class FocusPasswordRunnable implements Runnable
    {
        final EmailAdapterFactory factory;

        public FocusPasswordRunnable(EmailAdapterFactory emailadapterfactory)
        {
            factory = emailadapterfactory;
        }

        public final void run()
        {
            // After detach getActivity() is null and the runnable does nothing; a finishing
            // activity is skipped as well.
            Activity activity = factory.getActivity();
            if (activity != null && !activity.isFinishing())
            {
                ((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(factory.passwordField, 0);
                return;
            }
        }
    }

    /**
     * Opens the keyboard for the email field, but only while the activity is alive.
     */
    public static final class FocusEmailRunnable implements Runnable
    {
        final EmailAdapterFactory factory;

        public FocusEmailRunnable(EmailAdapterFactory emailadapterfactory)
        {
            factory = emailadapterfactory;
        }

        public final void run()
        {
            // Uses the same guard as FocusPasswordRunnable, reading getActivity() again for each
            // use.
            if (factory.getActivity() != null && !factory.getActivity().isFinishing())
            {
                ((InputMethodManager)factory.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(factory.emailField, 0);
                return;
            }
        }
    }

    /**
     * Enters forgot-password mode: hides the password field and link, and slides each button up
     * into the slot of the view above it.
     */
    static final class ForgotPasswordRunnable implements Runnable
    {
        final EmailAdapterFactory factory;

        ForgotPasswordRunnable(EmailAdapterFactory emailadapterfactory)
        {
            factory = emailadapterfactory;
        }

        public final void run()
        {
            boolean flag;
            // Set before applyFormMode, which reads the flag to give the email field the Done
            // action.
            factory.forgotPasswordMode = true;
            EmailAdapterFactory.applyFormMode(factory);
            // Errors left from a login attempt no longer fit the form, so both fields are cleared.
            factory.emailField.setError(null);
            factory.passwordField.setError(null);
            // ViewPropertyAnimator needs API 14; older devices jump straight to the hidden state,
            // and the buttons do not move.
            if (android.os.Build.VERSION.SDK_INT >= 14)
            {
                flag = true;
            } else
            {
                flag = false;
            }
            if (flag)
            {
                // The faded views only reach alpha 0 and keep their place in the layout, so the
                // tops used for the button offsets stay valid.
                factory.forgotPasswordLink.animate().alpha(0.0F).setDuration(250L).start();
                factory.passwordField.animate().alpha(0.0F).setDuration(250L).start();
                // The offsets are taken from the current layout positions. Exiting restores
                // translation 0.
                factory.primaryButton.animate().translationY(factory.passwordField.getTop() - factory.primaryButton.getTop()).setDuration(250L).start();
                // Example: with the password field's top at 200 px, the primary button's at 300
                // and the forgot button's at 380, the buttons move by -100 and -80 and end up at
                // 200 and 300.
                factory.forgotPasswordButton.animate().translationY(factory.primaryButton.getTop() - factory.forgotPasswordButton.getTop()).setDuration(250L).start();
            } else
            {
                // 8 is View.GONE.
                factory.passwordField.setVisibility(View.GONE);
                factory.forgotPasswordLink.setVisibility(View.GONE);
            }
            // The invisible link is made unfocusable so keyboard navigation skips it.
            factory.forgotPasswordLink.setFocusable(false);
            // The primary button keeps the same listener; the flag, not the label, decides whether
            // a click resets the password or logs in.
            factory.primaryButton.setText(R.string.forgot_password_screen_button);
            factory.forgotPasswordButton.setText(R.string.cancel);
        }
    }

    /**
     * Leaves forgot-password mode and restores the login form: password field and link visible,
     * buttons back in place, login labels.
     */
    public static final class DismissRunnable implements Runnable
    {
        final EmailAdapterFactory factory;

        public DismissRunnable(EmailAdapterFactory emailadapterfactory)
        {
            factory = emailadapterfactory;
        }

        public final void run()
        {
            boolean flag;
            // The form mode is only re-applied when leaving forgot-password mode.
            if (factory.forgotPasswordMode)
            {
                factory.forgotPasswordMode = false;
                EmailAdapterFactory.applyFormMode(factory);
            } else
            {
                factory.forgotPasswordMode = false;
            }
            // Errors shown while asking for a reset are cleared before the login form comes back.
            factory.emailField.setError(null);
            factory.passwordField.setError(null);
            // ViewPropertyAnimator needs API 14 or later. Older devices toggle visibility instead.
            if (android.os.Build.VERSION.SDK_INT >= 14)
            {
                flag = true;
            } else
            {
                flag = false;
            }
            if (flag)
            {
                // Alpha returns to 1 for the two views that the entry path faded out.
                factory.forgotPasswordLink.animate().alpha(1.0F).setDuration(250L).start();
                factory.passwordField.animate().alpha(1.0F).setDuration(250L).start();
                // Translation 0 undoes the offsets set on entering forgot-password mode.
                factory.primaryButton.animate().translationY(0.0F).setDuration(250L).start();
                factory.forgotPasswordButton.animate().translationY(0.0F).setDuration(250L).start();
            } else
            {
                // This undoes the GONE that the pre-API-14 entry path set.
                factory.passwordField.setVisibility(View.VISIBLE);
                factory.forgotPasswordLink.setVisibility(View.VISIBLE);
            }
            // The control becomes focusable again now that it is visible.
            factory.forgotPasswordLink.setFocusable(true);
            factory.primaryButton.setText(R.string.login);
            // The labels go back to the login texts that entering the mode replaced.
            factory.forgotPasswordButton.setText(R.string.forgot_password_button_text);
        }
    }
}
