/*
 * Routes ValueSourceAdapter values through SharedValue: writes and reads pass through
 * SharedValue.copy, and disposal through SharedValue.release. Each method casts to SharedValue, so
 * any other value throws ClassCastException.
 */
package app.core;

public final class ValueWrapper<T> extends ValueSourceAdapter {
    @Override
    protected final void disposeWrapped(Object value) {
        SharedValue.release((SharedValue)value);
    }

    @Override
    protected final void writeWrapped(Object value, boolean isFinal) {
        super.writeWrapped(SharedValue.copy((SharedValue)value), isFinal);
    }

    @Override
    public final Object readWrapped() {
        return SharedValue.copy((SharedValue)super.readWrapped());
    }

    public ValueWrapper(Callback2 source, SourceContext context, SourceListener listener) {
        super(source, context, listener);
    }
}
