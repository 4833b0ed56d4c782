package app.core;

import android.os.Bundle;

/**
 * Names a fragment to show, with optional arguments and back-stack choice. The two-argument form
 * leaves addToBackStack false.
 */
public final class FragmentRequest {
    public Class<? extends ScreenFragment> fragmentClass;
    public Bundle arguments;
    public boolean addToBackStack;

    public FragmentRequest() {
    }

    public FragmentRequest(final Class<? extends ScreenFragment> fragmentClass, final Bundle arguments) {
        this.fragmentClass = fragmentClass;
        this.arguments = arguments;
    }
}
