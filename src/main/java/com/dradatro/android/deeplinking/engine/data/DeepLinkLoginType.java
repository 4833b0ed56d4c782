/*
 * Stored in DeepLinkMethod.loginType for each handler.
 */
package com.dradatro.android.deeplinking.engine.data;

/**
 * How a deep link handler depends on a login: never, always, or when the callback asks for it.
 */
public enum DeepLinkLoginType {
    NOT_REQUIRED,
    REQUIRED,
    TRY
}
