/*
 * Two-way conversion between a value of type T and its string form; CalendarTimeConverter
 * implements it for Calendar.
 */
package app.core;

public interface StringConverter<T> {
    public abstract T parse(String str);

    public abstract String format(T paramT);
}
