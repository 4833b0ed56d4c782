// Stand-in for Android-Binding's gueei.binding.IObservable (not served by any registry).
package gueei.binding;

public interface IObservable<T> {
    void subscribe(Observer observer);

    void unsubscribe(Observer observer);

    void set(T newValue);

    T get();

    Class<T> getType();
}
