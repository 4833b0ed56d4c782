package app.core;

import android.view.inputmethod.InputMethodManager;

/**
 * Opens the keyboard for the email field, but only while the activity is alive.
 */
public final class EmailAdapterFactory$8 implements Runnable
{
    final EmailAdapterFactory factory;

    public EmailAdapterFactory$8(EmailAdapterFactory emailadapterfactory)
    {
        factory = emailadapterfactory;
    }

    public final void run()
    {
        if (factory.getActivity() != null && !factory.getActivity().isFinishing())
        {
            ((InputMethodManager)factory.getActivity().getSystemService("input_method")).showSoftInput(factory.emailField, 0);
            return;
        }
    }
}
