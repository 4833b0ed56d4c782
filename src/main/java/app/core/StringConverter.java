package app.core;

/**
 * Two-way conversion between a value and its stored string form.
 */
public interface StringConverter<T> {
    public abstract T parse2(String str);

    public abstract String format2(T paramT);
}
