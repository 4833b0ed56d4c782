package app.core;

import android.view.View;

/**
 * Toggles between login and forgot-password modes on the UI thread.
 */
final class EmailAdapterFactory$6 implements View.OnClickListener
{
    final EmailAdapterFactory factory;

    EmailAdapterFactory$6(EmailAdapterFactory emailadapterfactory)
    {
        factory = emailadapterfactory;
    }

    public final void onClick(View view)
    {
        if (factory.forgotPasswordMode)
        {
            // getActivity() is not null-checked, so this throws if the fragment is detached.
            factory.getActivity().runOnUiThread(new EmailAdapterFactory$10(factory));
            return;
        } else
        {
            factory.getActivity().runOnUiThread(new EmailAdapterFactory$9(factory));
            return;
        }
    }
}
