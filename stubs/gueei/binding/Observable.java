// Stand-in for Android-Binding's gueei.binding.Observable (not served by any registry): a value
// of a given type that tells its subscribed observers when it is set.
package gueei.binding;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public class Observable<T> implements IObservable<T> {
    private final Class<T> type;
    private final CopyOnWriteArrayList<Observer> observers = new CopyOnWriteArrayList<Observer>();
    private T value;

    public Observable(Class<T> type) {
        this(type, null);
    }

    public Observable(Class<T> type, T initValue) {
        this.type = type;
        this.value = initValue;
    }

    @Override
    public void subscribe(Observer observer) {
        observers.addIfAbsent(observer);
    }

    @Override
    public void unsubscribe(Observer observer) {
        observers.remove(observer);
    }

    public void notifyChanged(Collection<Object> initiators) {
        for (Observer observer : observers) {
            observer.onPropertyChanged(this, initiators);
        }
    }

    public final void set(T newValue, Collection<Object> initiators) {
        doSetValue(newValue, initiators);
        initiators.add(this);
        notifyChanged(initiators);
    }

    @Override
    public void set(T newValue) {
        set(newValue, new ArrayList<Object>());
    }

    protected void doSetValue(T newValue, Collection<Object> initiators) {
        value = newValue;
    }

    protected void setWithoutNotify(T newValue) {
        value = newValue;
    }

    @Override
    public T get() {
        return value;
    }

    @Override
    public final Class<T> getType() {
        return type;
    }
}
