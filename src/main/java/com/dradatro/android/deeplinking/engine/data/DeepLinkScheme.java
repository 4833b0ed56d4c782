/*
 * parse maps a raw scheme string to one of these kinds.
 */
package com.dradatro.android.deeplinking.engine.data;

import android.content.Context;
import android.text.TextUtils;

/**
 * The kind of a link's scheme: http, https, the app's own package name, none, or any other.
 */
public enum DeepLinkScheme {
    HTTP,
    HTTPS,
    PACKAGE,
    OTHER,
    NONE;

    public static DeepLinkScheme parse(Context context, String scheme) {
        // Null and the empty string both give NONE.
        if (TextUtils.isEmpty(scheme)) {
            return NONE;
        }
        // Comparisons are exact and case-sensitive, so "HTTP" or "Https" falls through to OTHER.
        if (scheme.equals("http")) {
            return HTTP;
        }
        if (scheme.equals("https")) {
            return HTTPS;
        }
        if (scheme.equals(context.getPackageName())) {
            return PACKAGE;
        }
        return OTHER;
    }
}
