package app.core;

/**
 * Enters forgot-password mode: hides the password field and link, and slides each button up into
 * the slot of the view above it.
 */
final class EmailAdapterFactory$9 implements Runnable
{
    final EmailAdapterFactory factory;

    EmailAdapterFactory$9(EmailAdapterFactory emailadapterfactory)
    {
        factory = emailadapterfactory;
    }

    public final void run()
    {
        boolean flag;
        factory.forgotPasswordMode = true;
        EmailAdapterFactory.applyFormMode(factory);
        factory.emailField.setError(null);
        factory.passwordField.setError(null);
        if (android.os.Build.VERSION.SDK_INT >= 14)
        {
            flag = true;
        } else
        {
            flag = false;
        }
        if (flag)
        {
            factory.forgotPasswordLink.animate().alpha(0.0F).setDuration(250L).start();
            factory.passwordField.animate().alpha(0.0F).setDuration(250L).start();
            // The offsets are taken from the current layout positions. Exiting restores
            // translation 0.
            factory.primaryButton.animate().translationY(factory.passwordField.getTop() - factory.primaryButton.getTop()).setDuration(250L).start();
            factory.forgotPasswordButton.animate().translationY(factory.primaryButton.getTop() - factory.forgotPasswordButton.getTop()).setDuration(250L).start();
        } else
        {
            // 8 is View.GONE.
            factory.passwordField.setVisibility(8);
            factory.forgotPasswordLink.setVisibility(8);
        }
        // The invisible link is made unfocusable so keyboard navigation skips it.
        factory.forgotPasswordLink.setFocusable(false);
        factory.primaryButton.setText(AppResources.StringResources.forgot_password_screen_button);
        factory.forgotPasswordButton.setText(AppResources.StringResources.cancel);
    }
}
