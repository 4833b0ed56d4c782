/*
 * Plain holder pairing a Fragment subclass with its argument Bundle and a back-stack flag; the
 * two-argument constructor leaves addToBackStack false.
 */
package app.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public final class FragmentRequest {
    public Class<? extends Fragment> fragmentClass;
    public Bundle arguments;
    public boolean addToBackStack;

    public FragmentRequest() {
    }

    public FragmentRequest(final Class<? extends Fragment> fragmentClass, final Bundle arguments) {
        this.fragmentClass = fragmentClass;
        this.arguments = arguments;
    }
}
