/*
 * Picks a SupportMenuItem wrapper by Android version: MenuItemWrapperIcs from Jelly Bean on,
 * MenuItemWrapperBase on Ice Cream Sandwich, and UnsupportedOperationException on anything older.
 */
package app.core;

import android.content.Context;
import android.os.Build;
import android.support.v4.internal.view.SupportMenuItem;

public final class MenuItemWrapperFactory
{
    public static MenuItemWrapperBase wrap(final Context context, final SupportMenuItem supportMenuItem)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            return new MenuItemWrapperIcs(context, supportMenuItem);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            return new MenuItemWrapperBase(context, supportMenuItem);
        }

       throw new UnsupportedOperationException();
    }
}
