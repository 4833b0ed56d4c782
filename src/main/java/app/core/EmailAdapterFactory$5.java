package app.core;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Starts a login on the Done action (code 6), skipping the validity checks made by the button.
 */
final class EmailAdapterFactory$5 implements TextView.OnEditorActionListener
{
    final EmailAdapterFactory factory;

    EmailAdapterFactory$5(EmailAdapterFactory emailadapterfactory)
    {
        factory = emailadapterfactory;
    }

    public final boolean onEditorAction(TextView textview, int i, KeyEvent keyevent)
    {
        if (i != 6 || factory.listener == null)
        {
            return false;
        } else
        {
            factory.listener.login(factory.emailField.getText().toString(), factory.passwordField.getText().toString());
            // Returns false even after logging in, so default handling still runs.
            return false;
        }
    }
}
