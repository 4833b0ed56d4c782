package app.core;

/**
 * Leaves forgot-password mode and restores the login form: password field and link visible,
 * buttons back in place, login labels.
 */
public final class EmailAdapterFactory$10 implements Runnable
{
    final EmailAdapterFactory factory;

    public EmailAdapterFactory$10(EmailAdapterFactory emailadapterfactory)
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
            factory.forgotPasswordLink.animate().alpha(1.0F).setDuration(250L).start();
            factory.passwordField.animate().alpha(1.0F).setDuration(250L).start();
            // Translation 0 undoes the offsets set on entering forgot-password mode.
            factory.primaryButton.animate().translationY(0.0F).setDuration(250L).start();
            factory.forgotPasswordButton.animate().translationY(0.0F).setDuration(250L).start();
        } else
        {
            factory.passwordField.setVisibility(0);
            factory.forgotPasswordLink.setVisibility(0);
        }
        factory.forgotPasswordLink.setFocusable(true);
        factory.primaryButton.setText(AppResources.StringResources.login);
        factory.forgotPasswordButton.setText(AppResources.StringResources.forgot_password_button_text);
    }
}
