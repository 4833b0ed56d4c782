// Stand-in for Android-Binding's gueei.binding.observables.BooleanObservable (not served by any
// registry).
package gueei.binding.observables;

import gueei.binding.Observable;

public class BooleanObservable extends Observable<Boolean> {
    public BooleanObservable(boolean initValue) {
        super(Boolean.class, initValue);
    }
}
