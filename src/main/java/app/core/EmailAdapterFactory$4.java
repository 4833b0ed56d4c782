package app.core;

import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the password in plain text while the view is pressed and masks it again on release.
 */
final class EmailAdapterFactory$4 implements View.OnTouchListener
{
    final EmailAdapterFactory factory;

    EmailAdapterFactory$4(EmailAdapterFactory emailadapterfactory)
    {
        factory = emailadapterfactory;
    }

    public final boolean onTouch(View view, MotionEvent motionevent)
    {
        // 0 is ACTION_DOWN and 1 is ACTION_UP.
        if (motionevent.getAction() == 0)
        {
            factory.passwordField.setTransformationMethod(null);
        } else
        if (motionevent.getAction() == 1)
        {
            factory.passwordField.setTransformationMethod(new PasswordTransformationMethod());
        }
        // Swapping the transformation resets the cursor, so it is moved back to the end of the
        // text.
        factory.passwordField.setSelection(factory.passwordField.getText().length());
        // Consumes every touch event.
        return true;
    }
}
