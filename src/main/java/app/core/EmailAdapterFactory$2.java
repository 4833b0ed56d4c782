package app.core;

import android.text.Editable;
import android.widget.EditText;

/**
 * Shows the forgot-password link again whenever the email text changes, undoing the hiding done
 * after a failed password check.
 */
final class EmailAdapterFactory$2 extends EmailAdapterFactory.FieldWatcher
{
    final EmailAdapterFactory factory;

    EmailAdapterFactory$2(EmailAdapterFactory emailadapterfactory, EditText edittext)
    {
        emailadapterfactory.super(edittext);
        factory = emailadapterfactory;
    }

    public final void afterTextChanged(Editable editable)
    {
        super.afterTextChanged(editable);
        // The link can be null, so it is checked before use.
        if (factory.forgotPasswordLink != null)
        {
            factory.forgotPasswordLink.setVisibility(0);
        }
    }
}
