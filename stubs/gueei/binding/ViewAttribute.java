// Stand-in for Android-Binding's gueei.binding.ViewAttribute (not served by any registry): an
// observable attribute of a view; setting it hands the value to the view.
package gueei.binding;

import android.view.View;

import java.util.Collection;

public abstract class ViewAttribute<Tv extends View, T> extends Observable<T> {
    /**
     * The view and attribute name are ignored here, whereas Android-Binding's ViewAttribute keeps
     * its view.
     */
    public ViewAttribute(Class<T> type, Tv view, String attributeName) {
        super(type);
    }

    @Override
    protected void doSetValue(T newValue, Collection<Object> initiators) {
        doSetAttributeValue(newValue);
    }

    protected abstract void doSetAttributeValue(Object newValue);

    @Override
    public abstract T get();
}
