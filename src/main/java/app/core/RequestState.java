/*
 * Holds a reference count and an observers object created with each state.
 */
package app.core;

public final class RequestState {
    int refCount;
    final Size observers = new Size();
}
