/*
 * Holds just the text between the braces, as getUrlParts cuts it: "id" for "{id}".
 */
package com.dradatro.android.deeplinking.engine.data;

/**
 * A "{name}" part of a handler's path pattern, filled from the link's path.
 */
public final class DeepLinkParamPlaceHolder {
    public final String name;

    public DeepLinkParamPlaceHolder(String name) {
        this.name = name;
    }
}
