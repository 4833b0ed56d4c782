package app.core;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;

/**
 * Opens the keyboard for the password field, but only while the activity is alive.
 */
public final class EmailAdapterFactory$3 implements Runnable
{
    final EmailAdapterFactory factory;

    public EmailAdapterFactory$3(EmailAdapterFactory emailadapterfactory)
    {
        factory = emailadapterfactory;
    }

    public final void run()
    {
        Activity activity = factory.getActivity();
        if (activity != null && !activity.isFinishing())
        {
            ((InputMethodManager)activity.getSystemService("input_method")).showSoftInput(factory.passwordField, 0);
            return;
        }
    }
}
