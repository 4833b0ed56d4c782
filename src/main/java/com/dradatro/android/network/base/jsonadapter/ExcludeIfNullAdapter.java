/*
 * Gson adapter that reads and writes one boxed primitive or String value, with the branch chosen
 * by the Class given at construction. On write, a null value is emitted with the writer's null
 * serialization turned off, so a pending property name and its null are dropped from the output
 * instead of written as null. Non-null values and all reads are dispatched by comparing that Class
 * against the supported wrapper types.
 */
package com.dradatro.android.network.base.jsonadapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/* package */ abstract class ExcludeIfNullAdapter extends TypeAdapter<Object> {

    /**
     * Fixed at construction; every branch in read and write compares against it, so one adapter
     * instance handles exactly one value type.
     */
    private final Class type;

    protected ExcludeIfNullAdapter(final Class type) {
        if (type == null) {
            throw new IllegalArgumentException("type must not be null!");
        }
        this.type = type;
    }

    @Override
    public void write(final JsonWriter out, final Object value) throws IOException {
        if (value == null) {
            // Saves the writer's own setting so it can be restored after the null, leaving later
            // fields to follow the writer's configuration.
            final boolean serializeNulls = out.getSerializeNulls();
            out.setSerializeNulls(false);

            out.nullValue();

            out.setSerializeNulls(serializeNulls);
        } else {

            // Integer, Short, Byte and Float have no branch of their own and reach the Number
            // branch, because their superclass is Number.
            if (type == Boolean.class) {
                out.value((boolean) value);
            } else if (type == String.class) {
                out.value((String) value);
            } else if (type == Double.class) {
                out.value((Double) value);
            } else if (type == Long.class) {
                out.value((Long) value);
            } else if (type.getSuperclass() == Number.class) {
                out.value((Number) value);
            }
        }
    }

    @Override
    public Object read(final JsonReader in) throws IOException {
        if (type == Boolean.class) {
            return in.nextBoolean();
        } else if (type == Double.class) {
            return in.nextDouble();
        } else if (type == Integer.class) {
            return in.nextInt();
        } else if (type == Long.class) {
            return in.nextLong();
        } else if (type.getSuperclass() == Number.class) {
            // Byte, Float and Short are read as a double and narrowed by cast, so a JSON 3.9 read
            // for Byte gives 3.
            double value = in.nextDouble();
            if (type == Byte.class) {
                return (byte) value;
            }
            if (type == Float.class) {
                return (float) value;
            }
            if (type == Short.class) {
                return (short) value;
            }
        }

        // String is tested after the numeric types, and a type matching no branch returns null.
        if (type == String.class) {
            return in.nextString();
        }
        return null;
    }
}
