package app.core;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Moves focus from the email field to the password field on the Next action.
 */
final class EmailAdapterFactory$1 implements TextView.OnEditorActionListener
{
    final EmailAdapterFactory factory;

    EmailAdapterFactory$1(EmailAdapterFactory emailadapterfactory)
    {
        factory = emailadapterfactory;
    }

    public final boolean onEditorAction(TextView textview, int i, KeyEvent keyevent)
    {
        // 5 is EditorInfo.IME_ACTION_NEXT.
        if (i == 5)
        {
            factory.passwordField.requestFocus();
        }
        // Returning false lets the system also run its default handling for the action.
        return false;
    }
}
