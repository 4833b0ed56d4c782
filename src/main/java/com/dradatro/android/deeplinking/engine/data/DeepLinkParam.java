/*
 * compareTo sorts these into method-parameter order.
 */
package com.dradatro.android.deeplinking.engine.data;

/**
 * One annotated parameter of a handler method: its kind (0 path, 1 query), type, name, position
 * in the method's parameter list, and the value converted from the link.
 */
public final class DeepLinkParam implements Comparable<DeepLinkParam> {
    public final int type;
    public final Class<?> methodParameterClass;
    public final String name;
    public final int index;
    /**
     * Not final, because it is filled for each link after the parameter is described.
     */
    public Object value;

    public DeepLinkParam(int type, Class<?> methodParameterClass, String name, int index) {
        this.type = type;
        this.methodParameterClass = methodParameterClass;
        this.name = name;
        this.index = index;
    }

    @Override
    public int compareTo(DeepLinkParam other) {
        // Sorts ascending by index, e.g. index 0 before 2; positions in a parameter list are
        // small, so the subtraction cannot overflow.
        return index - other.index;
    }
}
