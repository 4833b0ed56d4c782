package app.core;

import android.view.View;

/**
 * Primary button: requests a password reset in forgot-password mode, otherwise a login. Does
 * nothing without a listener.
 */
final class EmailAdapterFactory$7 implements View.OnClickListener
{
    final EmailAdapterFactory factory;

    EmailAdapterFactory$7(EmailAdapterFactory emailadapterfactory)
    {
        factory = emailadapterfactory;
    }

    public final void onClick(View view)
    {
        boolean flag = EmailAdapterFactory.isEmailValid(factory.emailField.getText());
        boolean flag1 = EmailAdapterFactory.isPasswordValid(factory.passwordField.getText());
        if (factory.listener == null)
        {
            return;
        }
        if (factory.forgotPasswordMode)
        {
            // Only the email is checked here, since the password is hidden in this mode.
            if (flag)
            {
                factory.showProgress();
                factory.listener.resetPassword(factory.emailField.getText().toString());
                return;
            }
            factory.emailField.requestFocus();
            factory.emailField.setError(factory.getActivity().getString(AppResources.StringResources.error_invalid_email));
            return;
        }
        if (flag && flag1)
        {
            factory.showProgress();
            factory.listener.login(factory.emailField.getText().toString(), factory.passwordField.getText().toString());
            return;
        }
        // When both fields are invalid, the password field ends up with focus because it is
        // checked last. Both fields still get their errors.
        if (!flag)
        {
            factory.emailField.requestFocus();
            factory.emailField.setError(factory.getActivity().getString(AppResources.StringResources.error_invalid_email));
        }
        if (!flag1)
        {
            factory.passwordField.requestFocus();
            factory.passwordField.setError(factory.getActivity().getString(AppResources.StringResources.passwords_length));
            if (factory.forgotPasswordLink != null)
            {
                // 8 is View.GONE.
                factory.forgotPasswordLink.setVisibility(8);
                return;
            }
        }
    }
}
