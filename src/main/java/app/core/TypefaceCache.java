/*
 * Creates each asset font once per path and reuses it afterwards; locking the shared map makes the
 * check-and-create step atomic, so concurrent callers get the same Typeface.
 */
package app.core;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public final class TypefaceCache {
    private static final Map<String, Typeface> cache = new HashMap();

    public static Typeface getTypeface(Context context, String str) {
        Typeface typeface;
        synchronized (cache) {
            if (!cache.containsKey(str)) {
                cache.put(str, Typeface.createFromAsset(context.getApplicationContext().getAssets(), str));
            }
            typeface = cache.get(str);
        }
        return typeface;
    }
}
